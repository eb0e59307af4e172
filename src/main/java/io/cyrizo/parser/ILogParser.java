/*
 * A parser that turns raw log lines into the records of a CyriZo.
 */
package io.cyrizo.parser;

import java.time.LocalDateTime;
import java.util.List;

public interface ILogParser {

    void parse(List<String> rawLogLines);

    /**
     * The time written in one raw line, or null when the parser finds none.
     */
    LocalDateTime getTimeStamp(String logLine);
}
