/*
 * Turns the raw lines of a log into a CyriZo: JSON lines go to the JSON parser, any other log to
 * the layout detection and the delimited parser. A log with at least MIN_COLUMNS columns is shown
 * as a table; any other is parsed line by line into the list view.
 */
package io.cyrizo;

import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.CyriZoView;
import io.cyrizo.entity.DynamicDelimiterElementType;
import io.cyrizo.entity.LogElementType;
import io.cyrizo.entity.LogMetaData;
import io.cyrizo.entity.MultiElementLogLine;
import io.cyrizo.parser.DynamicDelimiterDetector;
import io.cyrizo.parser.DynamicDelimiterParser;
import io.cyrizo.parser.JSONLogParser;
import io.cyrizo.parser.ListViewParser;
import io.cyrizo.parser.TableViewParserHelper;

import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CyriZoOrchestrator {
    private static final Logger s_logger = LogManager.getLogger(CyriZoOrchestrator.class);
    /**
     * The fewest columns a log needs to be shown as a table.
     */
    public static final int MIN_COLUMNS = 3;

    /**
     * The list view gets a CyriZo of its own, so a log shown as a list carries no table records.
     */
    public static CyriZo buildCyriZo(List<String> rawLogLines) {
        long startTime = System.currentTimeMillis();
        CyriZo cyriZo = new CyriZo();
        if (JSONLogParser.isJson(rawLogLines)) {
            new JSONLogParser(cyriZo).parse(rawLogLines);
            // The table servlet names its columns from the header elements, so the roles the JSON
            // parser found are written as headers; every other field is UNKNOWN.
            LogElementType[] headerElements = new LogElementType[cyriZo.getColumnNames().length];
            Arrays.fill(headerElements, LogElementType.UNKNOWN);
            LogMetaData metaData = cyriZo.getMetaData();
            if (metaData.getTimeStampColumnIndex() != -1)
                headerElements[metaData.getTimeStampColumnIndex()] = LogElementType.TIMESTAMP;
            if (metaData.getLogLevelColumnIndex() != -1)
                headerElements[metaData.getLogLevelColumnIndex()] = LogElementType.LOG_LEVEL;
            if (metaData.getClassNameColumnIndex() != -1)
                headerElements[metaData.getClassNameColumnIndex()] = LogElementType.CLASS_NAME;
            if (metaData.getMessageColumnIndex() != -1)
                headerElements[metaData.getMessageColumnIndex()] = LogElementType.MESSAGE;
            cyriZo.setTableHeaderElements(headerElements);
            // The rows are highlighted from their level and message cells, as delimited rows are.
            for (MultiElementLogLine record : cyriZo.getTableViewRecords()) {
                TableViewParserHelper.logLevelHighlight(record, cyriZo);
                TableViewParserHelper.messageHighlight(record, cyriZo);
            }
        } else {
            List<DynamicDelimiterElementType> layout = DynamicDelimiterDetector.detect(rawLogLines);
            // The parser's constructor sets the header elements, so a layout too narrow for a
            // table is known before the records are parsed for nothing.
            DynamicDelimiterParser parser = new DynamicDelimiterParser(layout, cyriZo);
            if (TableViewParserHelper.isMinColumnsPresent(cyriZo))
                parser.parse(rawLogLines);
        }

        if (TableViewParserHelper.isMinColumnsPresent(cyriZo)) {
            cyriZo.setCyriZoView(CyriZoView.TABLE_VIEW);
        } else {
            cyriZo = new CyriZo();
            new ListViewParser(cyriZo).parse(rawLogLines);
            cyriZo.setCyriZoView(CyriZoView.LIST_VIEW);
        }
        s_logger.info("Built " + cyriZo.getCyriZoView() + " in (ms): " + (System.currentTimeMillis() - startTime));
        return cyriZo;
    }
}
