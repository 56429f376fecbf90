/*
 * Copies a JDBC ResultSet into memory during construction. From the metadata it builds column
 * descriptors and a map from name to position, then reads every row with getString into an array
 * of strings. Rows are then read by position or by column, or wrapped one at a time in a DBRowSet
 * that shares the same metadata object. The ResultSet is read to its end here but not closed.
 */
package com.obvivia.manager.cbb.dbutil.dao;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBResultSet {
    public static final int MAP_INIT_CAP = 16;
    private OssLog log = OssLogFactory.getLogger(DBResultSet.class);
    /**
     * Each element is an Object[] of columnCount strings, which get() casts back.
     */
    private List<Object> rowSet = new ArrayList<>();
    private DBColumnInfo[] column = null;
    private int columnCount = 0;
    /**
     * Counts the rows added in setData, so it equals rowSet.size().
     */
    private int size = 0;
    /**
     * Maps each column name to its 0-based position as a string; with duplicate names the later
     * position overwrites the earlier one.
     */
    private Map<String, String> colIndex = new HashMap<>(MAP_INIT_CAP);
    private ResultSetMetaData rowSetMetaData = null;

    public DBResultSet(ResultSet rs) throws SQLException {
        formatRS(rs);
    }

    public List<Object> getRowSet() {
        return rowSet;
    }

    /**
     * A failure while reading the metadata or the rows is logged and thrown, so no partial result
     * is handed out.
     */
    private void formatRS(ResultSet rs) throws SQLException {
        try {
            rowSetMetaData = rs.getMetaData();
            columnCount = rowSetMetaData.getColumnCount();
        } catch (SQLException ex) {
            log.error("Exception when parsing result set {}" , ex.getMessage());
            throw ex;
        }

        setColumn(rowSetMetaData);
        setData(rs);
    }

    private void setColumn(ResultSetMetaData rsmd) throws SQLException {

        column = new DBColumnInfo[columnCount];
        String name = null;
        int type = -1;
        // JDBC columns start at 1 and the arrays start at 0, so column i is stored at i - 1.
        for (int i = 1; i <= columnCount; i++) {

            try {
                name = rsmd.getColumnName(i);
                type = rsmd.getColumnType(i);
                column[i - 1] = new DBColumnInfo(name, type);
                colIndex.put(name , String.valueOf(i - 1));
            } catch (SQLException ex) {
                log.error("Exception when parsing result set {}" , ex.getMessage());
                throw ex;
            }

        }
    }

    private void setData(ResultSet data) throws SQLException {
        try {

            Object[] row = null;
            boolean next = true;
            // The loop ends on the first false from next(); each row is copied before the cursor
            // moves on.
            while (next) {

                next = data.next();
                if (!next) {
                    break;
                }

                row = new Object[columnCount];
                for (int i = 1; i <= columnCount; i++) {
                    row[i - 1] = data.getString(i);
                }
                rowSet.add(row);
                size++;
            }
        } catch (SQLException ex) {
            log.error("Exception when parsing result set{}" , ex.getMessage());
            throw ex;
        }

    }

    public int getSize() {
        return size;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * An out-of-range index returns an empty array, not null; otherwise a new array is copied from
     * the stored row on each call.
     */
    public String[] get(int index) {
        if (index < 0 || index >= rowSet.size()) {
            return new String[0];
        }
        String [] iData = null;

        Object[] row = (Object[]) rowSet.get(index);
        iData = new String[row.length];
        for (int i = 0; i < row.length; i++) {
            iData[i] = (String) row[i];
        }
        return iData;
    }

    public DBRowSet getDBRowSet(int index) {

        return new DBRowSet(get(index), getMetaData());
    }

    /**
     * Returns null when the row is missing. A column past the end is moved to the last column, so
     * with 3 columns col 5 returns data[2].
     */
    public String getValueAt(int row, int col) {

        String[] data = get(row);
        if (data.length == 0) {
            return null;
        }
        if(data.length <= col){
        	col = data.length - 1;
        }
        return data[col];
    }

    public String[] getColumn(String colName) {

        // For an unknown name the map returns null, and Integer.parseInt(null) throws
        // NumberFormatException.
        int col = Integer.parseInt(colIndex.get(colName));
        return this.getColumn(col);
    }

    /**
     * Out-of-range columns give an empty array. Each cell is read through get(), which copies a
     * whole row, so the cost is rows × columns.
     */
    public String[] getColumn(int col) {

        if (col < 0 || col >= columnCount){
            return new String[0];
        }

        String[] columnArr = new String[size];
        for (int i = 0; i < size; i++) {
            //this code needed to be optimized. as this is iterating over and over.
            columnArr[i] = this.get(i)[col];
        }
        return columnArr;
    }

    public ResultSetMetaData getMetaData() {
        return rowSetMetaData;
    }

}
