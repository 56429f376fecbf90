/*
 * Exercises an AbstractBaseDAO subclass against the database that DataService returns for the app
 * name "configure". Each test drops and recreates its own table, then runs inserts, updates,
 * queries and deletes, checking row counts and mapped beans. ItemDao supplies the three hooks the
 * base class calls: column metadata built from a bean, a bean built from a result row, and the
 * table name. The second test swaps in a two-column key to check that update matches rows on every
 * key column.
 */
package com.obvivia.manager.cbb.dbutil;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obvivia.manager.cbb.dbutil.dao.AbstractBaseDAO;
import com.obvivia.manager.cbb.dbutil.dao.BaseConstants.DataTypes;
import com.obvivia.manager.cbb.dbutil.dao.DBColumnInfo;
import com.obvivia.manager.cbb.dbutil.dao.DBRowSet;
import com.obvivia.manager.cbb.dbutil.dao.DataService;
import com.obvivia.manager.cbb.dbutil.dao.NamedEntity;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * CRUD through a DAO written the way the library's callers write theirs.
 */
class ItemDaoTest {
    static final class Item extends NamedEntity {
        final int id;

        final String name;

        Item(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static class ItemDao extends AbstractBaseDAO<Item> {
        @Override
        protected List<DBColumnInfo> getColumnInfo(Item item) {
            // Each column is given a name, a type, its value as a string, a position and a key
            // flag. Only id is flagged here; the second test shows that update uses the key
            // columns to pick the row.
            return List.of(createColInfo("id", DataTypes.INTEGER, String.valueOf(item.id), 1, true),
                createColInfo("name", DataTypes.STRING, item.name, 2, false));
        }

        @Override
        protected Item getBean(DBRowSet rowSet) {
            // Row values come back as strings, so id is parsed again; a null or non-numeric id
            // would throw NumberFormatException here.
            return new Item(Integer.parseInt(rowSet.getValueByColumnName("id")), rowSet.getValueByColumnName("name"));
        }

        @Override
        protected String getTableName() {
            return "dao_item";
        }
    }

    @Test
    void insertsUpdatesQueriesAndDeletes() throws SQLException {
        DataService db = DataService.getInstanceByAppName("configure");
        // The cast passes a null parameter array explicitly, not an array holding one null
        // element. Dropping the table first lets the test run again on a database left over from
        // an earlier run.
        db.executeByColInfo("DROP TABLE IF EXISTS dao_item", (Object[]) null);
        db.executeByColInfo("CREATE TABLE dao_item(id int PRIMARY KEY, name varchar(64))", (Object[]) null);
        ItemDao dao = new ItemDao();

        assertEquals(1, dao.insert(new Item(1, "one")));
        assertEquals(1, dao.insert(new Item(2, "two")));
        assertEquals(1, dao.update(new Item(2, "deux")));
        // names sorts by id before comparing, so this check does not depend on the order in which
        // getAll returns rows.
        assertEquals(List.of("one", "deux"), names(dao.getAll()));
        assertEquals(List.of(2), dao.getWithCondition("name", "deux").stream().map(i -> i.id).collect(Collectors.toList()));
        assertEquals(List.of("one"), names(dao.query("SELECT * FROM dao_item WHERE id < ?", new Object[] {2})));
        // querySum returns the single number the statement yields; two rows remain at this point.
        assertEquals(2, dao.querySum("SELECT count(*) FROM dao_item", new Object[0]));

        // delete accepts either a bare WHERE clause bound from DBColumnInfo values or a full
        // DELETE statement with plain values; each call here removes one row.
        assertEquals(1, dao.delete("WHERE id = ?", List.of(createId(1))));
        assertEquals(1, dao.delete("DELETE FROM dao_item WHERE name = ?", new Object[] {"deux"}));
        assertEquals(0, dao.getAll().size());
    }

    @Test
    void updatesByEveryKeyColumn() throws SQLException {
        DataService db = DataService.getInstanceByAppName("configure");
        db.executeByColInfo("DROP TABLE IF EXISTS dao_pair", (Object[]) null);
        db.executeByColInfo("CREATE TABLE dao_pair(grp int, id int, name varchar(64), PRIMARY KEY(grp, id))", (Object[]) null);
        // This row shares id 2 with the row inserted below but sits in group 9, so it would be
        // caught by an update that matched on id alone.
        db.executeByColInfo("INSERT INTO dao_pair VALUES(9, 2, 'other group')", (Object[]) null);
        ItemDao pairs = new ItemDao() {
            @Override
            protected List<DBColumnInfo> getColumnInfo(Item item) {
                // grp is fixed at 1 for every bean, so the inserted row is (1, 2), and the update
                // has to match both key columns to leave (9, 2) alone.
                return List.of(createColInfo("grp", DataTypes.INTEGER, "1", 1, true),
                    createColInfo("id", DataTypes.INTEGER, String.valueOf(item.id), 2, true),
                    createColInfo("name", DataTypes.STRING, item.name, 3, false));
            }

            @Override
            protected String getTableName() {
                return "dao_pair";
            }
        };
        assertEquals(1, pairs.insert(new Item(2, "two")));
        assertEquals(1, pairs.update(new Item(2, "deux")));
        // Names are sorted so row order does not matter. Both rows come back, and the group 9 row
        // still reads "other group" after the update.
        assertEquals(List.of("deux", "other group"), pairs.getAll().stream().map(i -> i.name).sorted().collect(Collectors.toList()));
    }

    private static DBColumnInfo createId(int id) {
        // Builds the id key column outside a DAO, with the type code from DataTypes.INTEGER, the
        // value as a string, position 1 and the key flag set.
        DBColumnInfo info = new DBColumnInfo("id");
        info.setAttribute(DataTypes.INTEGER.getValue(), String.valueOf(id), 1, true);
        return info;
    }

    private static List<String> names(List<Item> items) {
        // Subtracting ids is a safe comparator here because the ids are small positive numbers.
        return items.stream().sorted((a, b) -> a.id - b.id).map(i -> i.name).collect(Collectors.toList());
    }
}
