/*
 * Where the known columns of a table log sit (-1 when absent) and the pattern of its timestamps.
 */
package io.cyrizo.entity;

import java.util.ArrayList;
import java.util.List;

public class LogMetaData {
    /**
     * Each index defaults to -1, meaning the column is absent;
     * DynamicDelimiterParser.findAndSetTimeStamp returns null for -1 and for an index past the
     * line's cell count.
     */
    private int timeStampColumnIndex = -1;
    private int logLevelColumnIndex = -1;
    private int classNameColumnIndex = -1;
    private int messageColumnIndex = -1;
    /**
     * DynamicDelimiterParser sets this to its layout's timestamp pattern, or null when the layout
     * has none; findAndSetTimeStamp builds a formatter from it only when it is handed no
     * formatter.
     */
    private String timeStampFormat;
    private List<Integer> numericColumnIndexes = new ArrayList<>();

    public int getTimeStampColumnIndex() {
        return timeStampColumnIndex;
    }

    public void setTimeStampColumnIndex(int timeStampColumnIndex) {
        this.timeStampColumnIndex = timeStampColumnIndex;
    }

    public int getLogLevelColumnIndex() {
        return logLevelColumnIndex;
    }

    public void setLogLevelColumnIndex(int logLevelColumnIndex) {
        this.logLevelColumnIndex = logLevelColumnIndex;
    }

    public int getClassNameColumnIndex() {
        return classNameColumnIndex;
    }

    public void setClassNameColumnIndex(int classNameColumnIndex) {
        this.classNameColumnIndex = classNameColumnIndex;
    }

    public int getMessageColumnIndex() {
        return messageColumnIndex;
    }

    public void setMessageColumnIndex(int messageColumnIndex) {
        this.messageColumnIndex = messageColumnIndex;
    }

    public String getTimeStampFormat() {
        return timeStampFormat;
    }

    public void setTimeStampFormat(String timeStampFormat) {
        this.timeStampFormat = timeStampFormat;
    }

    /**
     * Replaces the whole list held here instead of adding to the default empty one.
     */
    public void setNumericColumnIndexes(List<Integer> numericColumnIndexes) {
        this.numericColumnIndexes = numericColumnIndexes;
    }
}
