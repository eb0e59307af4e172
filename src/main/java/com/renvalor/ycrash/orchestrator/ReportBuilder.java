/*
 * Loads a log: the POST body is the log's text and the fileName parameter names it. The log is
 * parsed into a CyriZo, which is kept in the HTTP session under a key made from the file name, so
 * the log table, repeated-statement and pattern servlets can read it back.
 */
package com.renvalor.ycrash.orchestrator;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvalor.entity.Response;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;

import io.cyrizo.CyriZoOrchestrator;
import io.cyrizo.entity.CyriZo;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportBuilder extends HttpServlet
{
    private static final Logger s_logger = LogManager.getLogger(ReportBuilder.class);
    public static final String FILE_NAME = "fileName";
    private static final String SESSION_KEY_PREFIX = "cyriZo:";

    /**
     * The session key of a loaded log: one per file name within a session.
     */
    public static String buildSessionKey(HttpServletRequest request, String fileName)
    {
        return SESSION_KEY_PREFIX + fileName;
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        Response res = new Response();
        response.setContentType("application/json; charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss:SSS").create();

        try
        {
            String fileName = request.getParameter(FILE_NAME);
            if (!StringUtil.isValid(fileName))
            {
                res.setStatus(Boolean.FALSE);
                res.setMessage("Please give the log's file name in the fileName parameter.");
                return;
            }
            // A body sent without a charset is read as UTF-8, the encoding the app answers in.
            if (request.getCharacterEncoding() == null)
            {
                request.setCharacterEncoding("UTF-8");
            }
            List<String> rawLogLines = request.getReader().lines().collect(Collectors.toList());
            if (rawLogLines.stream().noneMatch(StringUtil::isValid))
            {
                res.setStatus(Boolean.FALSE);
                res.setMessage("The log is empty: please send its text as the request body.");
                return;
            }
            CyriZo cyriZo = CyriZoOrchestrator.buildCyriZo(rawLogLines);
            request.getSession().setAttribute(buildSessionKey(request, fileName), cyriZo);
            res.setStatus(Boolean.TRUE);
            res.setMessage(cyriZo.getCyriZoView().name());
        }
        catch (Exception e)
        {
            s_logger.error("Failed to load the log: " + ExceptionUtil.getDetails(e));
            res.setStatus(Boolean.FALSE);
            res.setMessage("Sorry! Failed to load the log!");
        }
        finally
        {
            out.print(gson.toJson(res));
            out.flush();
        }
    }
}
