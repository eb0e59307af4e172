/*
 * Loading a log through the upload servlet: a delimited log, JSON lines and a plain log each reach
 * the session as the right CyriZo, and a request without a file name or a body is refused. Then
 * the rules the parsing rests on: the detectives, the error finder, the layout and the durations.
 */
package io.cyrizo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static io.cyrizo.entity.LogElementType.*;

import io.cyrizo.detective.ClassNameDetective;
import io.cyrizo.detective.ErrorDetective;
import io.cyrizo.detective.LogLevelDetective;
import io.cyrizo.detective.TimestampDetective;
import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.CyriZoView;
import io.cyrizo.entity.ErrorAnalytics;
import io.cyrizo.entity.Highlight;
import io.cyrizo.entity.LogAnalytics;
import io.cyrizo.entity.LogLevel;
import io.cyrizo.entity.MultiElementLogLine;
import io.cyrizo.parser.LogErrorFinder;
import io.cyrizo.util.DataFormatter;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class LogUploadTest {
    /**
     * Two stack-trace lines, each starting with a tab and "at". They are fed into the uploads
     * below and expected back unchanged as the trace attached to the error statement.
     */
    private static final List<String> TRACE = List.of("\tat com.acme.X.y(X.java:10)", "\tat com.acme.Main.main(Main.java:5)");

    /**
     * Posts the log as the request body with fileName a.log and checks that the JSON answer has
     * status true and names the chosen view in message. It then returns the CyriZo the servlet
     * left in the session.
     */
    private static CyriZo upload(String log, String expectedView) throws Exception {
        WebApp app = new WebApp();
        JSONObject answer = app.json("POST", "/report", log, "fileName", "a.log");
        assertTrue(answer.getBoolean("status"));
        assertEquals(expectedView, answer.getString("message"));
        // The session of a new WebApp starts empty, so the first attribute value is taken as the
        // upload's CyriZo; if the upload stored more than one attribute, which comes first would
        // depend on HashMap order.
        CyriZo cyriZo = (CyriZo) app.sessionAttributes().values().iterator().next();
        assertEquals(CyriZoView.valueOf(expectedView), cyriZo.getCyriZoView());
        return cyriZo;
    }

    @Test
    public void delimitedLogBecomesTableWithTraceOnErrorRecord() throws Exception {
        // Six timestamped statements, two trace lines and a blank line; the trace lines and blank
        // line fold into the ERROR statement, so five records are expected. That level is written
        // as "[ERROR]", so brackets around a level must not stop its detection.
        CyriZo cyriZo = upload("2026-01-05 10:00:00,123 INFO [main] com.acme.Server - Started\n"
                + "2026-01-05 10:00:01,000 DEBUG [main] com.acme.Db - Pool   ready\n"
                + "2026-01-05 10:00:05,000 [ERROR] [main] com.acme.X - Failed: java.lang.IllegalStateException: boom\n"
                + String.join("\n", TRACE) + "\n\n"
                + "2026-01-05 10:02:00,000 WARN [worker-1] com.acme.Cache - 42 entries dropped\n"
                + "2026-01-05 11:05:30,123 INFO [main] com.acme.Server - Stopped\n", "TABLE_VIEW");
        // Token by token on the first line: the date and time together as one timestamp, INFO,
        // "[main]" which no detective claims, the class name, the "-" separator, and the rest of
        // the line as the message.
        assertArrayEquals(new Object[] { TIMESTAMP, LOG_LEVEL, UNKNOWN, CLASS_NAME, IGNORE, MESSAGE }, cyriZo.getTableHeaderElements());
        List<MultiElementLogLine> records = cyriZo.getTableViewRecords();
        assertEquals(5, records.size());
        // The message column keeps the rest of the line as it is, with the three inner spaces of
        // "Pool   ready" intact.
        assertEquals("Pool   ready", records.get(1).getElements().get(5).getContent());
        assertEquals("42 entries dropped", records.get(3).getElements().get(5).getContent());
        MultiElementLogLine error = records.get(2);
        assertEquals(LogLevel.ERROR, error.getLogLevel());
        assertEquals(Highlight.ERROR, error.getHighlight());
        // The trace lines hang off the error record's message element instead of becoming records
        // of their own.
        assertEquals(TRACE, error.getElements().get(5).getAdditionalStatements());
        for (int i : new int[] { 0, 1, 3, 4 })
            assertNull(records.get(i).getHighlight());

        LogAnalytics stats = cyriZo.getTableViewLogAnalytics();
        assertEquals(1, stats.getErrorStatements());
        // Top errors are keyed by the exception class name found in the message, and each entry
        // keeps the trace that followed it.
        List<ErrorAnalytics> top = stats.getTopErrorAnalytics().get("java.lang.IllegalStateException");
        assertEquals(TRACE, top.get(0).getStacktrace());
        assertEquals(5, stats.getTotalStatements());
        // From 10:00:00,123 to 11:05:30,123 is 3,600,000 + 300,000 + 30,000 = 3,930,000 ms;
        // prettyTime then gives hours 1, minutes 65 % 60 = 5 and seconds 3,930 % 60 = 30.
        assertEquals(3_930_000, stats.getDurationInMillis());
        assertEquals("1 hr 5 min 30 sec", stats.getDuration());
        assertEquals("2026-01-05 10:00:00,123", stats.getStartTimestamp());
        assertEquals("2026-01-05 11:05:30,123", stats.getEndTimestamp());
    }

    @Test
    public void jsonLinesBecomeTableWithFieldColumns() throws Exception {
        String line = "{\"time\":\"2026-01-05T10:00:0%d.123\",\"level\":\"%s\",\"logger\":\"com.acme.A\",\"thread\":\"main\",\"msg\":\"%s\"}\n";
        // Each argument is Java source for JSON text: \\\" becomes an escaped quote and \\n\\t an
        // escaped newline and tab, which parsing must turn back into a real quote, newline and
        // tab.
        CyriZo cyriZo = upload(String.format(line, 0, "INFO", "Started \\\"api\\\"") + String.format(line, 1, "ERROR", "Connect failed\\n\\tretrying")
                + String.format(line, 2, "INFO", "Retry ok"), "TABLE_VIEW");
        // Column names follow the key order of the JSON objects, and each column is typed by its
        // content: time, level, logger, an unclaimed thread, and msg as the message at index 4.
        assertArrayEquals(new String[] { "time", "level", "logger", "thread", "msg" }, cyriZo.getColumnNames());
        assertArrayEquals(new Object[] { TIMESTAMP, LOG_LEVEL, CLASS_NAME, UNKNOWN, MESSAGE }, cyriZo.getTableHeaderElements());
        assertEquals(4, cyriZo.getMetaData().getMessageColumnIndex());
        assertEquals("Started \"api\"", cyriZo.getTableViewRecords().get(0).getElements().get(4).getContent());
        assertEquals("Connect failed\n\tretrying", cyriZo.getTableViewRecords().get(1).getElements().get(4).getContent());
        // Arrays.asList is used because List.of refuses null; only the ERROR record carries a
        // highlight.
        assertEquals(Arrays.asList(null, Highlight.ERROR, null), cyriZo.getTableViewRecords().stream().map(record -> record.getHighlight()).toList());
    }

    @Test
    public void plainLogBecomesListWithErrorAndTraceHighlighted() throws Exception {
        // No line has a timestamp, so the log is expected in the list view, one entry per line.
        CyriZo cyriZo = upload("Starting the batch job\nReading input files\n"
                + "ERROR could not open file: java.io.IOException: nope\n" + String.join("\n", TRACE)
                + "\nBatch job finished", "LIST_VIEW");
        assertNull(cyriZo.getTableViewRecords());
        // Of the six lines, the ERROR line is highlighted with an icon and the two trace lines
        // after it without one; the lines around them are not highlighted.
        assertEquals(Arrays.asList(null, null, Highlight.ERROR, Highlight.ERROR_WITHOUT_ICON, Highlight.ERROR_WITHOUT_ICON, null),
                cyriZo.getListViewRecords().stream().map(line -> line.getHighlight()).toList());
        LogAnalytics stats = cyriZo.getTextViewLogAnalytics();
        assertEquals(1, stats.getErrorStatements());
        // Unlike the table view, where trace lines fold into their record, every line here counts
        // as a statement: 6, not 4.
        assertEquals(6, stats.getTotalStatements());
        assertEquals(TRACE, stats.getTopErrorAnalytics().get("java.io.IOException").get(0).getStacktrace());
    }

    @Test
    public void uploadWithoutFileNameOrBodyIsRefused() throws Exception {
        WebApp app = new WebApp();
        // No fileName parameter is sent, so the upload is refused.
        assertFalse(app.json("POST", "/report", "INFO started").getBoolean("status"));
        // A body holding only whitespace and newlines counts as no body.
        assertFalse(app.json("POST", "/report", " \n\n", "fileName", "a.log").getBoolean("status"));
        // Neither refused upload may leave anything in the session.
        assertTrue(app.sessionAttributes().isEmpty());
    }

    @Test
    public void detectivesTellTheirTokensApart() {
        assertEquals("yyyy-MM-dd HH:mm:ss,SSS", TimestampDetective.doDetect("2026-01-05 10:00:00,123"));
        assertEquals("yyyy-MM-dd'T'HH:mm:ss", TimestampDetective.doDetect("2026-01-05T10:00:00"));
        // Month 13 is out of range, so the text is no timestamp even though its shape fits.
        assertNull(TimestampDetective.doDetect("2026-13-05 10:00:00"));
        // A date alone, without a time, is not enough.
        assertNull(TimestampDetective.doDetect("2026-01-05"));
        // Brackets and lower case around a level are accepted, but the longer word WARNING is not
        // read as WARN.
        assertEquals(LogLevel.WARN, LogLevelDetective.doDetect("[warn]"));
        assertNull(LogLevelDetective.doDetect("WARNING"));
        assertTrue(ClassNameDetective.doDetect("com.acme.Server"));
        // A trailing dot after one word does not make a class name, and neither do dotted digits
        // such as an IPv4 address.
        assertFalse(ClassNameDetective.doDetect("Started."));
        assertFalse(ClassNameDetective.doDetect("10.0.0.1"));
        assertTrue(ErrorDetective.containsError("Caused by: java.lang.NullPointerException"));
        // The word Error inside a constant or a class name is not taken as an error.
        assertFalse(ErrorDetective.containsError("ERROR_CODE=0 from com.acme.MyErrorHandler"));
    }

    @Test
    public void errorFinderNamesTheErrorAndItsWeight() {
        // An exception class name in the message becomes the pattern even at INFO level.
        assertEquals("java.lang.IllegalStateException", LogErrorFinder.findErrorPattern("Failed: java.lang.IllegalStateException: boom", LogLevel.INFO));
        // With no exception name, an ERROR statement's whole message becomes the pattern, while a
        // WARN statement that only mentions "Error" yields none.
        assertEquals("disk full", LogErrorFinder.findErrorPattern("disk full", LogLevel.ERROR));
        assertNull(LogErrorFinder.findErrorPattern("Error rate 0", LogLevel.WARN));
        // OutOfMemoryError counts as serious; IOException does not.
        assertTrue(LogErrorFinder.isSeriousError("java.lang.OutOfMemoryError"));
        assertFalse(LogErrorFinder.isSeriousError("java.io.IOException"));
        // 300,000 ms is exactly 5 minutes, and the trailing space after "min" is trimmed.
        assertEquals("5 min", DataFormatter.prettyTime(300_000, false));
        // 999 ms holds no whole second and millis are off, so nothing is written and the "0 sec"
        // fallback applies.
        assertEquals("0 sec", DataFormatter.prettyTime(999, false));
        // 1,500 ms splits into 1 second and a 500 ms remainder.
        assertEquals("1 sec 500 ms", DataFormatter.prettyTime(1_500, true));
    }
}
