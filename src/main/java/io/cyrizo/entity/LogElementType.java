/*
 * The kind of one column of a log line; the name is the column header shown to the user.
 */
package io.cyrizo.entity;

public enum LogElementType {
    TIMESTAMP("Timestamp"),
    LOG_LEVEL("Level"),
    CLASS_NAME("Class Name"),
    MESSAGE("Message"),
    NUMERIC("Numeric"),
    UNKNOWN("Unknown"),
    NO_DATA("No Data"),
    IGNORE("Ignore");

    private final String name;

    LogElementType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
