/*
 * A parsed log: the table records or the list lines (each list null until its first add), the
 * column headers and metadata, the analytics of each view, and the view it is shown in.
 */
package io.cyrizo.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * CyriZoOrchestrator fills it: a table-view log keeps table records and header data, while a
 * list-view log is a new instance holding only list lines.
 */
public class CyriZo {
    /**
     * Null, not empty, until the first addTableViewRecord, so a log with no records leaves it null
     * and readers check for that.
     */
    private List<MultiElementLogLine> tableViewRecords;
    private List<SingleElementLogLine> listViewRecords;
    /**
     * Starts as a fresh LogMetaData, so getMetaData returns an object unless it is set to null.
     */
    private LogMetaData metaData = new LogMetaData();
    private String[] columnNames;
    /**
     * In the JSON path it has one entry per column name, UNKNOWN where no role was found.
     */
    private LogElementType[] tableHeaderElements;
    /**
     * Each view has its own analytics; PatternRecognitionAnalyzer4 writes the table one only for
     * TABLE_VIEW and the text one otherwise.
     */
    private final LogAnalytics tableViewLogAnalytics = new LogAnalytics();
    private final LogAnalytics textViewLogAnalytics = new LogAnalytics();
    /**
     * Null until CyriZoOrchestrator sets it after parsing.
     */
    private CyriZoView cyriZoView;

    public List<MultiElementLogLine> getTableViewRecords() {
        return tableViewRecords;
    }

    public void addTableViewRecord(MultiElementLogLine logLine) {
        if (tableViewRecords == null)
            tableViewRecords = new ArrayList<>();
        tableViewRecords.add(logLine);
    }

    public List<SingleElementLogLine> getListViewRecords() {
        return listViewRecords;
    }

    public void addTextViewRecord(SingleElementLogLine logLine) {
        if (listViewRecords == null)
            listViewRecords = new ArrayList<>();
        listViewRecords.add(logLine);
    }

    public LogMetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(LogMetaData metaData) {
        this.metaData = metaData;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(String[] columnNames) {
        this.columnNames = columnNames;
    }

    public LogElementType[] getTableHeaderElements() {
        return tableHeaderElements;
    }

    public void setTableHeaderElements(LogElementType[] tableHeaderElements) {
        this.tableHeaderElements = tableHeaderElements;
    }

    public LogAnalytics getTableViewLogAnalytics() {
        return tableViewLogAnalytics;
    }

    public LogAnalytics getTextViewLogAnalytics() {
        return textViewLogAnalytics;
    }

    public CyriZoView getCyriZoView() {
        return cyriZoView;
    }

    public void setCyriZoView(CyriZoView cyriZoView) {
        this.cyriZoView = cyriZoView;
    }
}
