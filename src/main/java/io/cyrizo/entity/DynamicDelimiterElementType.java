/*
 * One column of a detected log layout: its kind, how many whitespace-separated tokens it spans, and
 * the timestamp pattern when it is a TIMESTAMP column.
 */
package io.cyrizo.entity;

public class DynamicDelimiterElementType {
    private final LogElementType logElementType;
    private final int tokenCount;
    private final String timeStampFormat;

    public DynamicDelimiterElementType(LogElementType logElementType, int tokenCount, String timeStampFormat) {
        this.logElementType = logElementType;
        this.tokenCount = tokenCount;
        this.timeStampFormat = timeStampFormat;
    }

    public LogElementType getLogElementType() {
        return logElementType;
    }

    public int getTokenCount() {
        return tokenCount;
    }

    public String getTimeStampFormat() {
        return timeStampFormat;
    }
}
