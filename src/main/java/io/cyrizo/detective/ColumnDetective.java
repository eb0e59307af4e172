/*
 * Names the kind of column one whitespace-separated token of a log line belongs to, for the
 * layout detection. Timestamps span one or two tokens, so the detector finds them itself.
 */
package io.cyrizo.detective;

import io.cyrizo.entity.LogElementType;

import java.util.regex.Pattern;

public class ColumnDetective {
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");
    private static final Pattern SEPARATOR = Pattern.compile("[-|:>]+");

    /**
     * A level, class name or number is named as such, a bracketed token ([main]) is UNKNOWN, a
     * separator (-, |, :) is IGNORE, and any other token is MESSAGE: the message starts there.
     */
    public static LogElementType doDetect(String token) {
        if (LogLevelDetective.doDetect(token) != null)
            return LogElementType.LOG_LEVEL;
        if (ClassNameDetective.doDetect(token))
            return LogElementType.CLASS_NAME;
        if (NUMBER.matcher(token).matches())
            return LogElementType.NUMERIC;
        if (token.startsWith("[") && token.endsWith("]"))
            return LogElementType.UNKNOWN;
        if (SEPARATOR.matcher(token).matches())
            return LogElementType.IGNORE;
        return LogElementType.MESSAGE;
    }
}
