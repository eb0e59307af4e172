/*
 * Static helpers used while building the table view: they turn the detected column types into
 * metadata indexes, compute the statement count and the time span of the records, and highlight
 * error lines. Error analytics are kept in a map keyed by error message, where each entry is a
 * list of variants told apart by stack trace, so one message with different traces is counted
 * separately. Most helpers read the column indexes from the CyriZo metadata, so buildMetaData
 * must have run before any highlighting.
 */
package io.cyrizo.parser;

import com.renvalor.util.ExceptionUtil;

import io.cyrizo.CyriZoOrchestrator;
import io.cyrizo.entity.ErrorAnalytics;
import io.cyrizo.entity.Highlight;
import io.cyrizo.entity.LogAnalytics;
import io.cyrizo.entity.LogElementType;
import io.cyrizo.entity.LogLevel;
import io.cyrizo.entity.LogLineElement;
import io.cyrizo.entity.LogMetaData;
import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.MultiElementLogLine;
import io.cyrizo.util.DataFormatter;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TableViewParserHelper {
    private static final Logger s_logger = LogManager.getLogger(TableViewParserHelper.class);
    /**
     * Number of rows the duration search examines from each end of the records.
     */
    public static final int MAX_LINES_TO_FIND_DATE = 100;


    /**
     * Maps each detected column type to its index in the metadata; a type that is absent stays -1,
     * and numeric columns are all collected.
     */
    protected static void buildMetaData(CyriZo cyriZo) {
        LogElementType[] headerElements = cyriZo.getTableHeaderElements();
        int totalElements = headerElements.length;
        int timestampColIndex = -1;
        int messageColIndex = -1;
        int logLevelColIndex = -1;
        int classNameColIndex = -1;
        List<Integer> numericColIndexes = new ArrayList<>();

        for ( int col=0; col<totalElements; col++ ) {
            // A trailing column that no detector recognised is promoted to MESSAGE, and this is
            // written back into the array that getTableHeaderElements returned.
            if ( col == (totalElements-1) && headerElements[col] == LogElementType.UNKNOWN ) {
                headerElements[col] = LogElementType.MESSAGE;
            }
            // If a type appears in more than one column, the later column wins, since each match
            // overwrites the earlier index.
            if ( headerElements[col] == LogElementType.MESSAGE ) {
                messageColIndex = col;
            }
            if ( headerElements[col] == LogElementType.LOG_LEVEL ) {
                logLevelColIndex = col;
            }
            if ( headerElements[col] == LogElementType.CLASS_NAME ) {
                classNameColIndex = col;
            }
            if ( headerElements[col] == LogElementType.TIMESTAMP ) {
                timestampColIndex = col;
            }
            if ( headerElements[col] == LogElementType.NUMERIC ) {
                numericColIndexes.add(col);
            }
        }

        // The timestamp format is not set here; it must come from elsewhere before computeDuration
        // formats times.
        LogMetaData metaData = cyriZo.getMetaData();
        metaData.setLogLevelColumnIndex(logLevelColIndex);
        metaData.setClassNameColumnIndex(classNameColIndex);
        metaData.setNumericColumnIndexes(numericColIndexes);
        metaData.setMessageColumnIndex(messageColIndex);
        metaData.setTimeStampColumnIndex(timestampColIndex);
    }

    /**
     * A null record list counts as zero statements.
     */
    protected static void computeTotalStatements(CyriZo cyriZo) {
        long totalStatements = (cyriZo.getTableViewRecords() != null) ? cyriZo.getTableViewRecords().size() : 0;
        cyriZo.getTableViewLogAnalytics().setTotalStatements(totalStatements);
    }

    /**
     * Finds the first timestamp scanning forward and the last scanning backward, then stores their
     * gap and both times formatted with the metadata format.
     */
    protected static void computeDuration(CyriZo cyriZo) {
        try {
            List<MultiElementLogLine> tableViewRecords = cyriZo.getTableViewRecords();
            if ( tableViewRecords == null )
                return;
            int totalRecords = tableViewRecords.size();
            int maxLines = Math.min(totalRecords, MAX_LINES_TO_FIND_DATE);
            LocalDateTime startTime = null;
            LocalDateTime endTime = null;
            // Stops at the first row with a timestamp; rows without one are skipped.
            for ( int counter=0; counter < maxLines; counter++ ) {
                LocalDateTime ts = tableViewRecords.get(counter).getTimeStamp();
                if ( ts != null ) {
                    startTime = ts;
                    break;
                }
            }
            // counter starts at 1 so the first index read is totalRecords - 1, the last row.
            for ( int counter=1; counter <= maxLines; counter++ ) {
                LocalDateTime ts = tableViewRecords.get(totalRecords - counter).getTimeStamp();
                if ( ts != null ) {
                    endTime = ts;
                    break;
                }
            }
            // Taking the absolute value makes the argument order irrelevant. Example: a first time
            // of 10:00:00 and a last time of 10:05:30 give 330000 ms.
            Duration duration = Duration.between(endTime, startTime);
            long ms = Math.abs(duration.toMillis());
            String durationString = DataFormatter.prettyTime(ms, Boolean.FALSE);
            // The duration is stored before formatting, so if the format pattern is null or
            // invalid, the duration stays set while the start and end strings do not.
            cyriZo.getTableViewLogAnalytics().setDurationInMillis(ms);
            cyriZo.getTableViewLogAnalytics().setDuration(durationString);

            String tsFormat = cyriZo.getMetaData().getTimeStampFormat();
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(tsFormat);
            String startTimeString = startTime.format(formatter);
            cyriZo.getTableViewLogAnalytics().setStartTimestamp(startTimeString);
            String endTimeString = endTime.format(formatter);
            cyriZo.getTableViewLogAnalytics().setEndTimestamp(endTimeString);
        } catch (Exception exception) {
            s_logger.error("Failed to setDurationTimeStamp: " + ExceptionUtil.getDetails(exception));
        }
    }



    /**
     * Does nothing without metadata or with an empty line.
     */
    protected static void highlightLogLine( String rawLogLine, MultiElementLogLine meLogLine, CyriZo cyriZo ) {

        LogMetaData metaData = cyriZo.getMetaData();
        if ( metaData == null )
            return;

        if (meLogLine == null || meLogLine.isEmpty())
            return;


        // Lines with no parsed level fall back to pattern matching on the whole raw text; lines
        // with a level get a level-based highlight and then a check of the message column.
        if ( meLogLine.getLogLevel() == null ) {
            rawLogLineHighlight(rawLogLine, meLogLine, cyriZo);
        } else {
            logLevelHighlight(meLogLine, cyriZo);
            messageHighlight(meLogLine, cyriZo);
        }
    }


    /**
     * Any failure, such as an index past the row's elements, is logged and leaves the line
     * unchanged.
     */
    public static void logLevelHighlight( MultiElementLogLine meLogLine, CyriZo cyriZo ) {
        try {
            int logLevelIndex = cyriZo.getMetaData().getLogLevelColumnIndex();
            if ( logLevelIndex == -1 )
                return;
            LogAnalytics logStats = cyriZo.getTableViewLogAnalytics();
            LogLineElement element = meLogLine.getElements().get(logLevelIndex);
            // Every non-null highlight from the level counts as an error statement, whatever its
            // kind.
            Highlight highlight = LogLevel.isHighlight(meLogLine, element.getContent());
            if ( highlight != null ) {
                meLogLine.setHighlight(highlight);
                logStats.incrementErrorStatements();
            }
        } catch(Exception exception) {
            s_logger.error("Failed in logLevelHighlight: " + ExceptionUtil.getBriefDetails( exception ));
        }
    }

    /**
     * Looks for an error pattern in the message cell alone, with the line's level as context, and
     * highlights that cell rather than the whole line.
     */
    public static void messageHighlight( MultiElementLogLine logLine, CyriZo cyriZo ) {
        try {
            int msgIndex = cyriZo.getMetaData().getMessageColumnIndex();
            if ( msgIndex == -1 )
                return;

            LogLineElement msgElement = logLine.getElements().get(msgIndex);
            // The message cell's additional statements become the stack trace that identifies this
            // variant in the analytics.
            String errorMsg = LogErrorFinder.findErrorPattern( msgElement.getContent(), logLine.getLogLevel() );
            if ( errorMsg != null ) {
                msgElement.setHighlight(Highlight.ERROR);
                addErrorAnalytics( cyriZo.getTableViewLogAnalytics(), errorMsg, msgElement );
            }
        } catch(Exception exception) {
            s_logger.error("Failed in logLevelHighlight: " + ExceptionUtil.getBriefDetails( exception ));
        }
    }
    /**
     * Same as the other messageHighlight overload, but it matches the full raw line while
     * highlighting and attributing to the given element.
     */
    public static void messageHighlight( LogLineElement messageElement, String rawLogLine, MultiElementLogLine logLine ,CyriZo cyriZo) {
        try {
            String errorMsg = LogErrorFinder.findErrorPattern( rawLogLine, logLine.getLogLevel() );
            if ( errorMsg != null ) {
                messageElement.setHighlight(Highlight.ERROR);
                addErrorAnalytics( cyriZo.getTableViewLogAnalytics(), errorMsg, messageElement );
            }
        } catch(Exception exception) {
            s_logger.error("Failed in logLevelHighlight: " + ExceptionUtil.getBriefDetails( exception ));
        }
    }

    /**
     * Used when no level was parsed; it matches the whole raw line and highlights the whole row.
     */
    public static void rawLogLineHighlight( String rawLogLine, MultiElementLogLine meLogLine, CyriZo cyriZo ) {
        try {
            if ( rawLogLine == null )
                return;
            String errorMsg = LogErrorFinder.findErrorPattern( rawLogLine, null );
            if ( errorMsg != null ) {
                meLogLine.setHighlight( Highlight.ERROR );
                int msgIndex = cyriZo.getMetaData().getMessageColumnIndex();
                // Without a message column, the analytics entry gets a null stack trace.
                LogLineElement msgElement = (msgIndex != -1) ? meLogLine.getElements().get(msgIndex) : null;
                addErrorAnalytics(cyriZo.getTableViewLogAnalytics(), errorMsg, msgElement);
            }
        } catch(Exception exception) {
            s_logger.error("Failed in logLevelHighlight: " + ExceptionUtil.getBriefDetails( exception ));
        }
    }


    /**
     * Uses the element's additional statements as the stack trace; a null element counts as having
     * no trace.
     */
    public static void addErrorAnalytics( LogAnalytics logAnalytics, String errorMsg, LogLineElement msgElement ) {
        List<String> stackTrace = (msgElement != null) ? msgElement.getAdditionalStatements() : null;
        addErrorAnalytics( logAnalytics, errorMsg, stackTrace );
    }


    /**
     * Groups occurrences by message, then by stack trace: an equal trace increments that variant's
     * count, while a new trace adds a variant with count 1.
     */
    public static void addErrorAnalytics( LogAnalytics logAnalytics, String errorMsg, List<String> stackTrace ) {
        try {
            Map<String, List<ErrorAnalytics>> logErrorAnalytics = logAnalytics.getTopErrorAnalytics();
            // The message string is the key, so messages that differ in any character are tracked
            // separately.
            List<ErrorAnalytics> errorAnalyticsList = logErrorAnalytics.get(errorMsg);

            if (errorAnalyticsList == null) {
                // Only the first variant of a message is created with the isSeriousError flag;
                // later variants use the two-argument constructor.
                ErrorAnalytics errorAnalytics = new ErrorAnalytics( 1, stackTrace, LogErrorFinder.isSeriousError(errorMsg) );
                List<ErrorAnalytics> newList = new ArrayList<>();
                newList.add(errorAnalytics);
                logErrorAnalytics.put(errorMsg, newList);
            } else {
                for (ErrorAnalytics errorAnalytics : errorAnalyticsList) {
                    // Example: two "NPE" occurrences with traces [at A] and [at A] give one
                    // variant with count 2; a third with [at B] adds a second variant.
                    if (areListsEqual(errorAnalytics.getStacktrace(), stackTrace)) {
                        errorAnalytics.incrementCount();
                        return;
                    }
                }
                ErrorAnalytics errorAnalytics = new ErrorAnalytics(1, stackTrace);
                errorAnalyticsList.add(errorAnalytics);
            }
        } catch ( Exception exception ) {
            s_logger.error("Failed in addErrorAnalytics: " + ExceptionUtil.getDetails( exception ));
        }
    }

    /**
     * Treats two null traces as equal and one null as unequal; otherwise it compares element by
     * element in order.
     */
    public static boolean areListsEqual( List<String> list1, List<String> list2 ) {

        if ( list1 == null && list2 == null )
            return true;

        if (list1 == null || list2 == null)
            return false;

        // Use equals() to compare both lists
        return list1.equals(list2);
    }

    /**
     * Table headers come from delimiter parsing and column names from the JSON parser, so either
     * one reaching MIN_COLUMNS is enough.
     */
    public static boolean isMinColumnsPresent(CyriZo cyriZo) {
        if ( cyriZo.getTableHeaderElements() != null && cyriZo.getTableHeaderElements().length >= CyriZoOrchestrator.MIN_COLUMNS )
            return Boolean.TRUE;
        if ( cyriZo.getColumnNames() != null && cyriZo.getColumnNames().length >= CyriZoOrchestrator.MIN_COLUMNS  )
            return Boolean.TRUE;
        return Boolean.FALSE;
    }
}
