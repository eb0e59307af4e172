/*
 * Reads the DataTables server-side parameters of a request into a DataTableEntity: draw, start and
 * length (0 when missing), search[value], search[regex], search[caseSensitive],
 * order[i][column] and order[i][dir], columns[i][data], searchPanes[NAME][k], and the app's own
 * fileName and showErrors.
 */
package com.renvalor.util;

import com.renvalor.common.entity.DataTableEntity;
import com.renvalor.common.entity.Order;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class DatatableParamUtility
{
    /**
     * Matches the whole key only, so columns[0][data] counts and columns[0][name] does not; group
     * 1 is the index.
     */
    private static final Pattern COLUMN_DATA = Pattern.compile("columns\\[(\\d+)\\]\\[data\\]");
    /**
     * The greedy name group takes everything up to the last index bracket: searchPanes[a][b][3]
     * gives pane a][b, selection 3.
     */
    private static final Pattern SEARCH_PANE = Pattern.compile("searchPanes\\[(.+)\\]\\[(\\d+)\\]");

    public static DataTableEntity getParams(HttpServletRequest request)
    {
        DataTableEntity entity = new DataTableEntity();
        // Each of these three is 0 when absent; a value that is not an integer throws
        // NumberFormatException out of getParams.
        entity.setDraw(getInt(request, "draw"));
        entity.setStart(getInt(request, "start"));
        entity.setLength(getInt(request, "length"));
        entity.setFileName(request.getParameter("fileName"));
        entity.setShowErrors(request.getParameter("showErrors"));

        String searchValue = request.getParameter("search[value]");
        // The Search object exists only when search[value] is sent, even if that value is empty.
        if (searchValue != null)
        {
            entity.setSearch(new DataTableEntity.Search(searchValue,
                    Boolean.parseBoolean(request.getParameter("search[regex]")),
                    Boolean.parseBoolean(request.getParameter("search[caseSensitive]"))));
        }

        List<Order> orders = new ArrayList<>();
        // Stops at the first missing index: order[0] and order[2] without order[1] give one
        // ordering; a missing dir is kept as null.
        for (int i = 0; request.getParameter("order[" + i + "][column]") != null; i++)
        {
            orders.add(new Order(getInt(request, "order[" + i + "][column]"), request.getParameter("order[" + i + "][dir]")));
        }
        entity.setOrders(orders);

        // A TreeMap, so the list follows column index order whatever order the parameter map
        // iterates in.
        Map<Integer, String> columns = new TreeMap<>();
        Map<String, Map<String, String>> searchPanes = new LinkedHashMap<>();
        for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet())
        {
            // Only the first value of a repeated parameter is read.
            String value = parameter.getValue()[0];
            Matcher column = COLUMN_DATA.matcher(parameter.getKey());
            if (column.matches())
            {
                // A digit run beyond the int range throws NumberFormatException here.
                columns.put(Integer.parseInt(column.group(1)), value);
            }
            Matcher pane = SEARCH_PANE.matcher(parameter.getKey());
            if (pane.matches())
            {
                // Selection keys sort as text, so 10 comes before 2.
                searchPanes.computeIfAbsent(pane.group(1), name -> new TreeMap<>()).put(pane.group(2), value);
            }
        }
        // Null rather than an empty list when no column is sent.
        entity.setColumns(columns.isEmpty() ? null : new ArrayList<>(columns.values()));
        entity.setSearchPanes(searchPanes);
        return entity;
    }

    private static int getInt(HttpServletRequest request, String name)
    {
        String value = request.getParameter(name);
        // Trims first, so " 12 " gives 12; a blank value gives 0 without parsing.
        return StringUtil.isValid(value) ? Integer.parseInt(value.trim()) : 0;
    }
}
