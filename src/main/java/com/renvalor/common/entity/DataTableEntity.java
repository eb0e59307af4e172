/*
 * The parameters of a DataTables server-side request: paging, the search block, orderings, column
 * data names, SearchPanes selections (pane name to its selected values), and the app's own fileName
 * and showErrors.
 */
package com.renvalor.common.entity;

import java.util.List;
import java.util.Map;

/**
 * Holds what DatatableParamUtility.getParams reads from one request; the setters keep the lists
 * and maps as given, with no copy.
 */
public class DataTableEntity
{
    /**
     * draw, start and length are 0 when their parameter is missing or blank.
     */
    private int draw;
    private int start;
    private int length;
    /**
     * Null when the request has no search[value].
     */
    private Search search;
    /**
     * Kept in order[i] index order; an empty list, not null, when the request has no ordering.
     */
    private List<Order> orders;
    /**
     * Data names sorted by column index with gaps closed up: with columns 0 and 2 sent, the name
     * of column 2 sits at position 1. Null when no column is sent.
     */
    private List<String> columns;
    /**
     * Pane name to selection index (as text) to value; never null after getParams, and empty when
     * no pane has a selection.
     */
    private Map<String, Map<String, String>> searchPanes;
    private String fileName;
    /**
     * Kept as the raw parameter text and null when absent; nothing here parses it.
     */
    private String showErrors;

    /**
     * The search block: the text and how it is to be matched.
     */
    public static class Search
    {
        private final String value;
        private final boolean regex;
        private final boolean caseSensitive;

        /**
         * getParams passes false for regex and caseSensitive unless their parameter reads true, in
         * any case.
         */
        public Search(String value, boolean regex, boolean caseSensitive)
        {
            this.value = value;
            this.regex = regex;
            this.caseSensitive = caseSensitive;
        }

        public String getValue()
        {
            return value;
        }

        public boolean isRegex()
        {
            return regex;
        }

        public boolean isCaseSensitive()
        {
            return caseSensitive;
        }
    }

    public int getDraw()
    {
        return draw;
    }

    public void setDraw(int draw)
    {
        this.draw = draw;
    }

    public int getStart()
    {
        return start;
    }

    public void setStart(int start)
    {
        this.start = start;
    }

    public int getLength()
    {
        return length;
    }

    public void setLength(int length)
    {
        this.length = length;
    }

    public Search getSearch()
    {
        return search;
    }

    public void setSearch(Search search)
    {
        this.search = search;
    }

    public List<Order> getOrders()
    {
        return orders;
    }

    public void setOrders(List<Order> orders)
    {
        this.orders = orders;
    }

    public List<String> getColumns()
    {
        return columns;
    }

    public void setColumns(List<String> columns)
    {
        this.columns = columns;
    }

    public Map<String, Map<String, String>> getSearchPanes()
    {
        return searchPanes;
    }

    public void setSearchPanes(Map<String, Map<String, String>> searchPanes)
    {
        this.searchPanes = searchPanes;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getShowErrors()
    {
        return showErrors;
    }

    public void setShowErrors(String showErrors)
    {
        this.showErrors = showErrors;
    }
}
