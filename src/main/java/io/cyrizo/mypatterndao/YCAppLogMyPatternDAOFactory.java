/*
 * Chooses one pattern DAO for the database type that DatabaseType.findTeamsDB() reports, and keeps
 * it in a static field so all later callers share it.
 */
package io.cyrizo.mypatterndao;

import com.renvalor.util.DatabaseType;

public class YCAppLogMyPatternDAOFactory {
    public static YCAppLogMyPatternDAO appLogMyPatternDAO = null;

    public static YCAppLogMyPatternDAO getappLogMyPatternDAO() {
        // Once the field is set, the stored instance is returned and the database type is never
        // checked again.
        if (appLogMyPatternDAO != null)
            return appLogMyPatternDAO;
        switch (DatabaseType.findTeamsDB()) {
            case MYSQL:
                appLogMyPatternDAO = new YCAppLogMyPatternDBDAO();
                break;
            case POSTGRES:
                appLogMyPatternDAO = new YCAppLogMyPatternPostGresDAO();
                break;
            case H2:
                appLogMyPatternDAO = new YCAppLogMyPatternH2DAO();
                break;
            // A type with no case leaves the field null, so null is returned and the next call
            // runs the switch again.
            default:
                break;
        }
        return appLogMyPatternDAO;
    }
}
