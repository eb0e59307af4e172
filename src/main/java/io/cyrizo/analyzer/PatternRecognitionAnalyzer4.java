/*
 * Finds the statements of a log that repeat: for the current view it recomputes the duplicate
 * pattern map of that view's analytics, statement to count, for statements that occur more than
 * once. A table statement is its message cell with its additional statements, one per line; a
 * list statement is the line.
 */
package io.cyrizo.analyzer;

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

public class PatternRecognitionAnalyzer4 {

    public static void findPatterns(CyriZo cyriZo) {
        List<String> statements = new ArrayList<>();
        if (cyriZo.getCyriZoView() == CyriZoView.TABLE_VIEW) {
            int msgIndex = cyriZo.getMetaData().getMessageColumnIndex();
            if (msgIndex != -1 && cyriZo.getTableViewRecords() != null) {
                for (MultiElementLogLine line : cyriZo.getTableViewRecords()) {
                    if (msgIndex >= line.getElements().size())
                        continue;
                    LogLineElement msgElement = line.getElements().get(msgIndex);
                    List<String> additional = msgElement.getAdditionalStatements();
                    statements.add(additional == null ? msgElement.getContent()
                            : msgElement.getContent() + "\n" + String.join("\n", additional));
                }
            }
        } else if (cyriZo.getListViewRecords() != null) {
            for (SingleElementLogLine line : cyriZo.getListViewRecords())
                statements.add(line.getContent());
        }

        Map<String, Integer> counts = new HashMap<>();
        for (String statement : statements) {
            if (StringUtil.isValid(statement))
                counts.merge(statement, 1, Integer::sum);
        }
        counts.values().removeIf(count -> count < 2);

        if (cyriZo.getCyriZoView() == CyriZoView.TABLE_VIEW)
            cyriZo.getTableViewLogAnalytics().setDuplicatePattern(counts);
        else
            cyriZo.getTextViewLogAnalytics().setDuplicatePattern(counts);
    }
}
