/*
 * Names the error a log line or message speaks of, as the key its occurrences are grouped under,
 * and tells the fatal JVM errors apart.
 */
package io.cyrizo.parser;

import io.cyrizo.detective.ErrorDetective;
import io.cyrizo.entity.LogLevel;

import java.util.List;
import java.util.regex.Matcher;

public class LogErrorFinder {
    /**
     * The JVM errors after which the application can hardly go on.
     */
    private static final List<String> SERIOUS_ERRORS = List.of("OutOfMemoryError", "StackOverflowError", "InternalError", "UnknownError");

    /**
     * The first exception or error class name in the text; else the text itself when the level is
     * ERROR or FATAL or the text says so; else null.
     */
    public static String findErrorPattern(String text, LogLevel level) {
        if (text == null)
            return null;
        Matcher matcher = ErrorDetective.ERROR_CLASS.matcher(text);
        if (matcher.find())
            return matcher.group();
        if (level == LogLevel.ERROR || level == LogLevel.FATAL || ErrorDetective.ERROR_WORD.matcher(text).find())
            return text;
        return null;
    }

    public static boolean isSeriousError(String errorMsg) {
        for (String error : SERIOUS_ERRORS) {
            if (errorMsg.contains(error))
                return true;
        }
        return false;
    }
}
