/*
 * Turns JSON log lines into table rows whose columns are every text field name found anywhere in
 * the input, and then records which columns hold the timestamp, log level, class name and message.
 * Parsing takes two passes: each line is flattened into a field map while the set of field names
 * grows in first-seen order, and then every map is laid out against that full name list so all
 * rows have the same width. The rows go to the shared CyriZo before the column names and
 * metadata are written, because the index detection reads those stored rows back.
 */
package io.cyrizo.parser;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.FileUtil;

import io.cyrizo.detective.ClassNameDetective;
import io.cyrizo.detective.LogLevelDetective;
import io.cyrizo.detective.TimestampDetective;
import io.cyrizo.entity.LogLineElement;
import io.cyrizo.entity.LogMetaData;
import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.MultiElementLogLine;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JSONLogParser implements ILogParser {
    private static final Logger s_logger = LogManager.getLogger(JSONLogParser.class);
    private CyriZo cyriZo = null;
    /**
     * Caps both the sniffing in isJson and the rows sampled for column detection at the first 20
     * lines.
     */
    public static final int MAX_LINES_TO_PARSE = 20;

    /**
     * Returns true as soon as one of the first 20 lines starting with "{" parses into a node.
     * Lines are not trimmed here, so a line with leading spaces is skipped. Any parse exception
     * ends the whole scan with false, even if a later line would have parsed.
     */
    public static boolean isJson(List<String> rawLogLines) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            // An empty list gives zero iterations and so false.
            int linesToScan = Math.min(rawLogLines.size(), MAX_LINES_TO_PARSE);
            for ( int counter=0; counter<linesToScan; counter++ ) {
                String line = rawLogLines.get(counter);
                if (line.startsWith("{")) {
                    JsonNode node = mapper.readTree(line);
                    if (node != null)
                        return Boolean.TRUE;

                }
            }
        } catch(Exception ignored) {
        }
        return Boolean.FALSE;
    }

    public JSONLogParser(CyriZo cyriZo) {
        this.cyriZo = cyriZo;
    }

    @Override
    public void parse(List<String> rawLogLines) {
        ObjectMapper mapper = new ObjectMapper();

        // First: collect all unique field names
        LinkedHashSet<String> allFieldNamesSet = new LinkedHashSet<>();
        // Holds one flattened map per accepted line; rows can only be built after every line is
        // seen, because a later line may add a new column.
        List<Map<String, String>> rawParsedData = new ArrayList<>();

        for (String line : rawLogLines) {
            // The trimmed text is what gets parsed, so indented JSON lines are accepted here.
            String trimmed = line.trim();
            if (!trimmed.startsWith("{")) {
                s_logger.error("Skipping non-JSON line: " + line);
                continue;
            }

            try {
                // A line that fails to parse is logged and dropped, so the row count can be
                // lower than the input line count.
                JsonNode node = mapper.readTree(trimmed);
                Map<String, String> fieldMap = new HashMap<>();
                // allFieldNamesSet is shared across all lines, and its insertion order becomes the
                // column order.
                collectFields(node, fieldMap, allFieldNamesSet);
                rawParsedData.add(fieldMap);
            } catch (Exception e) {
                s_logger.error("Skipping malformed JSON line: " + e.getMessage());
            }
        }


        // Convert field name set to list
        List<String> allFieldNames = new ArrayList<>(allFieldNamesSet);

        // Now build LogLines using dynamic column set
        for (Map<String, String> fieldMap : rawParsedData) {
            MultiElementLogLine logLine = new MultiElementLogLine();
            List<LogLineElement> elements = new ArrayList<>();
            for (String field : allFieldNames) {
                // Example: {"a":"x"} and {"b":"y","a":"z"} give columns [a, b] and rows [x, ""]
                // and [z, y]; a field missing from a line becomes an empty cell.
                String value = fieldMap.getOrDefault(field, ""); // default to empty string
                elements.add(new LogLineElement(value));
            }
            logLine.setElements(elements);

            // Add to cyriZo
            cyriZo.addTableViewRecord(logLine);
        }


        // Runs after all rows are stored, because figureOutColumnIndexes reads them back from
        // cyriZo.
        buildMetaData(allFieldNames);
    }

    private void buildMetaData(List<String> allFieldNames) {
        String[] columns = allFieldNames.toArray(new String[0]);
        cyriZo.setColumnNames(columns);
        figureOutColumnIndexes();
    }
    /**
     * Samples up to 20 stored rows and gives each role to the first column whose content a
     * detective recognises; -1 means no column was found.
     */
    private void figureOutColumnIndexes() {
        int timeStampIndex = -1;
        int logLevelIndex = -1;
        int classNameIndex = -1;
        int msgIndex = -1;
        String timeStampFormat = null;

        try {
            List<MultiElementLogLine> logLines = cyriZo.getTableViewRecords();
            // With no rows nothing is sampled, and every index stays -1.
            int maxCount = Math.min(logLines.size(), MAX_LINES_TO_PARSE);
            for ( int counter=0; counter<maxCount; counter++ ) {
                MultiElementLogLine logLine = logLines.get(counter);
                List<LogLineElement> logLineElements = logLine.getElements();
                int elementIndex=-1;
                for( LogLineElement logLineElement : logLineElements ) {
                    ++elementIndex;
                    String elementContent = logLineElement.getContent();
                    // Timestamp detection comes first for each cell, and a hit skips the level and
                    // class checks for that cell, so one column takes only one role per cell.
                    // timeStampFormat is overwritten on every miss until a hit, and a hit ends the
                    // search.
                    if ( timeStampIndex == -1 ) {
                        timeStampFormat = TimestampDetective.doDetect(elementContent);
                        if (timeStampFormat != null) {
                            timeStampIndex = elementIndex;
                            continue;
                        }
                    }
                    // Tried only while no level column is known; a match takes the column and
                    // skips the class-name check.
                    if ( logLevelIndex == -1 && LogLevelDetective.doDetect(elementContent) != null) {
                        logLevelIndex = elementIndex;
                        continue;
                    }

                    // Tried last, and only on cells not just claimed as timestamp or level.
                    if ( classNameIndex == -1 && ClassNameDetective.doDetect(elementContent) ) {
                        classNameIndex = elementIndex;
                    }
                }

                //Assume last element is Message
                if ( msgIndex == -1 ) {
                    // Taken from the first sampled row only; all rows share the same width, so any
                    // row would give the same value.
                    msgIndex = logLineElements.size() -1;
                }

            }
        } catch (Exception exception) {
            s_logger.error("Failed in figureOutTimeStampIndex() " + ExceptionUtil.getDetails(exception));
        } finally {
            // Runs even after an exception, so indexes found before the failure are still stored
            // and the rest stay -1.
            LogMetaData logMetaData = cyriZo.getMetaData();
            logMetaData.setClassNameColumnIndex(classNameIndex);
            logMetaData.setLogLevelColumnIndex(logLevelIndex);
            logMetaData.setTimeStampColumnIndex(timeStampIndex);
            logMetaData.setTimeStampFormat(timeStampFormat);
            logMetaData.setMessageColumnIndex(msgIndex);
        }
    }

    // Recursive method to collect all field values under the root
    private void collectFields(JsonNode node, Map<String, String> fieldMap, Set<String> fieldNameSet) {
        // Recursively collect fields from nested elements
        if (node.isObject()) {
            // Fields are walked in document order, and nested keys are flattened by their leaf
            // name alone, so {"a":{"b":"x"}} yields column b. A key that repeats at any depth
            // overwrites the earlier value.
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> entry = fields.next();
                String key = entry.getKey();
                JsonNode value = entry.getValue();
                // Only string values become cells; numbers, booleans and nulls fall through to the
                // recursive call, which ignores them because they are neither objects nor arrays.
                if (value.isTextual()) {
                    fieldMap.put(key, value.asText());
                    fieldNameSet.add(key);
                } else {
                    // Recursion depth follows the JSON nesting depth.
                    collectFields(value, fieldMap, fieldNameSet); // recurse for nested
                }
            }
        } else if (node.isArray()) {
            // Array elements are flattened into the same map, so text keys inside later elements
            // overwrite earlier ones.
            for (JsonNode item : node) {
                collectFields(item, fieldMap, fieldNameSet);
            }
        }
    }

    /**
     * Always returns null; this parser reads no timestamp from a raw line.
     */
    @Override
    public LocalDateTime getTimeStamp(String logLine) {
        return null;
    }

    /**
     * Reads a log file into a fresh CyriZo and parses it; nothing is printed or returned.
     */
    public static void main( String[] args ) {
        List<String> rawLog = FileUtil.readFileContents("C:\\workspace-tmp\\t-logs\\logs\\usage-stats-json.log");

        JSONLogParser parser = new JSONLogParser(new CyriZo());
        parser.parse(rawLog);
    }
}
