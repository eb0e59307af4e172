/*
 * One record of the table view: its cells, the time and level read from them, and its highlight.
 */
package io.cyrizo.entity;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class MultiElementLogLine {
    /**
     * Starts as an empty list, so a line that DynamicDelimiterParser.parseLogLine rejects, never
     * calling setElements, stays empty.
     */
    private List<LogLineElement> elements = new ArrayList<>();
    private LocalDateTime timeStamp;
    private LogLevel logLevel;
    private Highlight highlight;

    public List<LogLineElement> getElements() {
        return elements;
    }

    public void setElements(List<LogLineElement> elements) {
        this.elements = elements;
    }

    public LocalDateTime getTimeStamp() {
        return timeStamp;
    }

    /**
     * Set by findAndSetTimeStamp; left null when there is no timestamp column or its cell fails to
     * parse.
     */
    public void setTimeStamp(LocalDateTime timeStamp) {
        this.timeStamp = timeStamp;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public Highlight getHighlight() {
        return highlight;
    }

    public void setHighlight(Highlight highlight) {
        this.highlight = highlight;
    }

    /**
     * Also true after setElements(null); DynamicDelimiterParser.parse uses this to treat a line as
     * a continuation of the record before it.
     */
    public boolean isEmpty() {
        return elements == null || elements.isEmpty();
    }
}
