/*
 * The log table: DataTables requests to /lsLogTable over a log uploaded to /report.
 */
package io.cyrizo.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.cyrizo.WebApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LSLogTableServletTest {
    /**
     * Seven lines; the two trace lines join the ERROR statement, so the table holds five records:
     * Started, Slow pool, Read timeout, Failed, Done.
     */
    static final String TABLE_LOG = String.join("\n",
            "2026-01-05 10:00:00,123 INFO [main] com.acme.Server - Started",
            "2026-01-05 10:00:01,000 WARN [main] com.acme.Pool - Slow pool",
            "2026-01-05 10:00:02,000 INFO [worker] com.acme.Server - Read timeout",
            "2026-01-05 10:00:05,000 ERROR [main] com.acme.X - Failed: java.lang.IllegalStateException: boom",
            "\tat com.acme.X.y(X.java:10)",
            "\tat com.acme.Main.main(Main.java:5)",
            "2026-01-05 10:00:06,000 INFO [main] com.acme.Server - Done");
    /**
     * Five lines; the HTML tags test escaping, and the indented "at" line follows the ERROR line.
     */
    static final String LIST_LOG = String.join("\n",
            "Starting the service",
            "Loaded <b>config</b>",
            "ERROR java.lang.NullPointerException: no value",
            "    at com.acme.A.run(A.java:3)",
            "Stopped");

    private WebApp app;

    @BeforeEach
    void upload() throws Exception {
        // One session holds both uploads, told apart by fileName.
        app = new WebApp();
        app.call("POST", "/report", TABLE_LOG, "fileName", "table.log");
        app.call("POST", "/report", LIST_LOG, "fileName", "list.log");
    }

    /**
     * Defaults come first so that any pair in params replaces one of the same name; for example,
     * table("start","2") pages from the third record. draw 3 is expected back unchanged.
     */
    private JSONObject table(String... params) throws Exception {
        List<String> all = new ArrayList<>(List.of("fileName", "table.log", "draw", "3", "start", "0", "length", "10"));
        all.addAll(List.of(params));
        return app.json("GET", "/lsLogTable", null, all.toArray(new String[0]));
    }

    /**
     * Message is an array whose first element is the statement itself and whose rest are its trace
     * lines; only the first is collected.
     */
    private static List<String> messages(JSONObject answer) {
        List<String> messages = new ArrayList<>();
        for (Object row : answer.getJSONArray("data"))
            messages.add(((JSONObject) row).getJSONArray("Message").getString(0));
        return messages;
    }

    @Test
    void pagesTheTableWithHeadersTraceErrorRowAndPaneCounts() throws Exception {
        // start 2 and length 2 of the five records give the third and fourth, "Read timeout" and
        // the ERROR statement, while both counts stay 5 because nothing is filtered.
        JSONObject answer = table("start", "2", "length", "2");
        assertEquals(3, answer.getInt("draw"));
        assertEquals(5, answer.getInt("recordsTotal"));
        assertEquals(5, answer.getInt("recordsFiltered"));
        assertEquals(List.of("Read timeout", "Failed: java.lang.IllegalStateException: boom"), messages(answer));
        List<Object> headers = answer.getJSONArray("tableHeaders").toList();
        // containsAll leaves room for other headers besides these four.
        assertTrue(headers.containsAll(List.of("Timestamp", "Level", "Class Name", "Message")), headers.toString());

        JSONObject errorRow = answer.getJSONArray("data").getJSONObject(1);
        assertEquals("ERROR", errorRow.getString("Level"));
        assertEquals(List.of("Failed: java.lang.IllegalStateException: boom", "\tat com.acme.X.y(X.java:10)", "\tat com.acme.Main.main(Main.java:5)"),
                errorRow.getJSONArray("Message").toList());
        // Only the error row gets a row class; the row before it has none.
        assertEquals("bg-color-red has-error", errorRow.getString("DT_RowClass"));
        assertFalse(answer.getJSONArray("data").getJSONObject(0).has("DT_RowClass"));

        JSONArray levels = answer.getJSONObject("searchPanes").getJSONObject("options").getJSONArray("Level");
        // INFO covers Started, Read timeout and Done, so count and total are both 3.
        assertEquals(new JSONObject("{label:INFO,value:INFO,count:3,total:3}").toMap(), levels.getJSONObject(0).toMap());
    }

    @Test
    void searchTextNarrowsRowsByItsCriteria() throws Exception {
        // Plain search is a case-insensitive contains, so TIMEOUT finds "Read timeout".
        assertEquals(List.of("Read timeout"), messages(table("search[value]", "TIMEOUT")));
        assertEquals(List.of(), messages(table("search[value]", "TIMEOUT", "search[caseSensitive]", "true")));
        // As a case-insensitive regex, "started" and "done" match Started and Done.
        assertEquals(List.of("Started", "Done"), messages(table("search[value]", "^(started|done)$", "search[regex]", "true")));
        // Made case-sensitive, "done" no longer matches Done.
        assertEquals(List.of("Started"), messages(table("search[value]", "^(Started|done)$", "search[regex]", "true", "search[caseSensitive]", "true")));
        // the trace lines of a message are searched too
        assertEquals(List.of("Failed: java.lang.IllegalStateException: boom"), messages(table("search[value]", "main.java")));
        JSONObject none = table("search[value]", "nothing like this");
        // When nothing matches, recordsTotal drops to 0 as well, yet the headers stay those of the
        // full table.
        assertEquals(0, none.getInt("recordsTotal"));
        assertEquals(table().getJSONArray("tableHeaders").toList(), none.getJSONArray("tableHeaders").toList());
    }

    @Test
    void errorFilterPaneSelectionAndOrder() throws Exception {
        JSONObject errors = table("showErrors", "1");
        assertEquals(List.of("Failed: java.lang.IllegalStateException: boom"), messages(errors));
        // With showErrors, recordsTotal keeps all five records and only recordsFiltered shrinks,
        // to the one ERROR statement.
        assertEquals(5, errors.getInt("recordsTotal"));
        assertEquals(1, errors.getInt("recordsFiltered"));

        JSONObject warn = table("columns[0][data]", "Timestamp", "searchPanes[Level][0]", "WARN");
        assertEquals(List.of("Slow pool"), messages(warn));
        // Selecting WARN does not shrink the counts in the options: the INFO option still reports
        // 3.
        assertEquals(3, warn.getJSONObject("searchPanes").getJSONObject("options").getJSONArray("Level").getJSONObject(0).getInt("count"));
        JSONObject infoOrWarn = table("columns[0][data]", "Timestamp", "searchPanes[Level][0]", "WARN", "searchPanes[Level][1]", "INFO");
        // Values chosen in one pane are combined with OR: one WARN row plus three INFO rows gives
        // 4.
        assertEquals(4, infoOrWarn.getInt("recordsFiltered"));

        // Column 0 is the timestamp; descending runs from Done at 10:00:06 back to Started at
        // 10:00:00.
        assertEquals(List.of("Done", "Failed: java.lang.IllegalStateException: boom", "Read timeout", "Slow pool", "Started"),
                messages(table("order[0][column]", "0", "order[0][dir]", "desc")));
        // Message is the 5th shown column; the hidden "-" column before it is not counted
        assertEquals(List.of("Done", "Failed: java.lang.IllegalStateException: boom", "Read timeout", "Slow pool", "Started"),
                messages(table("order[0][column]", "4", "order[0][dir]", "asc")));
    }

    @Test
    void listViewSendsEscapedNumberedLinesWithErrorClasses() throws Exception {
        // The list-view answer carries the view name, and recordsTotal counts all five lines, the
        // trace line included.
        JSONObject answer = app.json("GET", "/lsLogTable", null, "fileName", "list.log", "draw", "1", "start", "0", "length", "10");
        assertEquals("LIST_VIEW", answer.getString("cyriZoView"));
        assertEquals(5, answer.getInt("recordsTotal"));
        JSONArray data = answer.getJSONArray("data");
        // Each entry is one HTML string: a 1-based line number, then the text with < and >
        // escaped.
        assertEquals("<span class=\"line-number\">2</span><p class=\"log-text\">Loaded &lt;b&gt;config&lt;/b&gt;</p>", data.getJSONArray(1).getString(0));
        // The ERROR line gets the red font plus has-error; the trace line after it gets only the
        // red font.
        assertTrue(data.getJSONArray(2).getString(0).contains("<p class=\"log-text font-color-error-400 has-error\">ERROR"));
        assertTrue(data.getJSONArray(3).getString(0).contains("<p class=\"log-text font-color-error-400\">    at"));

        JSONObject errors = app.json("GET", "/lsLogTable", null, "fileName", "list.log", "draw", "1", "start", "0", "length", "10", "showErrors", "1");
        // In the list view the error filter keeps the ERROR line and its trace line, so 2 remain.
        assertEquals(2, errors.getInt("recordsFiltered"));
    }

    @Test
    void unknownFileBadPageSizeAndBadRegexAnswerAnError() throws Exception {
        // other.log was never uploaded in this session, so the answer is an error with no records.
        JSONObject unknown = app.json("GET", "/lsLogTable", null, "fileName", "other.log", "draw", "2", "start", "0", "length", "10");
        assertEquals(0, unknown.getInt("recordsTotal"));
        assertTrue(unknown.getString("error").startsWith("Your session has expired"));
        // A page length of 0 and an invalid regex such as "([" both end in the same pagination
        // error.
        assertEquals("Failed to process datatable pagination", table("length", "0").getString("error"));
        assertEquals("Failed to process datatable pagination", table("search[value]", "([", "search[regex]", "true").getString("error"));
    }
}
