/*
 * Runs DataService and DBConnectionManager against a PostgreSQL database reached through the
 * logical name core. Before each test the table ds_item is dropped and recreated, so every test
 * starts empty. The tests write with parameter arrays, DBColumnInfo lists, batches and
 * transactions, then read back with execSQLWithResultSet, whose values come back as strings.
 * Failures surface differently by method: batch calls return 0 and keep none of their statements,
 * a failing query returns null, and transactions roll back and rethrow.
 */
package com.obvivia.manager.cbb.dbutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.manager.cbb.dbutil.dao.BaseConstants.DataTypes;
import com.obvivia.manager.cbb.dbutil.dao.DBColumnInfo;
import com.obvivia.manager.cbb.dbutil.dao.DBResultSet;
import com.obvivia.manager.cbb.dbutil.dao.DataService;
import com.obvivia.manager.cbb.dbutil.dao.NamedEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Against the PostgreSQL server of .ci/services.sh, through the logical names of
 * src/test/resources/datasource.properties.
 */
class DataServiceTest {
    /**
     * JUnit creates a new test instance for each method by default, so each test gets this field
     * afresh.
     */
    private final DataService core = DataService.getInstanceByAppName("core");

    @BeforeEach
    void createTable() throws SQLException {
        // The cast selects the Object[] overload rather than the List one and passes no
        // parameters; a bare null would not compile because the call would be ambiguous.
        core.executeByColInfo("DROP TABLE IF EXISTS ds_item", (Object[]) null);
        core.executeByColInfo("CREATE TABLE ds_item(id int PRIMARY KEY, name varchar(64), active boolean, size bigint, tags varchar[])",
            (Object[]) null);
    }

    @Test
    void runsParameterisedSql() throws SQLException {
        assertEquals("deploycoredb", core.getDataSourceName());
        // The long is beyond int range but fits bigint, and it is read back below as the string
        // "4294967297".
        assertEquals(1, core.executeByColInfo("INSERT INTO ds_item(id, name, size) VALUES(?, ?, ?)",
            new Object[] {1, "a_b", 4294967297L}));
        // Each DBColumnInfo carries a column name, a type, the value as a string and a 1-based
        // parameter index, so "2" is bound as an integer and "true" as a boolean.
        assertEquals(1, core.executeByColInfo("INSERT INTO ds_item(id, name, active) VALUES(?, ?, ?)",
            List.of(col("id", DataTypes.INTEGER, "2", 1), col("name", DataTypes.STRING, "axb", 2),
                col("active", DataTypes.BOOLEAN, "true", 3))));

        Map<NamedEntity, List<DBColumnInfo>> rows = new LinkedHashMap<>();
        rows.put(new NamedEntity(), List.of(col("id", DataTypes.INTEGER, "3", 1), col("name", DataTypes.STRING, "c", 2)));
        rows.put(new NamedEntity(), List.of(col("id", DataTypes.INTEGER, "4", 1), col("name", DataTypes.STRING, "d", 2)));
        // batchInsert returns the number of rows written, here 2.
        assertEquals(2, core.batchInsert("INSERT INTO ds_item(id, name) VALUES(?, ?)", rows));
        // The ARRAY column is set from a null value; the update still reports one row.
        assertEquals(1, core.executeByColInfo("UPDATE ds_item SET tags = ? WHERE id = ?",
            List.of(col("tags", DataTypes.ARRAY, null, 1), col("id", DataTypes.INTEGER, "4", 2))));
        // Running the same batch again clashes with ids 3 and 4 on the primary key, so it returns
        // 0.
        assertEquals(0, core.batchInsert("INSERT INTO ds_item(id, name) VALUES(?, ?)", rows));

        Map<String, Object[]> updates = new LinkedHashMap<>();
        updates.put("UPDATE ds_item SET name = ? WHERE id = ?", new Object[] {"cc", 3});
        updates.put("DELETE FROM ds_item WHERE id = ?", new Object[] {4});
        // Each map entry is one statement with its own parameters; the result counts both of them.
        assertEquals(2, core.batchExecuteByColInfo(updates));
        // An unknown column makes the whole batch return 0.
        updates.put("UPDATE ds_item SET nosuch = ? WHERE id = ?", new Object[] {"x", 1});
        assertEquals(0, core.batchExecuteByColInfo(updates));

        // The single parameter binds the one placeholder, and the bigint comes back as text.
        DBResultSet one = core.execSQLWithResultSet("SELECT name, size FROM ds_item WHERE id = ?", 1);
        assertEquals("a_b", one.getValueAt(0, 0));
        assertEquals("4294967297", one.getValueAt(0, 1));
        DBResultSet all = core.execSQLWithResultSet("SELECT id, name FROM ds_item WHERE id > ? AND name <> ? ORDER BY id",
            new Object[] {1, "zzz"});
        // After the delete, only ids 2 and 3 remain above 1. Row index 1 is id 3, whose name was
        // changed to "cc".
        assertEquals(2, all.getSize());
        assertEquals("cc", all.getDBRowSet(1).getValueByColumnName("name"));
        // An invalid query returns null instead of throwing.
        assertNull(core.execSQLWithResultSet("SELECT nosuch FROM ds_item", new Object[0]));
    }

