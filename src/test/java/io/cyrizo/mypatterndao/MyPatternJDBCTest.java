/*
 * Test: the JDBCConnector pattern DAO (the MySQL and PostgreSQL path) pointed at an in-memory H2
 * database, and the clear-all delete, which runs only while db.delete.allowed is true.
 */
package io.cyrizo.mypatterndao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renvalor.framework.connector.H2DBCreator;

import java.sql.Connection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MyPatternJDBCTest {
    @BeforeAll
    static void useMemoryH2() throws Exception {
        // the in-memory H2 database that the build gives the tests as h2.url
        System.setProperty("db.url", System.getProperty("h2.url"));
        System.setProperty("db.user", "");
        System.setProperty("db.password", "");
        try (Connection created = H2DBCreator.getInstance().getConnection()) {
        }
    }

    @Test
    void jdbcConnectorDAO() {
        YCAppLogMyPatternDAO dao = new YCAppLogMyPatternPostGresDAO();
        assertEquals(1, dao.insert(2, "timeout"));
        assertEquals(1, dao.update(2, "Timeout", "timeout"));
        assertEquals("Timeout", dao.selectAll(2).get(0).getPattern());
        assertEquals(1, dao.delete(2, "Timeout"));
        assertEquals(0, dao.selectAll(2).size());
    }

    @Test
    void clearAllOnlyWhenAllowed() {
        YCAppLogMyPatternDAO dao = new YCAppLogMyPatternH2DAO();
        dao.insert(3, "refused");
        System.clearProperty("db.delete.allowed");
        assertThrows(IllegalStateException.class, dao::delete);
        assertEquals(1, dao.selectAll(3).size());
        System.setProperty("db.delete.allowed", "true");
        try {
            dao.delete();
        } finally {
            System.clearProperty("db.delete.allowed");
        }
        assertEquals(0, dao.selectAll(3).size());
    }
}
