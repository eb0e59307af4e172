/*
 * Parses a whitespace-delimited log into table records by a layout from DynamicDelimiterDetector.
 * A line fits the layout when each column before the message holds what its type says (a
 * timestamp in the layout's format, a level, a class name, ...); the rest of the line is the
 * message. A line that does not fit, such as a stack-trace line, is added to the message of the
 * record before it, and each record is highlighted once all its lines are attached.
 */
package io.cyrizo.parser;

import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;

import io.cyrizo.detective.ColumnDetective;
import io.cyrizo.detective.LogLevelDetective;
import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.DynamicDelimiterElementType;
import io.cyrizo.entity.LogElementType;
import io.cyrizo.entity.LogLevel;
import io.cyrizo.entity.LogLineElement;
import io.cyrizo.entity.MultiElementLogLine;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DynamicDelimiterParser implements ILogParser {
    private static final Logger s_logger = LogManager.getLogger(DynamicDelimiterParser.class);
    private final List<DynamicDelimiterElementType> layout;
    private final CyriZo cyriZo;
    /**
     * Null when the layout has no timestamp column.
     */
    private DateTimeFormatter timeStampFormatter;
    /**
     * How many tokens the columns before the message span together.
     */
    private int columnTokens;

    /**
     * Sets the CyriZo's table headers from the layout and builds its metadata, timestamp format
     * included.
     */
    public DynamicDelimiterParser(List<DynamicDelimiterElementType> layout, CyriZo cyriZo) {
        this.layout = layout;
        this.cyriZo = cyriZo;
        LogElementType[] headerElements = new LogElementType[layout.size()];
        String timeStampFormat = null;
        for (int col = 0; col < layout.size(); col++) {
            DynamicDelimiterElementType column = layout.get(col);
            headerElements[col] = column.getLogElementType();
            if (column.getLogElementType() == LogElementType.TIMESTAMP) {
                timeStampFormat = column.getTimeStampFormat();
                timeStampFormatter = DateTimeFormatter.ofPattern(timeStampFormat);
            }
            if (column.getLogElementType() != LogElementType.MESSAGE)
                columnTokens += column.getTokenCount();
        }
        cyriZo.setTableHeaderElements(headerElements);
        TableViewParserHelper.buildMetaData(cyriZo);
        cyriZo.getMetaData().setTimeStampFormat(timeStampFormat);
    }

    @Override
    public void parse(List<String> rawLog) {
        long startTime = System.currentTimeMillis();
        int msgIndex = cyriZo.getMetaData().getMessageColumnIndex();
        MultiElementLogLine prevLogLine = null;
        String prevRawLogLine = null;
        for (String rawLogLine : rawLog) {
            if (!StringUtil.isValid(rawLogLine))
                continue;
            MultiElementLogLine meLogLine = new MultiElementLogLine();
            parseLogLine(rawLogLine, meLogLine, false);
            if (meLogLine.isEmpty()) {
                // A line before the first record has no message to join, so it is dropped.
                if (prevLogLine != null)
                    prevLogLine.getElements().get(msgIndex).addAdditionalStatement(rawLogLine);
                continue;
            }
            // The record before is complete now that a new one starts.
            if (prevLogLine != null)
                TableViewParserHelper.highlightLogLine(prevRawLogLine, prevLogLine, cyriZo);
            findAndSetTimeStamp(cyriZo, meLogLine, timeStampFormatter);
            cyriZo.addTableViewRecord(meLogLine);
            prevLogLine = meLogLine;
            prevRawLogLine = rawLogLine;
        }
        if (prevLogLine != null)
            TableViewParserHelper.highlightLogLine(prevRawLogLine, prevLogLine, cyriZo);
        TableViewParserHelper.computeTotalStatements(cyriZo);
        // The duration is read from the records' times, which only a timestamp column gives.
        if (timeStampFormatter != null)
            TableViewParserHelper.computeDuration(cyriZo);
        s_logger.info("DynamicDelimiterParser took (ms): " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Splits the line into the layout's cells and sets its level. A line that does not fit the
     * layout leaves meLogLine empty. With timeStampOnly the split stops after the timestamp cell,
     * for callers that only want the line's time.
     */
    public void parseLogLine(String rawLogLine, MultiElementLogLine meLogLine, boolean timeStampOnly) {
        // The last token keeps the rest of the line as it is, spaces included, for the message.
        String[] tokens = rawLogLine.trim().split("\\s+", columnTokens + 1);
        List<LogLineElement> elements = new ArrayList<>();
        LogLevel logLevel = null;
        int pos = 0;
        for (DynamicDelimiterElementType column : layout) {
            LogElementType type = column.getLogElementType();
            if (type == LogElementType.MESSAGE) {
                elements.add(new LogLineElement(pos < tokens.length ? tokens[pos] : ""));
                continue;
            }
            int tokenCount = column.getTokenCount();
            if (pos + tokenCount > tokens.length)
                return;
            String cell = String.join(" ", Arrays.copyOfRange(tokens, pos, pos + tokenCount));
            pos += tokenCount;
            if (!fits(column, cell))
                return;
            elements.add(new LogLineElement(cell));
            if (type == LogElementType.LOG_LEVEL)
                logLevel = LogLevelDetective.doDetect(cell);
            if (timeStampOnly && type == LogElementType.TIMESTAMP)
                break;
        }
        meLogLine.setElements(elements);
        meLogLine.setLogLevel(logLevel);
    }

    private boolean fits(DynamicDelimiterElementType column, String cell) {
        if (column.getLogElementType() == LogElementType.TIMESTAMP) {
            try {
                LocalDateTime.parse(cell, timeStampFormatter);
                return true;
            } catch (DateTimeParseException ignored) {
                return false;
            }
        }
        return ColumnDetective.doDetect(cell) == column.getLogElementType();
    }

    /**
     * Parses the timestamp cell with the formatter, or with the metadata's format when the
     * formatter is null, and sets it on the line. Null when the line has no timestamp cell.
     */
    public static LocalDateTime findAndSetTimeStamp(CyriZo cyriZo, MultiElementLogLine meLogLine, DateTimeFormatter formatter) {
        int timeStampIndex = cyriZo.getMetaData().getTimeStampColumnIndex();
        if (timeStampIndex == -1 || timeStampIndex >= meLogLine.getElements().size())
            return null;
        try {
            if (formatter == null)
                formatter = DateTimeFormatter.ofPattern(cyriZo.getMetaData().getTimeStampFormat());
            LocalDateTime timeStamp = LocalDateTime.parse(meLogLine.getElements().get(timeStampIndex).getContent(), formatter);
            meLogLine.setTimeStamp(timeStamp);
            return timeStamp;
        } catch (Exception exception) {
            s_logger.error("Failed in findAndSetTimeStamp: " + ExceptionUtil.getBriefDetails(exception));
            return null;
        }
    }

    @Override
    public LocalDateTime getTimeStamp(String logLine) {
        MultiElementLogLine meLogLine = new MultiElementLogLine();
        parseLogLine(logLine, meLogLine, true);
        return findAndSetTimeStamp(cyriZo, meLogLine, timeStampFormatter);
    }
}
