/*
 * Figures of one view of a log: statement and error counts, the errors grouped by message, the
 * time span, and the statements that repeat with their counts.
 */
package io.cyrizo.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the figures of one view of a log as plain mutable state: nothing here checks that the
 * counts, times and maps agree with each other, so whoever fills it must keep them consistent.
 */
public class LogAnalytics {
    private long totalStatements;
    private long errorStatements;
    /**
     * Final and handed out as the live map, so entries are added in place through the getter; the
     * LinkedHashMap keeps keys in the order they were first put, and each key can hold several
     * ErrorAnalytics variants.
     */
    private final Map<String, List<ErrorAnalytics>> topErrorAnalytics = new LinkedHashMap<>();
    private long durationInMillis;
    private String duration;
    private String startTimestamp;
    private String endTimestamp;
    /**
     * A plain HashMap, so iterating it gives no set order; the setter swaps in a whole new map
     * rather than merging.
     */
    private Map<String, Integer> duplicatePattern = new HashMap<>();

    public long getTotalStatements() {
        return totalStatements;
    }

    public void setTotalStatements(long totalStatements) {
        this.totalStatements = totalStatements;
    }

    public long getErrorStatements() {
        return errorStatements;
    }

    /**
     * Starts at zero and has no setter, so the error count only grows by one per call.
     */
    public void incrementErrorStatements() {
        errorStatements++;
    }

    public Map<String, List<ErrorAnalytics>> getTopErrorAnalytics() {
        return topErrorAnalytics;
    }

    public long getDurationInMillis() {
        return durationInMillis;
    }

    public void setDurationInMillis(long durationInMillis) {
        this.durationInMillis = durationInMillis;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Kept apart from durationInMillis; setting one does not update the other.
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(String startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public String getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(String endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public Map<String, Integer> getDuplicatePattern() {
        return duplicatePattern;
    }

    public void setDuplicatePattern(Map<String, Integer> duplicatePattern) {
        this.duplicatePattern = duplicatePattern;
    }
}
