/*
 * The H2 database of the pattern DAO: the same database as H2DBCreatorCore, which opens the
 * connections and creates the pattern table on first use.
 */
package com.renvalor.framework.connector;

import com.renvalor.framework.db.H2DBCreatorCore;

public class H2DBCreator extends H2DBCreatorCore
{
    private static final H2DBCreator INSTANCE = new H2DBCreator();

    private H2DBCreator()
    {
    }

    public static H2DBCreator getInstance()
    {
        return INSTANCE;
    }
}
