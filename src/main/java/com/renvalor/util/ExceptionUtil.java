/*
 * Turns an exception into text for the log: the full stack trace, or just its class and message.
 */
package com.renvalor.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil
{
    public static String getDetails(Throwable t)
    {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String getBriefDetails(Throwable t)
    {
        return t.getClass().getName() + ": " + t.getMessage();
    }
}
