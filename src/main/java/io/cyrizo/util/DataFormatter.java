/*
 * Writes a duration in milliseconds as readable text such as "1 hr 5 min 30 sec".
 */
package io.cyrizo.util;

public class DataFormatter {

    /**
     * Parts that are zero are left out, and a duration with none left is "0 sec". With
     * showMillis the milliseconds are added as "N ms"; without, they are dropped.
     */
    public static String prettyTime(long ms, boolean showMillis) {
        long hours = ms / 3_600_000;
        long minutes = (ms / 60_000) % 60;
        long seconds = (ms / 1000) % 60;
        long millis = ms % 1000;
        StringBuilder text = new StringBuilder();
        if (hours > 0)
            text.append(hours).append(" hr ");
        if (minutes > 0)
            text.append(minutes).append(" min ");
        if (seconds > 0)
            text.append(seconds).append(" sec ");
        if (showMillis && millis > 0)
            text.append(millis).append(" ms");
        if (text.length() == 0)
            return "0 sec";
        return text.toString().trim();
    }
}
