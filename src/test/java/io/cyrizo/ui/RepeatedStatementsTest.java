/*
 * The charts over an uploaded log: the most repeated statements (/lsRepeatingStatement) and the
 * lines that hold an org's saved patterns (/ycAppLogMyPattern).
 */
package io.cyrizo.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import io.cyrizo.WebApp;
import io.cyrizo.mypatterndao.YCAppLogMyPatternDAOFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RepeatedStatementsTest {
    /**
     * "Read timeout on node 1" appears three times, "Connection refused" twice and "Timeout raised
     * to 30s" once.
     */
    static final String TABLE_LOG = String.join("\n",
            "2026-01-05 10:00:00,000 INFO [main] com.acme.Client - Read timeout on node 1",
            "2026-01-05 10:00:01,000 WARN [main] com.acme.Client - Connection refused",
            "2026-01-05 10:00:02,000 INFO [main] com.acme.Client - Read timeout on node 1",
            "2026-01-05 10:00:03,000 WARN [main] com.acme.Client - Connection refused",
            "2026-01-05 10:00:04,000 INFO [main] com.acme.Client - Read timeout on node 1",
            "2026-01-05 10:00:05,000 INFO [main] com.acme.Client - Timeout raised to 30s");
    /**
     * "retrying" appears twice and "connected" once.
     */
    static final String LIST_LOG = String.join("\n", "retrying", "connected", "retrying");

    private WebApp app;

    @BeforeEach
    void upload() throws Exception {
        app = new WebApp();
        app.call("POST", "/report", TABLE_LOG, "fileName", "table.log");
        app.call("POST", "/report", LIST_LOG, "fileName", "list.log");
    }

    /**
     * results is JSON text inside the JSON answer, so it is parsed again. Each point of the named
     * array maps its label field to its integer value field, and a repeated label keeps the last
     * value.
     */
    private static Map<String, Integer> points(JSONObject answer, String array, String label, String value) {
        Map<String, Integer> points = new HashMap<>();
        for (Object point : new JSONObject(answer.getString("results")).getJSONArray(array))
            points.put(((JSONObject) point).getString(label), ((JSONObject) point).getInt(value));
        return points;
    }

    @Test
    void repeatedStatementsAreCountedMostFirstAndAgainTheSame() throws Exception {
        JSONObject first = app.json("GET", "/lsRepeatingStatement", null, "fileName", "table.log");
        JSONObject second = app.json("GET", "/lsRepeatingStatement", null, "fileName", "table.log");
        // A second request must give exactly the same answer, with the counts not added onto the
        // first.
        assertEquals(first.toString(), second.toString());
        // Statements are listed most repeated first, and those seen only once, like the Timeout
        // line, are left out.
        assertEquals(List.of(Map.of("label", "Read timeout on node 1", "y", 3), Map.of("label", "Connection refused", "y", 2)),
                new JSONObject(first.getString("results")).getJSONArray("graphData").toList());

        JSONObject list = app.json("GET", "/lsRepeatingStatement", null, "fileName", "list.log");
        // "connected" occurs once, so it is not listed.
        assertEquals(Map.of("retrying", 2), points(list, "graphData", "label", "y"));

        JSONObject unknown = app.json("GET", "/lsRepeatingStatement", null, "fileName", "other.log");
        // A file not uploaded in this session gives status false.
        assertFalse(unknown.getBoolean("status"));
    }

    @Test
    void savedPatternsCountTheLinesThatHoldThem() throws Exception {
        // stored while the cache knows nothing of org 7, as after a restart
        YCAppLogMyPatternDAOFactory.getappLogMyPatternDAO().insert(7, "timeout");
        YCAppLogMyPatternDAOFactory.getappLogMyPatternDAO().insert(7, "refused");

        JSONObject table = app.json("GET", "/ycAppLogMyPattern", null, "appLogFile", "table.log", "orgId", "7");
        // The lines holding "timeout" are the three "Read timeout" lines; "Timeout raised to 30s"
        // is not counted, so the match heeds case. "refused" occurs in two lines.
        assertEquals(Map.of("timeout", 3, "refused", 2), points(table, "graphData", "label", "y"));
        // tableData carries the same counts under the names pattern and count.
        assertEquals(Map.of("timeout", 3, "refused", 2), points(table, "tableData", "pattern", "count"));

        // The pattern is added through the servlet, and the next query for org 7 must see it.
        app.call("POST", "/ycAppLogMyPatternDAO", null, "type", "insert", "pattern", "retry", "orgId", "7");
        JSONObject list = app.json("GET", "/ycAppLogMyPattern", null, "appLogFile", "list.log", "orgId", "7");
        // Of org 7's three patterns, only "retry" occurs in list.log, inside "retrying" on two
        // lines; patterns with no hit do not appear.
        assertEquals(Map.of("retry", 2), points(list, "graphData", "label", "y"));

        JSONObject noPatterns = app.json("GET", "/ycAppLogMyPattern", null, "appLogFile", "table.log", "orgId", "8");
        // An org with no saved patterns gets status false and nothing else.
        assertEquals("{\"status\":false}", noPatterns.toString());
        JSONObject unknown = app.json("GET", "/ycAppLogMyPattern", null, "appLogFile", "other.log", "orgId", "7");
        // A file not uploaded in this session gets the failure message.
        assertEquals("Sorry! Failed to load the report!", unknown.getString("message"));
    }
}
