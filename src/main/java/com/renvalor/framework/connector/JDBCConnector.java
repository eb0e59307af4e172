/*
 * Opens a new JDBC connection to the MySQL/MariaDB or PostgreSQL database named by the settings
 * "db.url" (default jdbc:mariadb://localhost:3306/applog), "db.user" (default applog) and
 * "db.password" (default applog). The caller closes the connection.
 */
package com.renvalor.framework.connector;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class JDBCConnector
{
    private static final String DB_URL = "db.url";
    private static final String DB_USER = "db.user";
    private static final String DB_PASSWORD = "db.password";

    public static Connection getConnection() throws SQLException
    {
        return DriverManager.getConnection(System.getProperty(DB_URL, "jdbc:mariadb://localhost:3306/applog"),
                System.getProperty(DB_USER, "applog"), System.getProperty(DB_PASSWORD, "applog"));
    }
}
