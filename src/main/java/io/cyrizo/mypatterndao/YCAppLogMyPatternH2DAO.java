/*
 * Stores and reads per-org log patterns in H2, giving the same SQL, bind order and return values
 * as the JDBCConnector version. Most methods take a connection from H2DBCreator, but the clear-all
 * delete takes one from H2DBCreatorCore. Each call opens and closes its own connection and
 * statement, and wraps every failure in an IllegalStateException after logging it. Table and
 * column names, and the row mapping, come from YCAppLogMyPatternPostGresDAO.
 */
package io.cyrizo.mypatterndao;

import com.renvalor.framework.connector.H2DBCreator;
import com.renvalor.framework.db.H2DBCreatorCore;
import com.renvalor.util.DBDeleteUtil;
import com.renvalor.util.ExceptionUtil;

import io.cyrizo.entity.YCAppLogMyPattern;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class YCAppLogMyPatternH2DAO implements YCAppLogMyPatternDAO {

    private static final Logger s_logger = LogManager.getLogger(YCAppLogMyPatternH2DAO.class);
    /**
     * The database's now() fills last_updated, so only the org id and the pattern are bound.
     */
    private static String INSERT_MY_PATTERN_DATA_SQL = "INSERT INTO "+YCAppLogMyPatternPostGresDAO.PATTERN_TABLE+" ("+YCAppLogMyPatternPostGresDAO.ORG_ID+", "+YCAppLogMyPatternPostGresDAO.PATTERN+", last_updated) VALUES (?, ?, now())";
    @Override
    public int insert(int orgid, String pattern) {
        // Negative org ids fail here, before H2 is contacted; no other method checks the org id.
        if (orgid< 0) {
            throw new IllegalStateException("Org Id can not be less than 0");
        }

        try (Connection cxn = H2DBCreator.getInstance().getConnection()) {
            try (PreparedStatement statement = cxn.prepareStatement(INSERT_MY_PATTERN_DATA_SQL)) {
                statement.setInt(1, orgid);
                statement.setString(2, pattern);
                // Returns the affected row count from the driver.
                return statement.executeUpdate();
            }
        } catch (Exception e) {
            // Connection, preparation and execution errors all reach this handler; the details are
            // logged and the thrown exception carries only a fixed message.
            s_logger.error("Failed to insert "+YCAppLogMyPatternPostGresDAO.PATTERN_TABLE+" data. : " + orgid + ", because of: " + ExceptionUtil.getDetails(e));
            throw new IllegalStateException("Sorry, couldn't insert the "+YCAppLogMyPatternPostGresDAO.PATTERN_TABLE+" data");
        }
    }
    /**
     * All rows of the org whose pattern equals the old value are rewritten, including duplicates.
     */
    private static String UPDATE_APP_PATTERN_SQL = "UPDATE " + YCAppLogMyPatternPostGresDAO.PATTERN_TABLE + " SET "+YCAppLogMyPatternPostGresDAO.PATTERN+" = ? WHERE "+YCAppLogMyPatternPostGresDAO.ORG_ID+" = ? AND "+YCAppLogMyPatternPostGresDAO.PATTERN+" = ?";

    @Override
    public int update(int orgid, String updatedPattern, String oldPattern) {
        try (Connection cxn = H2DBCreator.getInstance().getConnection()) {
            try (PreparedStatement statement = cxn.prepareStatement(UPDATE_APP_PATTERN_SQL)) {
                // The new pattern binds first and the old pattern last: update(7, "x", "y") turns
                // org 7's "y" rows into "x", returning 0 if there are none.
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
     * Public and static, unlike the private SQL strings around it.
     */
    public static String DELETE_APP_PATTERN = "delete from "+YCAppLogMyPatternPostGresDAO.PATTERN_TABLE+" where "+YCAppLogMyPatternPostGresDAO.ORG_ID+" = ? and "+YCAppLogMyPatternPostGresDAO.PATTERN+" = ?";

    @Override
    public int delete(int orgid, String pattern) {
        try (Connection cxn = H2DBCreator.getInstance().getConnection()) {
            try (PreparedStatement statement = cxn.prepareStatement(DELETE_APP_PATTERN)) {

                statement.setInt(1, orgid);
                statement.setString(2, pattern);
                // Returns 0 when no row has this org and pattern, so callers can tell a miss from
                // a removal.
                return statement.executeUpdate();
            }
        } catch (Exception e) {
            s_logger.error("Failed to delete "+YCAppLogMyPatternPostGresDAO.PATTERN_TABLE+" data. : " + orgid + ", because of: " + ExceptionUtil.getDetails(e));
            throw new IllegalStateException("Sorry, couldn't delete the "+YCAppLogMyPatternPostGresDAO.PATTERN_TABLE+" data");
        }
    }


    /**
     * Without a WHERE clause, this empties the table for every org.
     */
    private static String DROP_APPLOG_MYPATTERN_DATA_SQL = "delete from "+YCAppLogMyPatternPostGresDAO.PATTERN_TABLE+"";

    @Override
    public void delete() {
        // The canDelete guard runs before any connection is taken.
        DBDeleteUtil.canDelete();
        // The bulk delete gets its connection from H2DBCreatorCore, while every other method here
        // uses H2DBCreator.
        try (Connection ctx = H2DBCreatorCore.getInstance().getConnection()) {
            try (PreparedStatement statement = ctx.prepareStatement(DROP_APPLOG_MYPATTERN_DATA_SQL)) {
                statement.execute();
            }
        } catch (Exception e) {
            s_logger.error("Failed to delete applogmypattern data");
            // Unlike the other handlers, this one builds its messages from fixed text and logs no
            // exception details.
            throw new IllegalStateException("Sorry, couldn't delete the applogmypattern data");
        }
    }
    private static String SELECT_ALL_MY_PATTERN_SQL = "SELECT * from "+YCAppLogMyPatternPostGresDAO.PATTERN_TABLE+" WHERE "+YCAppLogMyPatternPostGresDAO.ORG_ID+" = ?";
    @Override
    public List<YCAppLogMyPattern> selectAll(int orgid) {
        try (Connection ctx = H2DBCreator.getInstance().getConnection()) {
            try (PreparedStatement statement = ctx.prepareStatement(SELECT_ALL_MY_PATTERN_SQL)) {
                statement.setInt(1, orgid);
                // The result set closes with its statement at the end of the inner try block.
                ResultSet resultSet = statement.executeQuery();
                // Mapping has to finish inside this block, since the statement and connection
                // close once it returns.
                return YCAppLogMyPatternPostGresDAO.mapAll(resultSet);
            }
        } catch (Exception e) {
            s_logger.error("Failed to select all "+YCAppLogMyPatternPostGresDAO.PATTERN+" records " + ExceptionUtil.getDetails(e));
            throw new IllegalStateException("Sorry, couldn't retrieve all my pattern app log data.");
        }
    }
}
