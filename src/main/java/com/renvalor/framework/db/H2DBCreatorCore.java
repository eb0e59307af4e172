/*
 * Opens connections to the app's H2 database, named by the setting "h2.url" (default a file
 * database in the user's home, jdbc:h2:~/.applog/applogmypattern). On its first connection to a
 * database it runs the schema file applogmypattern.sql from the classpath, which creates the
 * pattern table if it is missing.
 */
package com.renvalor.framework.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class H2DBCreatorCore
{
    private static final Logger s_logger = LogManager.getLogger(H2DBCreatorCore.class);
    private static final String H2_URL = "h2.url";
    private static final String DEFAULT_URL = "jdbc:h2:~/.applog/applogmypattern";
    private static final String SCHEMA_FILE = "applogmypattern.sql";
    private static final H2DBCreatorCore INSTANCE = new H2DBCreatorCore();

    private String createdUrl = null;

    protected H2DBCreatorCore()
    {
    }

    public static H2DBCreatorCore getInstance()
    {
        return INSTANCE;
    }

    /**
     * A new connection, which the caller closes.
     */
    public synchronized Connection getConnection() throws SQLException
    {
        String url = System.getProperty(H2_URL, DEFAULT_URL);
        Connection connection = DriverManager.getConnection(url);
        if (!url.equals(createdUrl))
        {
            try (Statement statement = connection.createStatement())
            {
                statement.execute("RUNSCRIPT FROM 'classpath:/" + SCHEMA_FILE + "'");
            }
            createdUrl = url;
            s_logger.info("Ran " + SCHEMA_FILE + " on " + url);
        }
        return connection;
    }
}
