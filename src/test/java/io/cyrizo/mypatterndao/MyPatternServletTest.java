/*
 * Test: saved patterns through /ycAppLogMyPatternDAO as web.xml maps it, on an in-memory H2
 * database: insert, read, update, delete twice, a call with no type, and the cache after them.
 */
package io.cyrizo.mypatterndao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.framework.cache.CacheYcAppLogMyPattern;
import com.renvalor.ycrash.ui.YcAppLogMyPatternDAOServlet;
import io.cyrizo.WebApp;
import io.cyrizo.entity.YCAppLogMyPattern;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class MyPatternServletTest {
    static final String PATH = "/ycAppLogMyPatternDAO";
    /**
     * JUnit makes a new instance for each test method, so every test gets its own WebApp and
     * session.
     */
    final WebApp app = new WebApp();

    /**
     * Patterns travel as request parameters of a POST with no body.
     */
    JSONObject call(String... params) throws Exception {
        return app.json("POST", PATH, null, params);
    }

    @Test
    void crudThroughServlet() throws Exception {
        assertTrue(call("type", "insert", "pattern", "timeout", "orgId", "1").getBoolean("status"));
        assertTrue(call("type", "insert", "pattern", "refused", "orgId", "1").getBoolean("status"));

        JSONObject read = call("type", "read", "orgId", "1");
        assertTrue(read.getBoolean("status"));
        // The message field holds the list as JSON text, so it is parsed a second time; rows come
        // back in insertion order.
        JSONArray list = new JSONArray(read.getString("message"));
        assertEquals(2, list.length());
        assertEquals("timeout", list.getJSONObject(0).getString("pattern"));
        assertEquals("refused", list.getJSONObject(1).getString("pattern"));
        assertEquals(1, list.getJSONObject(0).getInt("orgId"));
        // The timestamp separates the three millisecond digits with a colon, not a dot.
        assertTrue(list.getJSONObject(0).getString("lastUpdated").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:\\d{3}"));

        // pattern picks the row to change and newPattern is its replacement.
        assertTrue(call("type", "update", "pattern", "timeout", "newPattern", "Timeout", "orgId", "1").getBoolean("status"));
        assertTrue(call("type", "delete", "pattern", "refused", "orgId", "1").getBoolean("status"));
        // The row is gone after the first delete, so the second reports status false.
        assertEquals(false, call("type", "delete", "pattern", "refused", "orgId", "1").getBoolean("status"));

        // Without a type parameter the servlet changes nothing and answers FAILED_MSG.
        JSONObject noType = call("pattern", "timeout", "orgId", "1");
        assertEquals(false, noType.getBoolean("status"));
        assertEquals(YcAppLogMyPatternDAOServlet.FAILED_MSG, noType.getString("message"));

        // The cache must follow every change made through the servlet: only the renamed pattern is
        // left for org 1.
        List<YCAppLogMyPattern> cached = CacheYcAppLogMyPattern.getInstance().get(1);
        assertEquals(List.of("Timeout"), cached.stream().map(YCAppLogMyPattern::getPattern).collect(Collectors.toList()));
        // The static accessor must give an equal list.
        assertEquals(cached, CacheYcAppLogMyPattern.getAppLogMyPatterns(1));
    }
}
