/*
 * The databases the app can keep its data in, and the one chosen by the setting "db.type"
 * (H2, MYSQL or POSTGRES; default H2).
 */
package com.renvalor.util;

public enum DatabaseType
{
    MYSQL, POSTGRES, H2;

    private static final String DB_TYPE = "db.type";

    public static DatabaseType findTeamsDB()
    {
        return valueOf(System.getProperty(DB_TYPE, H2.name()));
    }
}
