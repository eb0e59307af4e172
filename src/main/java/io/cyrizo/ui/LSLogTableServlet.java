/*
 * Serves DataTables server-side requests for a log that was already parsed and kept in the HTTP
 * session. It reads paging, search and filter parameters and runs the search engine over the
 * session's CyriZo. It then writes one JSON object holding one page of rows. Table view sends
 * row maps keyed by column name, plus SearchPanes option counts. List view sends lines already
 * rendered as HTML with the content escaped. Both builders fill the shared response map, and
 * doProcess always serializes that map in its finally block. Column names are derived in several
 * places by the same numbering rule, so filters, rows and pane options only line up while those
 * copies agree.
 */
package io.cyrizo.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvalor.common.entity.DataTableEntity;
import com.renvalor.util.DatatableParamUtility;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.SecurityUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.orchestrator.ReportBuilder;
import com.renvalor.ycrash.report.M3LandingPageHTMLBuilder;

import io.cyrizo.entity.Highlight;
import io.cyrizo.entity.LogElementType;
import io.cyrizo.entity.LogLineElement;
import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.CyriZoView;
import io.cyrizo.entity.MultiElementLogLine;
import io.cyrizo.entity.SingleElementLogLine;
import io.cyrizo.search.ColumnFilter;
import io.cyrizo.search.CyriZoSearchEngine;
import io.cyrizo.search.MatchCriteria;