    @Test
    void commitsOrRollsBackTransactions() throws SQLException {
        String insert = "INSERT INTO ds_item(id, name) VALUES(?, ?)";
        // One prepared statement is made for each SQL string and passed in order. The lambda's
        // result is returned once the transaction commits.
        assertEquals(2, (int) core.executeInTransaction(statements -> {
            return insertRow(statements[0], 1) + insertRow(statements[1], 2);
        }, insert, insert));
        assertEquals(2, count());

        // The second insert reuses id 1, so the SQLException propagates and the insert of row 3 is
        // rolled back too.
        assertThrows(SQLException.class, () -> core.executeInTransaction(statements -> {
            insertRow(statements[0], 3);
            return insertRow(statements[1], 1);
        }, insert, insert));
        // A runtime exception also rolls back the earlier write of row 4, and is rethrown
        // unchanged. The count stays at 2 after both failures.
        assertThrows(IllegalStateException.class, () -> core.executeInTransaction(statements -> {
            insertRow(statements[0], 4);
            throw new IllegalStateException("runtime failure after a write");
        }, insert));
        assertEquals(2, count());

        Map<String, Object[]> batch = new LinkedHashMap<>();
        batch.put(insert, new Object[] {5, "e"});
        batch.put("UPDATE ds_item SET name = ? WHERE id = ?", new Object[] {null, 1});
        // The null parameter makes the batch fail as a whole: it returns 0 and the insert of row 5
        // is not kept, leaving 2 rows.
        assertEquals(0, core.batchExecuteByColInfo(batch));
        assertEquals(2, count());
    }

    @Test
    void givesRawConnectionsAndReadsBackValues() throws SQLException {
        Connection conn = DBConnectionManager.getInstance().getConnection();
        assertFalse(conn.isClosed());
        // The result set is closed before it is wrapped; wrapping a closed ResultSet throws
        // SQLException.
        ResultSet closed = conn.createStatement().executeQuery("SELECT 1");
        closed.close();
        assertThrows(SQLException.class, () -> new DBResultSet(closed));
        DBConnectionManager.getInstance().close(conn);
        assertTrue(conn.isClosed());
        // A datasource can be picked by name, and an unknown name gives null instead of a
        // connection.
        DBConnectionManager.getInstance().close(DBConnectionManager.getInstance().getConnection("sysmgrdb"));
        assertNull(DBConnectionManager.getInstance().getConnection("nosuchdb"));

        // Literal values with no parameters; the names contain _ and %, both special in LIKE.
        core.executeByColInfo("INSERT INTO ds_item(id, name, active) VALUES(1, 'a_b%', true), (2, 'axb%', false)",
            (Object[]) null);
        DBResultSet rows = core.execSQLWithResultSet("SELECT active FROM ds_item ORDER BY id", new Object[0]);
        // Booleans come back as strings and are turned into booleans by BooleanTypeHandler.
        assertTrue(BooleanTypeHandler.toBoolean(rows.getValueAt(0, 0)));
        assertFalse(BooleanTypeHandler.toBoolean(rows.getValueAt(1, 0)));

        // The underscore and the percent sign are escaped with a backslash, so "a_b%" becomes
        // "a\_b\%". With a trailing % added, the pattern matches only names that start with the
        // literal "a_b%". An unescaped _ would also match "axb%".
        String pattern = DBUtility.convertStringForLike("a_b%");
        assertEquals("a\\_b\\%", pattern);
        DBResultSet like = core.execSQLWithResultSet("SELECT id FROM ds_item WHERE name LIKE ?", new Object[] {pattern + "%"});
        assertEquals(1, like.getSize());
        assertEquals("1", like.getValueAt(0, 0));
    }

    private int count() {
        // count(*) comes back as a string and is parsed to an int.
        return Integer.parseInt(core.execSQLWithResultSet("SELECT count(*) FROM ds_item", new Object[0]).getValueAt(0, 0));
    }

    private static int insertRow(PreparedStatement statement, int id) throws SQLException {
        statement.setInt(1, id);
        statement.setString(2, "n" + id);
        return statement.executeUpdate();
    }

    private static DBColumnInfo col(String name, DataTypes type, String value, int index) {
        DBColumnInfo info = new DBColumnInfo(name);
        info.setAttribute(type.getValue(), value, index, false);
        return info;
    }
}
