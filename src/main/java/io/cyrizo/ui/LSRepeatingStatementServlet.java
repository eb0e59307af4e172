/*
 * Answers a request for chart data on the most repeated log statements of a log parsed into the
 * session. doProcess loads the CyriZo by session key and runs pattern analysis on it. It then
 * takes the analytics for the current view, and processRepeatingLogs reduces their
 * duplicate-pattern map to at most 20 label and count points. The Response object is printed in
 * finally on every path, with status false when the session has no data or anything throws.
 */
package io.cyrizo.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvalor.entity.Response;
import com.renvalor.ycrash.orchestrator.ReportBuilder;

import io.cyrizo.analyzer.PatternRecognitionAnalyzer4;
import io.cyrizo.entity.LogAnalytics;
import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.CyriZoView;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class LSRepeatingStatementServlet extends HttpServlet{
  private static final Logger s_logger = LogManager.getLogger(LSRepeatingStatementServlet.class);

  public static final String FILE_NAME = "fileName";
  public static final String ERROR_LOADING_REPEATING_GRAPH = "We couldn't load the repeating logs chart at the moment. Please try refreshing the page.";

  @Override
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
      doProcess(request, response);
  }

  @Override
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
      doProcess(request, response);
  }

  public static void doProcess(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException{
    // Filled along each path and serialized in finally, so the early return for a missing session
    // still sends status false with its message.
    Response res = new Response();
    response.setContentType("application/json; charset=UTF-8");
    response.setCharacterEncoding("UTF-8");
    PrintWriter out = response.getWriter();
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss:SSS").create();
    try {
        // Retrieve CyriZo from session (same pattern as LSLogTableServlet)
        String fileName = request.getParameter(FILE_NAME);
        // fileName comes from a plain request parameter. The lookup works only if it yields the
        // same key the CyriZo was stored under.
        String sessionKey = ReportBuilder.buildSessionKey(request, fileName);
        HttpSession session = request.getSession();
        CyriZo cyriZo = (CyriZo) session.getAttribute(sessionKey);

        // Check if session data exists
        if (cyriZo == null) {
            res.setStatus(false);
            res.setMessage("Your session has expired or no log data is available. Please try uploading the log file again.");
            return;
        }

        // Run pattern analysis on-demand
        PatternRecognitionAnalyzer4.findPatterns(cyriZo);

        // Get analytics from cyriZo based on view type
        LogAnalytics logAnalytics = cyriZo.getCyriZoView() == CyriZoView.TABLE_VIEW ?
            cyriZo.getTableViewLogAnalytics() : cyriZo.getTextViewLogAnalytics();

        // Process the duplicate logs map
        JSONObject analysisResult = processRepeatingLogs(logAnalytics);
        // results holds the JSON as text, so the client receives graphData as a string inside the
        // outer JSON, not as a nested object.
        res.setStatus(true);
        res.setResults(analysisResult.toString());
        
    } catch (Exception e) {
        s_logger.error("Error while loading repeating logs graph data: " + e.getMessage());
        res.setStatus(false);
        // On failure the user-facing text goes into results rather than message, and only the
        // exception message is logged.
        res.setResults(ERROR_LOADING_REPEATING_GRAPH);
    } finally {
        out.print(gson.toJson(res));
        out.flush();
    }
  }

  /**
   * Process the duplicate logs map and return a JSONObject.
   * @param logAnalytics LogAnalytics containing the duplicate pattern map.
   * @return JSONObject whose "graphData" array has the following format:
   * [{"label": "log message", "y": count}, ...]
   * The array is limited to the first 20 logs.
   */
  private static JSONObject processRepeatingLogs(LogAnalytics logAnalytics) {

      // A null or empty duplicate map gives an empty graphData array rather than an error.
      if (logAnalytics.getDuplicatePattern() == null || logAnalytics.getDuplicatePattern().isEmpty()) {
        return new JSONObject().put("graphData", new JSONArray());
      }

      Map<String, Integer> repeatingLogs = logAnalytics.getDuplicatePattern();

      // Create a list of entries from the map
      List<Map.Entry<String, Integer>> sortedLogs = new ArrayList<>(repeatingLogs.entrySet());

      // Sort based on the values (integers) in descending order
      sortedLogs.sort(Map.Entry.comparingByValue(Comparator.reverseOrder()));

      JSONArray graphDataArray = new JSONArray();

      // Limit to the first 20 logs with higher values
      int maxLogsToShow = Math.min(sortedLogs.size(), 20);

      // Every entry is visited, but only the first maxLogsToShow are added. The sort is stable, so
      // entries with equal counts keep the iteration order of the map.
      for (int i = 0; i < sortedLogs.size(); i++) {
        Map.Entry<String, Integer> entry = sortedLogs.get(i);
        String fullLog = entry.getKey();
        int occurrence = entry.getValue();

        // The label uses only the first line of the statement. An 80-character first line becomes
        // its first 50 characters plus "...", 53 characters in all.
        String firstLine = fullLog.split("\n")[0];
        String shortLabel = firstLine.length() > LSTimeGapGraphServlet.MAX_LABEL_LENGTH ?
            firstLine.substring(0, LSTimeGapGraphServlet.MAX_LABEL_LENGTH) + "..." :
            firstLine;

        if (i < maxLogsToShow) {
          graphDataArray.put(new JSONObject()
                  .put("label", shortLabel)
                  .put("y", occurrence));
        }
      }

      // Always wraps the points under a graphData key, with the same shape as the empty case
      // above.
      return new JSONObject().put("graphData", graphDataArray);
    }

}
