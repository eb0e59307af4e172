/*
 * String checks shared by the app.
 */
package com.renvalor.util;

public class StringUtil
{
    /**
     * True for text that is not null and not blank.
     */
    public static boolean isValid(String s)
    {
        return s != null && !s.trim().isEmpty();
    }
}
