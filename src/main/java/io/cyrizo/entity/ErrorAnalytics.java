/*
 * One variant of an error message: how often it occurred with this stack trace, and whether the
 * error is a serious one (a fatal JVM error).
 */
package io.cyrizo.entity;

import java.util.List;

public class ErrorAnalytics {
    private int count;
    private final List<String> stacktrace;
    private final boolean serious;

    public ErrorAnalytics(int count, List<String> stacktrace) {
        this(count, stacktrace, false);
    }

    public ErrorAnalytics(int count, List<String> stacktrace, boolean serious) {
        this.count = count;
        this.stacktrace = stacktrace;
        this.serious = serious;
    }

    public void incrementCount() {
        count++;
    }

    public List<String> getStacktrace() {
        return stacktrace;
    }
}
