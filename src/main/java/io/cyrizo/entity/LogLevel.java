/*
 * The log levels a level column may hold. ERROR and FATAL lines are highlighted as errors.
 */
package io.cyrizo.entity;

import io.cyrizo.util.CyriZoUtil;

public enum LogLevel {
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL;

    /**
     * Returns ERROR when the level text names ERROR or FATAL, in any case and with or without
     * square brackets, else null.
     */
    public static Highlight isHighlight(MultiElementLogLine logLine, String levelText) {
        if (levelText == null)
            return null;
        String level = CyriZoUtil.stripBrackets(levelText).toUpperCase();
        if (ERROR.name().equals(level) || FATAL.name().equals(level))
            return Highlight.ERROR;
        return null;
    }
}
