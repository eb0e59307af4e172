/*
 * Shortens log text to a chart label.
 */
package io.cyrizo.ui;

public class LSTimeGapGraphServlet {
    public static final int MAX_LABEL_LENGTH = 50;

    /**
     * Text longer than 50 characters is cut to its first 50 characters and "...".
     */
    public static String truncateLogText(String logText) {
        if (logText == null || logText.length() <= MAX_LABEL_LENGTH)
            return logText;
        return logText.substring(0, MAX_LABEL_LENGTH) + "...";
    }
}
