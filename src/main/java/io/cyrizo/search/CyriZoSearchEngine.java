/*
 * Searches a parsed log: gives a new CyriZo with the same headers, metadata and view that holds
 * only the records of that view that match the search text and pass every column's filters.
 */
package io.cyrizo.search;

import com.renvalor.util.StringUtil;

import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.CyriZoView;
import io.cyrizo.entity.LogLineElement;
import io.cyrizo.entity.MultiElementLogLine;
import io.cyrizo.entity.SingleElementLogLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class CyriZoSearchEngine {

    /**
     * For the list view the filters are not applied; only the search text is matched against each
     * line's content.
     */
    public static CyriZo search(CyriZo cyriZo, String text, MatchCriteria criteria, List<ColumnFilter> filters, CyriZoView view) {
        CyriZo result = new CyriZo();
        result.setTableHeaderElements(cyriZo.getTableHeaderElements());
        result.setColumnNames(cyriZo.getColumnNames());
        result.setMetaData(cyriZo.getMetaData());
        result.setCyriZoView(view);

        Predicate<String> matcher = matcher(text, criteria);
        if (view == CyriZoView.TABLE_VIEW) {
            // With no table records the result still carries the headers, column names, metadata
            // and view, just no records.
            if (cyriZo.getTableViewRecords() == null)
                return result;
            // Groups the selected values by column: values of one column are alternatives, while
            // every column must pass. Example: filters (1,"ERROR"), (1,"WARN"), (2,"main") give
            // {1:[ERROR,WARN], 2:[main]}, so a row passes when cell 1 is ERROR or WARN and cell 2
            // is main.
            Map<Integer, List<String>> valuesByColumn = new HashMap<>();
            for (ColumnFilter filter : filters)
                valuesByColumn.computeIfAbsent(filter.getColumnIndex(), col -> new ArrayList<>()).add(filter.getValue());
            for (MultiElementLogLine line : cyriZo.getTableViewRecords()) {
                // Filters are tested first, and the && skips the text match for rows that already
                // fail them.
                if (passesFilters(line, valuesByColumn) && matchesAnyCell(line, matcher))
                    result.addTableViewRecord(line);
            }
        } else if (cyriZo.getListViewRecords() != null) {
            for (SingleElementLogLine line : cyriZo.getListViewRecords()) {
                if (matcher.test(line.getContent()))
                    result.addTextViewRecord(line);
            }
        }
        return result;
    }

    /**
     * A blank text matches every statement.
     */
    private static Predicate<String> matcher(String text, MatchCriteria criteria) {
        // Blank text yields a predicate that accepts anything, null content included.
        if (!StringUtil.isValid(text))
            return content -> true;
        switch (criteria) {
            case CASE_SENSITIVE:
                return content -> content != null && content.contains(text);
            case REGEX:
                // Compiled once per search and reused for every statement; text that is not a
                // valid regex throws PatternSyntaxException out of search.
                Pattern regex = Pattern.compile(text, Pattern.CASE_INSENSITIVE);
                return content -> content != null && regex.matcher(content).find();
            case REGEX_CASE_SENSITIVE:
                Pattern caseSensitiveRegex = Pattern.compile(text);
                return content -> content != null && caseSensitiveRegex.matcher(content).find();
            // Any other criteria falls to a case-insensitive substring match, with the search text
            // lowered once here rather than per statement.
            default:
                String lowerText = text.toLowerCase();
                return content -> content != null && content.toLowerCase().contains(lowerText);
        }
    }

    /**
     * A record matches when any cell or any of a cell's additional statements matches, so a hit
     * inside a stack trace selects its whole record.
     */
    private static boolean matchesAnyCell(MultiElementLogLine line, Predicate<String> matcher) {
        for (LogLineElement element : line.getElements()) {
            if (matcher.test(element.getContent()))
                return true;
            if (element.getAdditionalStatements() != null && element.getAdditionalStatements().stream().anyMatch(matcher))
                return true;
        }
        return false;
    }

    /**
     * Blank cells compare as "-", the placeholder the table shows and the column panes count.
     */
    private static boolean passesFilters(MultiElementLogLine line, Map<Integer, List<String>> valuesByColumn) {
        for (Map.Entry<Integer, List<String>> column : valuesByColumn.entrySet()) {
            int col = column.getKey();
            // A filtered column beyond this row's cells counts as blank, so only a "-" selection
            // lets the row through.
            String cell = col < line.getElements().size() ? line.getElements().get(col).getContent() : null;
            if (!StringUtil.isValid(cell))
                cell = "-";
            // Equality is exact and case-sensitive against the selected values.
            if (!column.getValue().contains(cell))
                return false;
        }
        // With no filters the loop never runs and every row passes.
        return true;
    }
}
