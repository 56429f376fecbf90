/*
 * Holds one result row as strings, together with the metadata of its result, and reads values by
 * position or by column label or name.
 */
package com.obvivia.manager.cbb.dbutil.dao;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class DBRowSet {

	private OssLog log = OssLogFactory.getLog(DBRowSet.class);
    private String[] row;
    private ResultSetMetaData metaData;

    /**
     * Clones the array, so later changes to the caller's array do not reach this row; getRow,
     * however, returns the internal array.
     */
    public DBRowSet(String[] rowVal) {
        this.row = rowVal.clone();
    }

    public DBRowSet(String[] rowVal, ResultSetMetaData metaData) {
        this.row = rowVal.clone();
        this.metaData = metaData;
    }

    public String[] getRow() {
        return row;
    }

    public void setRow(String[] row) {
        this.row = row.clone();
    }

    /**
     * A negative or too-large index gives "" while a stored SQL NULL gives null, so the two can be
     * told apart.
     */
    public String getValueAt(int index) {
        String result = "";
        if((index >= 0) && (row != null)){
            if(index < row.length){
                result = row[index];
            }
        }
        return result;
    }

    /**
     * Needs metadata, which only the two-argument constructor sets. Label is checked before name,
     * ignoring case, and the first match wins. No match or a logged metadata failure gives null.
     */
    public String getValueByColumnName(String name){
        String value = null;
        try{
            //Read through all column name.
            for(int i=0; i< metaData.getColumnCount(); i++){
                String colLabel = metaData.getColumnLabel(i+1);
                //If the name (Col Name or Label) matches the one given then get the value.
                if(colLabel.equalsIgnoreCase(name) || metaData.getColumnName(i+1).equalsIgnoreCase(name) ){
                    value = getValueAt(i);
                    break;
                }
            }
        } catch ( SQLException e) {
            log.error(e.getMessage());
        }

        return value;
    }

}
