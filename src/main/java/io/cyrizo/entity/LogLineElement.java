/*
 * One cell of a table log line. A multi-line message keeps its first line as the content and the
 * lines after it (a stack trace, say) as additional statements.
 */
package io.cyrizo.entity;

import java.util.ArrayList;
import java.util.List;

public class LogLineElement {
    private String content;
    private Highlight highlight;
    private List<String> additionalStatements;

    public LogLineElement(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public Highlight getHighlight() {
        return highlight;
    }

    public void setHighlight(Highlight highlight) {
        this.highlight = highlight;
    }

    /**
     * Null until the first additional statement is added.
     */
    public List<String> getAdditionalStatements() {
        return additionalStatements;
    }

    public void addAdditionalStatement(String statement) {
        if (additionalStatements == null)
            additionalStatements = new ArrayList<>();
        additionalStatements.add(statement);
    }
}
