/*
 * Builds the plain-text view by wrapping every raw line as one element, with a timestamp attached
 * when the delimiter detection finds a timestamp column. As it goes, it marks error lines and the
 * "at " lines right after them, and counts errors into the text-view analytics. A small state
 * machine of previous and current error flags decides when stack-trace lines stay linked to the
 * last error.
 */
package io.cyrizo.parser;

import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;

import io.cyrizo.detective.ErrorDetective;
import io.cyrizo.entity.DynamicDelimiterElementType;
import io.cyrizo.entity.Highlight;
import io.cyrizo.entity.LogAnalytics;
import io.cyrizo.entity.LogElementType;
import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.MultiElementLogLine;
import io.cyrizo.entity.SingleElementLogLine;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ListViewParser implements ILogParser {
    private static final Logger s_logger = LogManager.getLogger(ListViewParser.class);
    private CyriZo cyriZo;
    /**
     * Prefix used to recognise Java stack-frame lines.
     */
    public static final String AT_SPACE = "at ";

    public ListViewParser( CyriZo cyriZo ) {
        this.cyriZo = cyriZo;
    }
    @Override
    public void parse(List<String> rawLog) {
        long startTime = System.currentTimeMillis();
        // Error counts and top-error analytics go to the text-view analytics, not the table-view
        // ones.
        LogAnalytics logStats = cyriZo.getTextViewLogAnalytics();
        // isPrevStatementError carries from one line to the next; isCurrentStatementError is reset
        // at the end of every non-blank line.
        boolean isCurrentStatementError = Boolean.FALSE;
        boolean isPrevStatementError = Boolean.FALSE;

        try {
            List<String> stackTrace = null;
            String errorMsg = null;
            // Delimiters are detected once over the whole log, and that single layout is reused
            // for every line.
            List<DynamicDelimiterElementType> dynamicDelimiters = DynamicDelimiterDetector.detect(rawLog);
            DynamicDelimiterParser ddParser = new DynamicDelimiterParser(dynamicDelimiters, cyriZo);
            boolean isTimeStampDiscovered = DynamicDelimiterDetector.doesContain(dynamicDelimiters, LogElementType.TIMESTAMP);

            for (String rawLogLine : rawLog) {
                try {
                    LocalDateTime dateTime = null;
                    // The multi-element line exists only to pull out a timestamp and is then
                    // thrown away.
                    if (isTimeStampDiscovered) {
                        MultiElementLogLine meLogLine = new MultiElementLogLine();
                        ddParser.parseLogLine(rawLogLine, meLogLine, Boolean.TRUE);
                        dateTime = DynamicDelimiterParser.findAndSetTimeStamp(cyriZo, meLogLine, null);
                    }
                    // Every line is stored, blank ones included, so the text view keeps the file's
                    // line layout.
                    SingleElementLogLine seLogLine = new SingleElementLogLine(rawLogLine, dateTime);
                    cyriZo.addTextViewRecord(seLogLine);
                    // Blank lines skip the flag update at the bottom, so an error followed by a
                    // blank line still treats a later "at " line as part of its trace.
                    if (!StringUtil.isValid(rawLogLine))
                        continue;
                    // Checked before the error test, so a frame line after an error is always
                    // treated as trace, even if it contains error words. Such lines get the
                    // icon-less highlight and are not counted as new errors.
                    if (isPrevStatementError && isStackTrace(seLogLine.getContent())) {
                        seLogLine.setHighlight(Highlight.ERROR_WITHOUT_ICON);
                        isCurrentStatementError = Boolean.TRUE;
                        if (stackTrace != null)
                            stackTrace.add(seLogLine.getContent());
                    } else if (ErrorDetective.containsError(rawLogLine)) {
                        isCurrentStatementError = Boolean.TRUE;
                        seLogLine.setHighlight(Highlight.ERROR);
                        logStats.incrementErrorStatements();

                        // The trace list is created only when an error pattern is recognised, and
                        // it is handed to the analytics at once; frame lines that follow are
                        // appended to this list.
                        errorMsg = LogErrorFinder.findErrorPattern(rawLogLine, null);
                        if (errorMsg != null) {
                            stackTrace = new ArrayList<>();
                            TableViewParserHelper.addErrorAnalytics(cyriZo.getTextViewLogAnalytics(), errorMsg, stackTrace);
                        }
                    }
                    // The first non-error line after an error ends the trace, so later "at " lines
                    // no longer attach to it.
                    if (!isCurrentStatementError && isPrevStatementError) {
                        stackTrace = null;
                        errorMsg = null;
                    }
                    // Example: lines "ERROR x", "at A", "info" give prev flags true, true, false.
                    isPrevStatementError = (isCurrentStatementError) ? Boolean.TRUE : Boolean.FALSE;
                    isCurrentStatementError = Boolean.FALSE;
                } catch (Exception exception) {
                    s_logger.error("Failed to parse line: " + ExceptionUtil.getDetails(exception));
                    isCurrentStatementError = Boolean.FALSE;
                }
            }
        } catch (Exception exception) {
            s_logger.error("Failed to parse: " + ExceptionUtil.getDetails(exception));
        } finally {
            // The count is taken in finally, so it is recorded even when parsing stops early.
            long totalStatements = (cyriZo.getListViewRecords() != null) ? cyriZo.getListViewRecords().size() : 0;
            logStats.setTotalStatements(totalStatements);
            s_logger.info("TextViewParser took (ms): " + (System.currentTimeMillis()-startTime));
        }
    }



    /**
     * Example: "    at com.Foo.bar(Foo.java:10)" trims to text starting with "at " and returns
     * true; "attempt" does not, because the space is required.
     */
    public static boolean isStackTrace(String content) {
        if ( content.trim().startsWith(AT_SPACE) ) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }


    @Override
    public LocalDateTime getTimeStamp(String logLine) {
        return null;
    }
}
