/*
 * Chooses the X-axis date pattern of a chart from the hours its log spans: times for short spans,
 * dates for long ones.
 */
package com.renvalor.ycrash.report;

public class M3LandingPageHTMLBuilder
{
    public static String getDateFormat(String hours)
    {
        long span = Long.parseLong(hours.trim());
        if (span < 1)
        {
            return "HH:mm:ss";
        }
        if (span < 24)
        {
            return "HH:mm";
        }
        if (span < 24 * 7)
        {
            return "MMM dd HH:mm";
        }
        return "MMM dd";
    }
}