import java.io.IOException;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LSLogTableServlet extends HttpServlet {
    private static final Logger s_logger = LogManager.getLogger(LSLogTableServlet.class);

    public static final String LOG_TABLE_ROWS           = "logTableRows";
    public static final String LOG_TABLE                = "logTable";
    public static final String SEARCH_STRING            = "searchText";
    public static final String ERROR_JSON               = "errorJSON";
    public static final String TOP_ERROR_JSON           = "topErrorJSON";
    public static final String STATEMENT_JSON           = "statementJSON";
    public static final String PAGINATION               = "pagination";
    public static final String DURATION                 = "duration";
    public static final String START_TIME               = "startTime";
    public static final String END_TIME                 = "endTime";
    public static final String VIEW_TYPE                = "viewType";
    public static final String FILE_NAME                = "fileName";
    public static final String SHOW_ERRORS              = "showErrors";
    public static final String SHOW_TABLE_VIEW          = "showTableView";
    public static final String DATE_FORMAT              = "dateFormat";
    public static final String PAGE_NUMBER              = "pageNumber";
    public static final String PAGE_SIZE                = "pageSize";
    public static final String DATA_TABLE_PAGINATION_ERROR = "Failed to process datatable pagination";

    /**
     * GET and POST take the same path, so the client may send its DataTables parameters either
     * way.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        doProcess(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        doProcess(request, response);
    }

    /**
     * Writes exactly one JSON document per call, because the finally block prints responseJson
     * after success, after the early return for a missing session, and after any caught exception.
     */
    public static void doProcess(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        response.setContentType("application/json; charset=UTF-8");
        response.setCharacterEncoding("UTF-8");

        PrintWriter out = response.getWriter();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss:SSS").create();
        long startTime = System.currentTimeMillis();
        
        // Filled by this method and by the view builders, then serialized in finally. It is a
        // HashMap, so key order in the JSON output is not fixed.
        Map<String, Object> responseJson = new HashMap<>();
        
        try {
            // Parse DataTables parameters using utility
            DataTableEntity dataTableEntity = DatatableParamUtility.getParams(request);
            
            // draw is echoed back unchanged so the DataTables client can match this response to
            // its request. searchString stays null when the request carries no search block.
            int draw = dataTableEntity.getDraw();
            int start = dataTableEntity.getStart();
            int length = dataTableEntity.getLength();
            String searchString = dataTableEntity.getSearch() != null ? dataTableEntity.getSearch().getValue() : null;
            
            String fileName = dataTableEntity.getFileName();
            String showErrors = dataTableEntity.getShowErrors();
            
            s_logger.info("Parsed params - draw: " + draw + ", start: " + start + ", length: " + length + ", search: " + searchString);
            s_logger.info("Custom params - fileName: " + fileName + ", showErrors: " + showErrors);
            
            // Calculate pagination
            int pageNumber = (start / length) + 1;
            // pageNumber is 1-based: start 50 with length 25 gives (50 / 25) + 1 = 3, and
            // PaginationRequest turns that back into from() = 50. A start that is not a multiple
            // of length rounds down, so start 60 also gives page 3. A length of 0 throws
            // ArithmeticException, which the catch below turns into the generic error response.
            int pageSize = length;

            // The lookup only succeeds if buildSessionKey yields the same key that the CyriZo
            // for this fileName was stored under.
            String sessionKey = ReportBuilder.buildSessionKey(request, fileName);
            // getSession() creates a session when none exists, so an expired session reaches the
            // null check below instead of failing here.
            HttpSession session = request.getSession();
            CyriZo cyriZo = (CyriZo) session.getAttribute(sessionKey);
            
            // Check if session data exists
            if (cyriZo == null) {
                // With no data the client gets zero counts, an empty data list and a message. The
                // return still runs the finally block, which prints this map.
                responseJson.put("draw", draw);
                responseJson.put("recordsTotal", 0);
                responseJson.put("recordsFiltered", 0);
                responseJson.put("data", Collections.emptyList());
                responseJson.put("error", "Your session has expired or no log data is available. Please try uploading the log file again.");
                
                // Early return - skip processing
                return;
            }
            
            // Reset here so that the time logged after the search covers only the search, not
            // parameter parsing or the session lookup.
            startTime = System.currentTimeMillis();
            CyriZoView cyriZoView = cyriZo.getCyriZoView();

            // Map DataTables search params to MatchCriteria
            MatchCriteria matchCriteria = MatchCriteria.NONE;
            // Without a search block the criteria stay NONE. Regex alone selects REGEX, and
            // case-sensitive alone selects CASE_SENSITIVE.
            if (dataTableEntity.getSearch() != null) {
                boolean isRegex = dataTableEntity.getSearch().isRegex();
                boolean isCaseSensitive = dataTableEntity.getSearch().isCaseSensitive();

                if (isRegex && isCaseSensitive) {
                    matchCriteria = MatchCriteria.REGEX_CASE_SENSITIVE;
                } else if (isRegex) {
                    matchCriteria = MatchCriteria.REGEX;
                } else if (isCaseSensitive) {
                    matchCriteria = MatchCriteria.CASE_SENSITIVE;
                }
            }

            // Extract column filters from SearchPanes if in TABLE_VIEW
            List<ColumnFilter> columnFilters = Collections.emptyList();
            // Pane filters apply only to table view with known headers. Every other case passes
            // the immutable empty list to the search.
            if (cyriZo.getCyriZoView() == CyriZoView.TABLE_VIEW && cyriZo.getTableHeaderElements() != null) {
                columnFilters = extractColumnFilters(dataTableEntity, cyriZo);
            }

            // The builders page over lsSearch, the search result. The original session CyriZo is
            // still used afterwards for the view type and the SearchPanes counts.
            CyriZo lsSearch = CyriZoSearchEngine.search(cyriZo, searchString, matchCriteria, columnFilters, cyriZoView);

            s_logger.info("App log search took (ms): " + (System.currentTimeMillis() - startTime));

            // Build response based on log format
            if (cyriZoView == CyriZoView.TABLE_VIEW) {
                buildTableViewResponse(lsSearch, pageNumber, pageSize, draw, showErrors, dataTableEntity, responseJson);
            } else {
                buildListViewResponse(lsSearch, pageNumber, pageSize, draw, searchString, showErrors, responseJson);
            }
            
            // Build SearchPanes data if in TABLE_VIEW
            if (cyriZo.getCyriZoView() == CyriZoView.TABLE_VIEW) {
                // Pane options are counted over the full table records of the session CyriZo,
                // not over lsSearch, so counts do not shrink when a search or pane selection is
                // active.
                Map<String, List<Map<String, Object>>> searchPaneOptions = new HashMap<>();
                LogElementType[] headers = cyriZo.getTableHeaderElements();
                List<MultiElementLogLine> records = cyriZo.getTableViewRecords();
                
                // Generic columns are numbered in header order. Headers [UNKNOWN, IGNORE, NUMERIC,
                // NO_DATA] become Column 1 at index 0 and Column 2 at index 2, skip index 1, and
                // give Column 3 at index 3.
                int noDataCount = 1;
                // Map column index to header name
                Map<Integer, String> indexToHeader = new LinkedHashMap<>();
                
                // IGNORE columns get no pane, but col keeps the raw element index, so counting
                // below reads elements.get(col) at the original position.
                for (int col = 0; col < headers.length; col++) {
                    LogElementType elementType = headers[col];
                    if (elementType == LogElementType.IGNORE) continue;
                    
                    String headerName;
                    if (elementType == LogElementType.NO_DATA || elementType == LogElementType.UNKNOWN || elementType == LogElementType.NUMERIC) {
                        headerName = "Column " + noDataCount++;
                    } else {
                        headerName = elementType.getName();
                    }
                    indexToHeader.put(col, headerName);
                }

                for (Map.Entry<Integer, String> entry : indexToHeader.entrySet()) {
                    int col = entry.getKey();
                    String headerName = entry.getValue();
                    Map<String, Integer> labelCounts = new LinkedHashMap<>();
                    
                    for (MultiElementLogLine line : records) {
                        List<LogLineElement> elements = line.getElements();
                        // A line with fewer elements than the header count is skipped for this
                        // column instead of failing.
                        if (col >= elements.size()) continue;
                        
                        String value = elements.get(col).getContent();
                        if (value == null || value.trim().isEmpty() || " ".equals(value)) {
                            // Null or blank content is counted under "-", the same placeholder the
                            // table rows show for empty cells.
                            value = "-";
                        }
                        // Values "INFO", "WARN", "INFO" give INFO=2 and WARN=1, kept in first-seen
                        // order by the LinkedHashMap.
                        labelCounts.put(value, labelCounts.getOrDefault(value, 0) + 1);
                    }
                    
                    List<Map<String, Object>> colOptions = new ArrayList<>();
                    for (Map.Entry<String, Integer> valEntry : labelCounts.entrySet()) {
                        Map<String, Object> opt = new HashMap<>();
                        opt.put("label", valEntry.getKey());
                        opt.put("value", valEntry.getKey());
                        // count and total carry the same full-log count, since nothing here counts
                        // a filtered subset.
                        opt.put("count", valEntry.getValue());
                        opt.put("total", valEntry.getValue());
                        colOptions.add(opt);
                    }
                    // Keyed by the derived header name, which is the key extractColumnFilters
                    // expects to receive back in the request's searchPanes map.
                    searchPaneOptions.put(headerName, colOptions);
                }
                
                Map<String, Object> searchPanes = new HashMap<>();
                searchPanes.put("options", searchPaneOptions);
                responseJson.put("searchPanes", searchPanes);
            }
            
        } catch (Exception e) {
            // Only the exception message is logged, and the client gets the fixed error text. Any
            // keys a builder put before the failure stay in the map and are printed too.
            s_logger.error(DATA_TABLE_PAGINATION_ERROR + ": " + e.getMessage());
            responseJson.put("error", DATA_TABLE_PAGINATION_ERROR);
        } finally {
            // Runs on every path, so the response body is never empty. An exception thrown here
            // propagates to the container.
            out.print(gson.toJson(responseJson));
            out.flush();
        }
    }
    
    /**
     * Extract column filters from DataTables SearchPanes parameters.
     */
    public static List<ColumnFilter> extractColumnFilters(DataTableEntity dataTableEntity, CyriZo cyriZo) {
        // Turns the client's SearchPanes selections into ColumnFilters that carry raw element
        // indexes rather than names.
        List<ColumnFilter> filters = new ArrayList<>();
        // A request without column definitions yields no filters, even if it carries pane
        // selections.
        if (dataTableEntity.getColumns() == null) return filters;

        LogElementType[] headerTypes = cyriZo.getTableHeaderElements();
        // Rebuilds names with the same numbering rule doProcess uses, so a pane key such as
        // "Column 2" resolves to the same raw index its options were counted from.
        int noDataCount = 1;
        // Map name to index
        Map<String, Integer> nameToIndex = new HashMap<>();
        for (int i = 0; i < headerTypes.length; i++) {
            LogElementType element = headerTypes[i];
            if (element == LogElementType.IGNORE) continue;
            String headerName;
            if (element == LogElementType.NO_DATA || element == LogElementType.UNKNOWN || element == LogElementType.NUMERIC) {
                // If we have multiple of these, we give them "Column X" names
                headerName = "Column " + noDataCount++;
            } else {
                headerName = element.getName();
            }
            // If two headers produce the same name, the later index overwrites the earlier one.
            nameToIndex.put(headerName, i);
        }

        // Handle DataTables Filters from SearchPanes
        if (dataTableEntity.getSearchPanes() != null) {
            Map<String, Map<String, String>> searchPanes = dataTableEntity.getSearchPanes();
            for (Map.Entry<String, Map<String, String>> entry : searchPanes.entrySet()) {
                String columnName = entry.getKey(); // This MUST be the name
                // Pane names that match no header are ignored rather than failing the request.
                Integer colIndex = nameToIndex.get(columnName);
                if (colIndex != null) {
                    Map<String, String> selectedValues = entry.getValue();
                    // Each selected value becomes its own ColumnFilter on the same column index.
                    // Only the values of the inner map are used; its keys are ignored.
                    for (String value : selectedValues.values()) {
                        filters.add(new ColumnFilter(colIndex, value));
                    }
                }
            }
        }
        return filters;
    }

    /**
     * Pagination helper class for DataTables integration.
     */
    public static class PaginationRequest {
        /**
         * pageNumber is 1-based, and pageSize is the number of rows per page.
         */
        private final int pageNumber;
        private final int pageSize;

        public PaginationRequest(int pageNumber, int pageSize) {
            this.pageNumber = pageNumber;
            this.pageSize = pageSize;
        }

        public int from() {
            // Zero-based start index: page 3 of size 25 gives (3 - 1) * 25 = 50.
            return (pageNumber - 1) * pageSize;
        }

        public int to(int totalSize) {
            // Exclusive end, clamped to the list size: from 50 with size 25 over 60 rows gives
            // min(75, 60) = 60. When from() is past totalSize the result is smaller than from(),
            // so the caller's loop copies nothing.
            return Math.min(from() + pageSize, totalSize);
        }
    }

    /**
     * Build TABLE_VIEW response using DataTables server-side processing format.
     */
    private static void buildTableViewResponse(CyriZo cyriZo, int pageNumber, int pageSize, int draw, String showErrors, DataTableEntity dataTableEntity, Map<String, Object> responseJson) {
        List<Map<String, Object>> data = new ArrayList<>();
        LogElementType[] headers = cyriZo.getTableHeaderElements();
        List<MultiElementLogLine> records = cyriZo.getTableViewRecords();
        
        // Computed before the early-return check, because an active showErrors filter with no
        // errors in the log leads straight to the empty response.
        boolean isErrorsExists = CyriZoHTMLBuilder.isErrorsExists(cyriZo, showErrors);

        // An empty response still carries column headers, so the client can build its columns when
        // there are no records, or when showErrors is set and the log has no errors.
        if (records == null || records.isEmpty() || (StringUtil.isValid(showErrors) && !isErrorsExists)) {
            buildEmptyTableResponse(draw, headers, responseJson);
            return;
        }

        // Determine filtered records based on showErrors
        List<MultiElementLogLine> filteredRecords = new ArrayList<>();
        for (MultiElementLogLine line : records) {
            // When StringUtil accepts showErrors as valid, only lines with a highlight are kept,
            // and the value itself is never inspected.
            if (StringUtil.isValid(showErrors) && line.getHighlight() == null) continue;
            filteredRecords.add(line);
        }
        // Taken before paging. It becomes recordsFiltered, while recordsTotal counts every record
        // of the search result.
        int filteredCount = filteredRecords.size();

        // Apply sorting
        if (dataTableEntity.getOrders() != null && !dataTableEntity.getOrders().isEmpty()) {
            // Only the first ordering the client sends is applied, so multi-column sorting is
            // reduced to one column.
            // DataTables numbers only the shown columns, so each IGNORE column up to the sorted
            // one moves it one raw element index to the right.
            int rawColumn = dataTableEntity.getOrders().get(0).getColumn();
            for (int i = 0; i <= rawColumn && i < headers.length; i++)
                if (headers[i] == LogElementType.IGNORE) rawColumn++;
            int sortIndex = rawColumn;
            String sortDir = dataTableEntity.getOrders().get(0).getDir();

            // Compares cell text case-insensitively, with null treated as empty text. Descending
            // order swaps the operands. Any exception inside, such as an index past a line's
            // elements, makes the pair compare as equal.
            filteredRecords.sort((a, b) -> {
                try {
                    String valA = a.getElements().get(sortIndex).getContent(); // Simple assumption of string sort
                    String valB = b.getElements().get(sortIndex).getContent();
                    
                    // Handle nulls just in case
                    if (valA == null) valA = "";
                    if (valB == null) valB = "";
                    
                    return "asc".equalsIgnoreCase(sortDir) ? valA.compareToIgnoreCase(valB) : valB.compareToIgnoreCase(valA);
                } catch (Exception e) {
                    return 0;
                }
            });
        }

        // Get header names
        List<String> headerNames = new ArrayList<>();
        // Maps raw element index to column name, skipping IGNORE, so row building below can place
        // each element under its header.
        Map<Integer, String> indexToHeaderMap = new HashMap<>();
        int noDataCount = 1;
        for (int i = 0; i < headers.length; i++) {
            LogElementType element = headers[i];
            if (element == LogElementType.IGNORE) continue;
            
            String name;
            if (element == LogElementType.NO_DATA || element == LogElementType.UNKNOWN || element == LogElementType.NUMERIC) {
                name = "Column " + noDataCount++;
            } else {
                name = element.getName();
            }
            headerNames.add(name);
            indexToHeaderMap.put(i, name);
        }

        PaginationRequest pagination = new PaginationRequest(pageNumber, pageSize);
        int fromIndex = pagination.from();
        int toIndex = pagination.to(filteredCount);

        // A page that starts past the filtered results falls back to page 1. For example, 12 rows
        // at page 3 of size 10 give from 20 ≥ 12, so rows 0 to 10 are sent instead. The response
        // does not say that the page changed.
        if (fromIndex >= filteredCount) {
            // Reset to first page if out of bounds
            pageNumber = 1;
            pagination = new PaginationRequest(pageNumber, pageSize);
            fromIndex = pagination.from();
            toIndex = pagination.to(filteredCount);
        }

        // We use the index above as we're just taking a page of records from the filtered list.
        for (int i = fromIndex; i < toIndex; i++) {
            MultiElementLogLine line = filteredRecords.get(i);
            List<LogLineElement> elements = line.getElements();
            Map<String, Object> row = new LinkedHashMap<>();
            
            // Map each element to named column
            for (int j = 0; j < elements.size(); j++) {
                // Elements in IGNORE columns, or at indexes beyond the headers, are left out of
                // the row.
                if (indexToHeaderMap.containsKey(j)) {
                    String header = indexToHeaderMap.get(j);
                    String content = elements.get(j).getContent();
                    // The Message cell is sent as a list of lines so multi-line statements keep
                    // their breaks. The main content comes first, then the additional statements.
                    if ("Message".equals(header)) {
                        List<String> messageLines = elements.get(j).getAdditionalStatements();
                        if (messageLines != null && !messageLines.isEmpty()) {
                            // Prepend main content if available
                            if (StringUtil.isValid(content)) {
                                // Copied before the insert, so the element's own list of
                                // additional statements is not modified.
                                messageLines = new ArrayList<>(messageLines);
                                messageLines.add(0, content);
                            }
                        } else {
                            // Convert to single-item list
                            messageLines = Collections.singletonList(StringUtil.isValid(content) ? content : "-");
                        }
                        row.put("Message", messageLines);
                    } else {
                        row.put(header, StringUtil.isValid(content) && !" ".equals(content) ? content : "-");
                    }
                }
            }
            
            // Highlight error rows
            if (line.getHighlight() != null) {
                // DT_RowClass is the key DataTables reads to add CSS classes to a row, here
                // marking highlighted lines.
                row.put("DT_RowClass", "bg-color-red has-error");
            }
            
            data.add(row);
        }

        responseJson.put("draw", draw);
        // recordsTotal counts the records of the search result passed in, and recordsFiltered
        // counts them after the showErrors filter.
        responseJson.put("recordsTotal", records.size());
        responseJson.put("recordsFiltered", filteredCount);
        responseJson.put("data", data);
        responseJson.put("tableHeaders", headerNames);  // For building column definitions
        responseJson.put("cyriZoView", "TABLE_VIEW");
    }

    /**
     * Build empty table response.
     */
    private static void buildEmptyTableResponse(int draw, LogElementType[] headers, Map<String, Object> responseJson) {
        // Builds header names with the same generic numbering as the other builders, so the client
        // can set up columns with no rows.
        List<String> headerNames = new ArrayList<>();
        int noDataCount = 1;
        for (LogElementType element : headers) {
            if (element == LogElementType.IGNORE) continue;
            if (element == LogElementType.NO_DATA || element == LogElementType.UNKNOWN ||
                element == LogElementType.NUMERIC) {
                String headerColumn = "Column " + (noDataCount++);
                headerNames.add(headerColumn);
            } else {
                headerNames.add(element.getName());
            }
        }

        responseJson.put("draw", draw);
        responseJson.put("recordsTotal", 0);
        responseJson.put("recordsFiltered", 0);
        responseJson.put("data", Collections.emptyList());
        responseJson.put("tableHeaders", headerNames);
        responseJson.put("cyriZoView", "TABLE_VIEW");
    }

    /**
     * Build LIST_VIEW response using DataTables server-side processing format.
     */
    private static void buildListViewResponse(CyriZo cyriZo, int pageNumber, int pageSize, int draw, String searchString, String showErrors, Map<String, Object> responseJson) {
        List<List<String>> data = new ArrayList<>();
        
        try {
            List<SingleElementLogLine> textViewRecords = cyriZo.getListViewRecords();
            boolean isErrorsExists = CyriZoHTMLBuilder.isErrorsExists(cyriZo, showErrors);
            
            // The message shown for an empty list depends on isErrorsExists, which can only say
            // "No Errors Found" or "No Data Found".
            if (textViewRecords == null || textViewRecords.isEmpty()) {
                String message = isErrorsExists ? "No Errors Found" :  "No Data Found";
                responseJson.put("draw", draw);
                responseJson.put("recordsTotal", 0);
                responseJson.put("recordsFiltered", 0);
                responseJson.put("data", Collections.emptyList());
                responseJson.put("cyriZoView", "LIST_VIEW");
                responseJson.put("message", message);
                return;
            }
            
            // Get total count before filtering
            int totalRecords = textViewRecords.size();
            
            // Filter records
            List<SingleElementLogLine> filteredRecords = new ArrayList<>();
            // Same showErrors rule as table view: any valid value keeps only highlighted lines.
            for (SingleElementLogLine logLine : textViewRecords) {
                // Skip non-error logs if showErrors is set
                if (StringUtil.isValid(showErrors) && logLine.getHighlight() == null) {
                    continue;
                }
                filteredRecords.add(logLine);
            }
            
            int filteredCount = filteredRecords.size();
            
            // Unlike table view, a page past the end is not reset here, so it returns an empty
            // data list with the real counts.
            PaginationRequest pagination = new PaginationRequest(pageNumber, pageSize);
            int fromIndex = pagination.from();
            int toIndex = pagination.to(filteredCount);
            
            for (int i = fromIndex; i < toIndex; i++) {
                SingleElementLogLine logLine = filteredRecords.get(i);
                StringBuilder line = new StringBuilder();
                
                // The number shown is i + 1, the position in the filtered list, so with showErrors
                // active it is not the line's position in the original log.
                line.append("<span class=\"line-number\">").append(i + 1).append("</span>");
                if (logLine.getHighlight() == null) { // Normal logs.
                    line.append("<p class=\"log-text\">");
                } else if (logLine.getHighlight() == Highlight.ERROR_WITHOUT_ICON) { // Error logs without any warning/error icon
                    line.append("<p class=\"log-text font-color-error-400\">");
                } else { // Error logs with warning/error icon.
                    line.append("<p class=\"log-text font-color-error-400 has-error\">");
                }

                // Only the log content goes through SecurityUtil.forHtmlContent. The surrounding
                // span and p markup are fixed strings.
                line.append(SecurityUtil.forHtmlContent(logLine.getContent()))
                    .append("</p>");

                // Each row is a one-element array, matching a single DataTables column that holds
                // the rendered HTML.
                data.add(Collections.singletonList(line.toString()));
            }
            
            // Build response in DataTables format
            responseJson.put("draw", draw);
            responseJson.put("recordsTotal", totalRecords);
            responseJson.put("recordsFiltered", filteredCount);
            responseJson.put("data", data);
            responseJson.put("cyriZoView", "LIST_VIEW");
            
        } catch (Exception e){
            // Failures in this builder are handled here, so doProcess sees no exception. The map
            // then gets only the error key, without draw or counts.
            s_logger.error("Failed to build logs list view response: " + ExceptionUtil.getDetails(e));
            responseJson.put("error", "Internal error while processing list view");
        }
    }

    /**
     * Determine appropriate date format based on log duration.
     */
    public static String getDateFormat(long durationInMillis) {
        try {
            // The duration is truncated to whole hours before the lookup. For example, 5,400,000
            // ms is 1.5 hours and is passed as "1".
            return M3LandingPageHTMLBuilder.getDateFormat(String.valueOf(Duration.ofMillis(durationInMillis).toHours()));
        } catch (Exception e) {
            s_logger.error("Failed to get date format for X-axis labels: " + ExceptionUtil.getDetails(e));
        }
        // Reached only when the lookup throws, giving a fixed "HH:mm" format.
        return "HH:mm";
    }
}
