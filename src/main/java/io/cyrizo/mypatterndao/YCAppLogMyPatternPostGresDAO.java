/*
 * The pattern DAO for PostgreSQL, and the one home of the pattern table's name, its column names
 * and the row mapping that every pattern DAO uses. The SQL of YCAppLogMyPatternDBDAO runs on
 * PostgreSQL as it is, so this class only inherits it; JDBCConnector's db.url names the database.
 */
package io.cyrizo.mypatterndao;

import io.cyrizo.entity.YCAppLogMyPattern;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class YCAppLogMyPatternPostGresDAO extends YCAppLogMyPatternDBDAO {

    public static final String PATTERN_TABLE = "applogmypattern";
    public static final String ORG_ID = "org_id";
    public static final String PATTERN = "pattern";

    /**
     * Reads every row left in the result set into a pattern.
     */
    public static List<YCAppLogMyPattern> mapAll(ResultSet resultSet) throws SQLException {
        List<YCAppLogMyPattern> patterns = new ArrayList<>();
        while (resultSet.next()) {
            Timestamp lastUpdated = resultSet.getTimestamp("last_updated");
            patterns.add(new YCAppLogMyPattern(resultSet.getInt(ORG_ID), resultSet.getString(PATTERN),
                    lastUpdated == null ? null : new Date(lastUpdated.getTime())));
        }
        return patterns;
    }
}
