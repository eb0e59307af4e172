/*
 * Stores and reads per-org log patterns over connections from JDBCConnector; the factory picks
 * this class for MySQL. Each method opens its own connection and prepared statement, closes both
 * on exit, and turns any failure into a logged IllegalStateException. Table and column names, and
 * the row mapping used by selectAll, come from YCAppLogMyPatternPostGresDAO, so every back end
 * shares one schema definition.
 */
package io.cyrizo.mypatterndao;

import com.renvalor.framework.connector.JDBCConnector;
import com.renvalor.util.DBDeleteUtil;
import com.renvalor.util.ExceptionUtil;

import io.cyrizo.entity.YCAppLogMyPattern;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class YCAppLogMyPatternDBDAO implements YCAppLogMyPatternDAO {

    private static final Logger s_logger = LogManager.getLogger(YCAppLogMyPatternDBDAO.class);
    /**
     * The last_updated column is filled by the database's now() at insert time, so callers pass
     * only the org id and the pattern.
     */
    private static String INSERT_MY_PATTERN_DATA_SQL = "INSERT INTO "+YCAppLogMyPatternPostGresDAO.PATTERN_TABLE+" ("+YCAppLogMyPatternPostGresDAO.ORG_ID+", "+YCAppLogMyPatternPostGresDAO.PATTERN+", last_updated) VALUES (?, ?, now())";
    @Override
    public int insert(int orgid, String pattern) {
        // A negative org id is rejected before any connection is opened; update and delete have no
        // such check.
        if (orgid< 0) {
            throw new IllegalStateException("Org Id can not be less than 0");
        }

        try (Connection cxn = JDBCConnector.getConnection()) {
            try (PreparedStatement statement = cxn.prepareStatement(INSERT_MY_PATTERN_DATA_SQL)) {
                statement.setInt(1, orgid);
                statement.setString(2, pattern);
                // Returns the row count reported by the driver, which is 1 for a single-row
                // insert.
                return statement.executeUpdate();
            }
        } catch (Exception e) {
            // Any failure, from getting the connection through execution, ends here; the cause's
            // details go only to the log, and the caller gets a generic message.
            s_logger.error("Failed to insert "+YCAppLogMyPatternPostGresDAO.PATTERN_TABLE+" data. : " + orgid + ", because of: " + ExceptionUtil.getDetails(e));
            throw new IllegalStateException("Sorry, couldn't insert the "+YCAppLogMyPatternPostGresDAO.PATTERN_TABLE+" data");
        }
    }
    /**
     * Every row matching both the org and the old pattern is rewritten, so duplicate patterns
     * within one org all change together.
     */
    private static String UPDATE_APP_PATTERN_SQL = "UPDATE " + YCAppLogMyPatternPostGresDAO.PATTERN_TABLE + " SET "+YCAppLogMyPatternPostGresDAO.PATTERN+" = ? WHERE "+YCAppLogMyPatternPostGresDAO.ORG_ID+" = ? AND "+YCAppLogMyPatternPostGresDAO.PATTERN+" = ?";

    @Override
    public int update(int orgid, String updatedPattern, String oldPattern) {
        try (Connection cxn = JDBCConnector.getConnection()) {
            try (PreparedStatement statement = cxn.prepareStatement(UPDATE_APP_PATTERN_SQL)) {
                // The bind order follows the SQL, not the parameter list: update(5, "b", "a") sets
                // pattern "b" on org 5's rows whose pattern is "a", and returns 0 if none exist.
                statement.setString(1, updatedPattern);
                statement.setInt(2, orgid);
                statement.setString(3, oldPattern);
                return statement.executeUpdate();
            }
        } catch (Exception e) {
            s_logger.error("Failed to Updated "+YCAppLogMyPatternPostGresDAO.PATTERN_TABLE+" data. : " + orgid + ", because of: " + ExceptionUtil.getDetails(e));
            throw new IllegalStateException("Sorry, couldn't update the "+YCAppLogMyPatternPostGresDAO.PATTERN_TABLE+" data");
        }
    }

    /**
     * This string is public and static, unlike the other SQL strings here.
     */
    public static String DELETE_APP_PATTERN = "delete from "+YCAppLogMyPatternPostGresDAO.PATTERN_TABLE+" where "+YCAppLogMyPatternPostGresDAO.ORG_ID+" = ? and "+YCAppLogMyPatternPostGresDAO.PATTERN+" = ?";

    @Override
    public int delete(int orgid, String pattern) {
        try (Connection cxn = JDBCConnector.getConnection()) {
            try (PreparedStatement statement = cxn.prepareStatement(DELETE_APP_PATTERN)) {

                statement.setInt(1, orgid);
                statement.setString(2, pattern);
                // Returns how many rows matched both the org and the pattern, so 0 means nothing
                // was removed.
                return statement.executeUpdate();
            }
        } catch (Exception e) {
            s_logger.error("Failed to delete "+YCAppLogMyPatternPostGresDAO.PATTERN_TABLE+" data. : " + orgid + ", because of: " + ExceptionUtil.getDetails(e));
            throw new IllegalStateException("Sorry, couldn't delete the "+YCAppLogMyPatternPostGresDAO.PATTERN_TABLE+" data");
        }
    }


    /**
     * No WHERE clause: this clears the rows of every org, not of one.
     */
    private static String DROP_APPLOG_MYPATTERN_DATA_SQL = "delete from "+YCAppLogMyPatternPostGresDAO.PATTERN_TABLE+"";

    @Override
    public void delete() {
        // DBDeleteUtil.canDelete() runs before any connection is opened, so whatever it checks
        // happens before the table is touched.
        DBDeleteUtil.canDelete();
        try (Connection ctx = JDBCConnector.getConnection()) {
            try (PreparedStatement statement = ctx.prepareStatement(DROP_APPLOG_MYPATTERN_DATA_SQL)) {
                statement.execute();
            }
        } catch (Exception e) {
            s_logger.error("Failed to delete applogmypattern data");
            throw new IllegalStateException("Sorry, couldn't delete the "+YCAppLogMyPatternPostGresDAO.PATTERN_TABLE+" data");
        }
    }
    private static String SELECT_ALL_MY_PATTERN_SQL = "SELECT * from "+YCAppLogMyPatternPostGresDAO.PATTERN_TABLE+" WHERE "+YCAppLogMyPatternPostGresDAO.ORG_ID+" = ?";
    @Override
    public List<YCAppLogMyPattern> selectAll(int orgid) {
        try (Connection ctx = JDBCConnector.getConnection()) {
            try (PreparedStatement statement = ctx.prepareStatement(SELECT_ALL_MY_PATTERN_SQL)) {
                statement.setInt(1, orgid);
                // The result set is closed together with the statement when the inner try block
                // ends.
                ResultSet resultSet = statement.executeQuery();
                // mapAll must read every row here, because the statement and connection close as
                // soon as this block returns.
                return YCAppLogMyPatternPostGresDAO.mapAll(resultSet);
            }
        } catch (Exception e) {
            s_logger.error("Failed to select all "+YCAppLogMyPatternPostGresDAO.PATTERN+" records " + ExceptionUtil.getDetails(e));
            throw new IllegalStateException("Sorry, couldn't retrieve all "+YCAppLogMyPatternPostGresDAO.PATTERN_TABLE+" log data.");
        }
    }
}
