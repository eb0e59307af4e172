/*
 * Tells which of a short list of common log timestamp patterns parses a piece of text.
 */
package io.cyrizo.detective;

import com.renvalor.util.StringUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;

public class TimestampDetective {
    /**
     * Tried in this order; the first one that parses the whole text wins.
     */
    private static final List<String> PATTERNS = List.of(
            "yyyy-MM-dd HH:mm:ss,SSS",
            "yyyy-MM-dd HH:mm:ss.SSS",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss,SSS",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy/MM/dd HH:mm:ss.SSS",
            "yyyy/MM/dd HH:mm:ss",
            "dd-MM-yyyy HH:mm:ss");

    private static final List<DateTimeFormatter> FORMATTERS = PATTERNS.stream().map(DateTimeFormatter::ofPattern).toList();

    /**
     * Returns the pattern that parses the text, else null.
     */
    public static String doDetect(String text) {
        if (!StringUtil.isValid(text))
            return null;
        for (int i = 0; i < FORMATTERS.size(); i++) {
            try {
                LocalDateTime.parse(text, FORMATTERS.get(i));
                return PATTERNS.get(i);
            } catch (DateTimeParseException ignored) {
            }
        }
        return null;
    }
}
