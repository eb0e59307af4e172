/*
 * Counts how many lines of a loaded log report contain each of an organization's saved patterns,
 * and returns the counts as chart and table JSON. doProcess finds the CyriZo report kept in the
 * HTTP session under a key built from the appLogFile parameter. It takes the org's patterns from
 * CacheYcAppLogMyPattern, which YcAppLogMyPatternDAOServlet refills after every change, and passes
 * both to cyriZoRecords. That method yields a pattern-to-count map, and processMyPatterns turns
 * the map into graphData and tableData arrays placed in the response's results field.
 */
package com.renvalor.ycrash.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvalor.entity.Org;
import com.renvalor.entity.Response;
import com.renvalor.framework.cache.CacheYcAppLogMyPattern;
import com.renvalor.util.AppOffering;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.api.m3.M3FinServlet;
import com.renvalor.ycrash.orchestrator.ReportBuilder;

import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.MultiElementLogLine;
import io.cyrizo.entity.SingleElementLogLine;
import io.cyrizo.entity.YCAppLogMyPattern;
import io.cyrizo.ui.LSTimeGapGraphServlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Servlet implementation for AppLogMyPatterns
 */
public class YcAppLogMyPatternServlet extends HttpServlet
{
    private static final Logger s_logger = LogManager.getLogger(YcAppLogMyPatternServlet.class);
    /**
     * Request parameter naming the log file. It feeds ReportBuilder.buildSessionKey, so it must
     * produce the same key under which the report sits in the session.
     */
    public static final String FILE_NAME = "appLogFile";

    /**
     * Http get handler
     *
     * @param request
     * @param response
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        try
        {
            doProcess(request, response);
        }
        catch (Exception e)
        {
            s_logger.error("Failed authentication: " + ExceptionUtil.getDetails(e));
        }
    }

    /**
     * Http post handler
     *
     * @param request
     * @param response
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        try
        {
            doProcess(request, response);
        }
        catch (Exception e)
        {
            s_logger.error("Failed authentication: " + ExceptionUtil.getDetails(e));
        }
    }

    /**
     * Process the myPatternRecords to find the number of occurrences,
     *
     * @param request
     * @param response
     * @throws IOException
     * @throws ServletException
     **/
    public static void doProcess(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        Response res = new Response();
        response.setContentType("application/json; charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss:SSS").create();

        try
        {
            String fileName = request.getParameter(FILE_NAME);
            String sessionKey = ReportBuilder.buildSessionKey(request, fileName);
            HttpSession session = request.getSession();
            // Null when nothing is stored under this key, which ends the call below with a failure
            // message.
            CyriZo cyriZo = (CyriZo) session.getAttribute(sessionKey);
            Org org = M3FinServlet.getOrgFromRequest(request);
            // Same org rule as the DAO servlet: enterprise mode with no org uses id 0, otherwise
            // the org must be present.
            int orgId = AppOffering.isEnterprise() && org == null ? 0 : org.getOrgId();
            if (cyriZo == null)
            {
                res.setStatus(Boolean.FALSE);
                res.setMessage("Sorry! Failed to load the report!");
                // Returning from inside the try still runs the finally block, so this failure
                // response is written out.
                return;
            }
            List<YCAppLogMyPattern> selectAll = CacheYcAppLogMyPattern.getAppLogMyPatterns(orgId);
            // No saved patterns gives status false with neither message nor results.
            if (selectAll.size() == 0)
            {
                res.setStatus(Boolean.FALSE);
            }
            else
            {
                Map<String, Integer> cyriZoRecords = cyriZoRecords(cyriZo, selectAll);
                JSONObject processMyPatterns = processMyPatterns(cyriZoRecords);
                // Counts go in the results field, unlike the DAO servlet, which puts its JSON in
                // the message field.
                res.setResults(processMyPatterns.toString());
                res.setStatus(Boolean.TRUE);
            }

        }
        catch (Exception e)
        {
            // Only the exception message is logged here, not the full details.
            s_logger.error("Error to get time gap graph data: " + e.getMessage());
            res.setStatus(Boolean.FALSE);
            res.setMessage("Sorry! Failed to load the report!");
        }
        finally
        {
            out.print(gson.toJson(res));
            out.flush();
        }
    }

