/*
 * Finds the column layout of a whitespace-delimited log. Each of the first 20 non-blank lines is
 * read from the left: a timestamp of one or two tokens, then any run of level, class name,
 * number, bracketed and separator tokens; the rest of the line is the message. The layout that
 * most of those lines share is the log's layout, and it always ends with a MESSAGE column.
 */
package io.cyrizo.parser;

import com.renvalor.util.StringUtil;

import io.cyrizo.detective.ColumnDetective;
import io.cyrizo.detective.TimestampDetective;
import io.cyrizo.entity.DynamicDelimiterElementType;
import io.cyrizo.entity.LogElementType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DynamicDelimiterDetector {
    private static final Logger s_logger = LogManager.getLogger(DynamicDelimiterDetector.class);
    public static final int MAX_LINES_TO_DETECT = 20;

    /**
     * On a tie the layout seen first wins. With no non-blank line the layout is the message alone.
     */
    public static List<DynamicDelimiterElementType> detect(List<String> rawLogLines) {
        // Keyed by the layout written as text, in first-seen order, with how many lines share it.
        Map<String, List<DynamicDelimiterElementType>> layouts = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        int scanned = 0;
        for (String rawLogLine : rawLogLines) {
            if (scanned == MAX_LINES_TO_DETECT)
                break;
            if (!StringUtil.isValid(rawLogLine))
                continue;
            scanned++;
            List<DynamicDelimiterElementType> layout = detectLine(rawLogLine);
            String key = toKey(layout);
            layouts.putIfAbsent(key, layout);
            counts.merge(key, 1, Integer::sum);
        }

        String bestKey = null;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (bestKey == null || entry.getValue() > counts.get(bestKey))
                bestKey = entry.getKey();
        }
        if (bestKey == null) {
            List<DynamicDelimiterElementType> messageOnly = new ArrayList<>();
            messageOnly.add(new DynamicDelimiterElementType(LogElementType.MESSAGE, 0, null));
            return messageOnly;
        }
        s_logger.info("Detected log layout: " + bestKey);
        return layouts.get(bestKey);
    }

    public static boolean doesContain(List<DynamicDelimiterElementType> layout, LogElementType logElementType) {
        for (DynamicDelimiterElementType element : layout) {
            if (element.getLogElementType() == logElementType)
                return true;
        }
        return false;
    }

    /**
     * Example: "2026-01-05 10:00:00,123 INFO [main] com.acme.Server - Started" gives a two-token
     * timestamp, then LOG_LEVEL, UNKNOWN, CLASS_NAME, IGNORE and MESSAGE.
     */
    private static List<DynamicDelimiterElementType> detectLine(String rawLogLine) {
        List<DynamicDelimiterElementType> layout = new ArrayList<>();
        String[] tokens = rawLogLine.trim().split("\\s+");
        int pos = 0;

        // A two-token timestamp (date and time) is tried before a one-token one.
        String format = (tokens.length > 1) ? TimestampDetective.doDetect(tokens[0] + " " + tokens[1]) : null;
        if (format != null) {
            layout.add(new DynamicDelimiterElementType(LogElementType.TIMESTAMP, 2, format));
            pos = 2;
        } else {
            format = TimestampDetective.doDetect(tokens[0]);
            if (format != null) {
                layout.add(new DynamicDelimiterElementType(LogElementType.TIMESTAMP, 1, format));
                pos = 1;
            }
        }

        for (; pos < tokens.length; pos++) {
            LogElementType type = ColumnDetective.doDetect(tokens[pos]);
            if (type == LogElementType.MESSAGE)
                break;
            layout.add(new DynamicDelimiterElementType(type, 1, null));
        }
        // The message column takes the rest of the line, however many tokens that is.
        layout.add(new DynamicDelimiterElementType(LogElementType.MESSAGE, 0, null));
        return layout;
    }

    private static String toKey(List<DynamicDelimiterElementType> layout) {
        StringBuilder key = new StringBuilder();
        for (DynamicDelimiterElementType element : layout) {
            key.append(element.getLogElementType()).append('/').append(element.getTokenCount());
            if (element.getTimeStampFormat() != null)
                key.append('/').append(element.getTimeStampFormat());
            key.append(' ');
        }
        return key.toString().trim();
    }
}
