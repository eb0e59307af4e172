/*
 * Guards the deletes that clear every row of a table: they may run only when the setting
 * "db.delete.allowed" is true (default false).
 */
package com.renvalor.util;

public class DBDeleteUtil
{
    private static final String DB_DELETE_ALLOWED = "db.delete.allowed";

    public static void canDelete()
    {
        if (!Boolean.getBoolean(DB_DELETE_ALLOWED))
        {
            throw new IllegalStateException("Clearing all rows is not allowed; set " + DB_DELETE_ALLOWED + "=true to allow it");
        }
    }
}