    /**
     * Count, for each pattern, the log lines that contain it
     *
     * @param cyriZo
     * @param selectAll
     * @return
     */
    public static Map<String, Integer> cyriZoRecords(CyriZo cyriZo, List<YCAppLogMyPattern> selectAll)
    {
        Map<String, Integer> result = new HashMap<>();
        try
        {
            // Duplicate patterns are each counted against the same map key, so a pattern saved
            // twice shows double its matches.
            List<String> patterns = selectAll.stream().map(YCAppLogMyPattern::getPattern).collect(Collectors.toList());
            List<MultiElementLogLine> tableViewRecords = cyriZo.getTableViewRecords();
            // The table view is preferred. The list view is used only when the report has no table
            // records, and with neither the map stays empty.
            if (tableViewRecords != null)
            {
                int msgColIndex = cyriZo.getMetaData().getMessageColumnIndex();
                // -1 means no message column is known, so no table line can be matched and an
                // empty map is returned.
                if (msgColIndex == -1 )
                {
                    return result;
                }
                for (String pattern : patterns)
                {
                    for (MultiElementLogLine logLine : tableViewRecords)
                    {
                        // Only the message column is searched. With a message column at index 2, a
                        // line whose third element contains the pattern adds one to that pattern's
                        // count.
                        String content = logLine.getElements().get(msgColIndex).getContent();
                        // String.contains is a case-sensitive substring test: "timeout" matches
                        // "Read timeout" but not "Timeout". Patterns that never match get no map
                        // entry at all.
                        if (StringUtil.isValid(content) && content.contains(pattern))
                        {
                            result.put(pattern, result.getOrDefault(pattern, 0) + 1);
                        }
                    }
                }
            }
            else
            {
                List<SingleElementLogLine> listViewRecords = cyriZo.getListViewRecords();
                if (listViewRecords != null)
                {
                    for (String pattern : patterns)
                    {
                        for (SingleElementLogLine logLine : listViewRecords)
                        {
                            // Here the line's whole content is searched rather than a single
                            // column.
                            String content = logLine.getContent();
                            if (StringUtil.isValid(content) && content.contains(pattern))
                            {
                                result.put(pattern, result.getOrDefault(pattern, 0) + 1);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure is logged and passed on, so the caller reports it rather than a
            // partial map.
            s_logger.error("Failed in cyriZoRecords: " + ExceptionUtil.getDetails(e));
            throw e;
        }
        return result;
    }

    /**
     * Return data in JSONObject
     *
     * @param myPatternRecords
     * @return
     */
    private static JSONObject processMyPatterns(Map<String, Integer> myPatternRecords)
    {
        JSONObject jsonObject = new JSONObject();
        // An empty or null map yields only an empty graphData array, with no tableData key.
        if (myPatternRecords == null || myPatternRecords.isEmpty())
        {
            return jsonObject.put("graphData", new JSONArray());
        }

        // Graph data
        JSONArray graphDataArray = new JSONArray();
        // Table data
        JSONArray tableDataArray = new JSONArray();

        // HashMap order is unspecified, so rows come out in no fixed order, but the graph and
        // table arrays are filled in the same order.
        for (Map.Entry<String, Integer> entry : myPatternRecords.entrySet())
        {
            String pattern = entry.getKey();
            Integer count = entry.getValue();

            if (pattern != null && count != null)
            {
                // The same shortened text labels the bar and the table row, so the two stay
                // paired.
                String truncatedLog = LSTimeGapGraphServlet.truncateLogText(pattern);

                // Add to Graph data
                JSONObject graphDataPoint = new JSONObject();
                graphDataPoint.put("label", truncatedLog);
                // A pattern matched in 2 lines gives the point {label, y: 2} and the row {pattern,
                // count: 2}.
                graphDataPoint.put("y", count);

                // Add to Table data
                JSONObject tableDataPoint = new JSONObject();
                tableDataPoint.put("pattern", truncatedLog);
                tableDataPoint.put("count", count);

                graphDataArray.put(graphDataPoint);
                tableDataArray.put(tableDataPoint);
            }
        }

        // Adding the arrays to the JSON object
        jsonObject.put("graphData", graphDataArray);
        jsonObject.put("tableData", tableDataArray);

        return jsonObject;
    }
}
