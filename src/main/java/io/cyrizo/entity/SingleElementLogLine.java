/*
 * One line of the list view: the raw text, its time when one was found, and its highlight.
 */
package io.cyrizo.entity;

import java.time.LocalDateTime;

public class SingleElementLogLine {
    private final String content;
    private final LocalDateTime timeStamp;
    private Highlight highlight;

    public SingleElementLogLine(String content, LocalDateTime timeStamp) {
        this.content = content;
        this.timeStamp = timeStamp;
    }

    public String getContent() {
        return content;
    }

    public LocalDateTime getTimeStamp() {
        return timeStamp;
    }

    public Highlight getHighlight() {
        return highlight;
    }

    public void setHighlight(Highlight highlight) {
        this.highlight = highlight;
    }
}
