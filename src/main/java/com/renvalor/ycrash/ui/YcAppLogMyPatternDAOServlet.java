/*
 * Serves create, read, update and delete requests for an organization's saved log-search patterns,
 * and answers every call with a JSON-encoded Response. Both GET and POST route to doProcess. It
 * resolves the org id, picks the operation from the type parameter, runs it through the DAO from
 * YCAppLogMyPatternDAOFactory, and then reloads the org's full pattern list into
 * CacheYcAppLogMyPattern. YcAppLogMyPatternServlet reads that cache when it counts pattern
 * matches, so the reload after each call keeps those counts in step with the stored patterns.
 */
package com.renvalor.ycrash.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvalor.entity.Org;
import com.renvalor.entity.Response;
import com.renvalor.framework.cache.Cache;
import com.renvalor.framework.cache.CacheYcAppLogMyPattern;
import com.renvalor.util.AppOffering;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.ycrash.api.m3.M3FinServlet;

import io.cyrizo.entity.YCAppLogMyPattern;
import io.cyrizo.mypatterndao.YCAppLogMyPatternDAO;
import io.cyrizo.mypatterndao.YCAppLogMyPatternDAOFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Servlet implementation to CRUD AppLog Patterns
 */
public class YcAppLogMyPatternDAOServlet extends HttpServlet
{
    private static final Logger s_logger = LogManager.getLogger(YcAppLogMyPatternDAOServlet.class);
    /**
     * Request parameter names; the value of TYPE picks the operation and must equal one of INSERT,
     * UPDATE, DELETE or READ.
     */
    public static final String PATTERN = "pattern";
    public static final String NEW_PATTERN = "newPattern";
    public static final String TYPE = "type";
    public static final String INSERT = "insert";
    public static final String UPDATE = "update";
    public static final String DELETE = "delete";
    public static final String READ = "read";
    public static final String STATUS = "status";

    /**
     * Sent as the message for any failure in doProcess, whichever operation was asked for, not
     * only for inserts.
     */
    public static final String FAILED_MSG = "Sorry! Failed to insert applogmypattern data";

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
            // Exceptions that escape doProcess, such as a failure from getWriter before its own
            // try block, are logged here and not rethrown.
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
     * Handle the CRUD calls.
     *
     * @param request
     * @param response
     */
    public void doProcess(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        String type = request.getParameter(TYPE);

        Org org = M3FinServlet.getOrgFromRequest(request);
        // In enterprise mode a request with no org maps to org id 0. In every other case the org
        // must be present, since its id is read directly.
        int orgId = AppOffering.isEnterprise() && org == null ? 0 : org.getOrgId();
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        Response res = new Response();
        YCAppLogMyPatternDAO ycAppLogMyPatternDAO = YCAppLogMyPatternDAOFactory.getappLogMyPatternDAO();
        // Dates inside serialized patterns come out as year-month-day hour:minute:second:millis.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss:SSS").create();

        try
        {
            // A missing type makes this switch throw, which lands in the catch below and reports
            // FAILED_MSG. An unknown type does nothing and leaves the status unset.
            switch (type)
            {
                case INSERT:
                    String pattern = request.getParameter(PATTERN);
                    // Status is true whenever the insert returns without throwing; no row count is
                    // checked.
                    ycAppLogMyPatternDAO.insert(orgId, pattern);
                    res.setStatus(Boolean.TRUE);
                    break;
                case UPDATE:
                    String newPattern = request.getParameter(NEW_PATTERN);
                    String oldPattern = request.getParameter(PATTERN);
                    int update = ycAppLogMyPatternDAO.update(orgId, newPattern, oldPattern);
                    // Success only when exactly one row changed: 1 gives true, while 0 or 2 gives
                    // false.
                    Boolean updateStatus = update == 1 ? Boolean.TRUE : Boolean.FALSE;
                    res.setStatus(updateStatus);
                    break;
                case READ:
                    List<YCAppLogMyPattern> selectAll = ycAppLogMyPatternDAO.selectAll(orgId);
                    // An empty list reports false with no message. Otherwise the list itself
                    // travels as a JSON string inside the message field, so the client parses JSON
                    // twice.
                    if (selectAll.size() == 0)
                    {
                        res.setStatus(Boolean.FALSE);
                    }
                    else
                    {
                        String json = gson.toJson(selectAll);
                        res.setMessage(json);
                        res.setStatus(Boolean.TRUE);
                    }
                    break;
                case DELETE:
                    String deletePattern = request.getParameter(PATTERN);
                    int delete = ycAppLogMyPatternDAO.delete(orgId, deletePattern);
                    Boolean status = delete == 1 ? Boolean.TRUE : Boolean.FALSE;
                    res.setStatus(status);
                    break;
                default:
            }
            // Runs after every successful call, including reads and unknown types, and replaces
            // the org's cached list with a fresh selectAll so readers of the cache see the change.
            Cache<Integer, List<YCAppLogMyPattern>> cacheYcAppLogMyPattern = CacheYcAppLogMyPattern.getInstance();
            cacheYcAppLogMyPattern.add(orgId, ycAppLogMyPatternDAO.selectAll(orgId));
        }
        catch (Exception e)
        {
            s_logger.error("Failed authentication: " + ExceptionUtil.getDetails(e));
            res.setStatus(Boolean.FALSE);
            res.setMessage(FAILED_MSG);
        }
        finally
        {
            // Runs on success and failure alike, so every call that reaches the try writes exactly
            // one JSON Response.
            out.print(gson.toJson(res));
            out.flush();
        }
    }
}
