/*
 * A mutable descriptor of one column. For writes the DAO fills in the name, string value,
 * parameter index and key flag, then uses them to build and bind SQL; for reads DBResultSet fills
 * in the name and JDBC type from metadata. The other fields are plain holders with no logic of
 * their own.
 */
package com.obvivia.manager.cbb.dbutil.dao;

public class DBColumnInfo {

    /**
     * Parameter position for binding; set by setAttribute and rewritten by generateUpdateColInfo
     * before each entity update.
     */
    private int index;
    /**
     * A null value leaves the column out of UPDATE SET and out of the update parameters, and a key
     * with a null value is also left out of the parameters.
     */
    private String value;
    private String columnName;
    /**
     * Holds a DataTypes code when set through createColInfo, or a java.sql.Types code when
     * DBResultSet reads it from metadata.
     */
    private int columnType;
    private String colType;
    private String columnLength;
    private String isNull;
    private boolean isPrimaryKey;
    private boolean hasIncremenKey;
    private String isUnique;
    private String decimalDigits;
    private String ordinalPosition;

    public DBColumnInfo(String name) {
        this.columnName = name;
    }

    public DBColumnInfo(String name, int type) {
        this.columnName = name;
        this.columnType = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String name) {
        this.columnName = name;
    }

    public int getColumnType() { return columnType; }

    public void setColumnType(int type) {
        this.columnType = type;
    }

    public String getColType() { return colType; }

    public void setColType(String type) {
        this.colType = type;
    }

    public String getColumnLength() { return columnLength;   }

    public void setColumnLength(String length) {
        this.columnLength = length;
    }

    public String getIsNull(){ return isNull; }
    public void setIsNull(String isNull){ this.isNull = isNull; }

    public boolean isPrimaryKey() {
        return isPrimaryKey;
    }

    public void setPrimaryKey(boolean aPrimaryKey) {
        isPrimaryKey = aPrimaryKey;
    }
    
    public boolean isHasIncremenKey() {
		return hasIncremenKey;
	}

	public void setHasIncremenKey(boolean key) {
		this.hasIncremenKey = key;
	}

	public String getIsUnique() { return isUnique; }
    public void setIsUnique(String isUnique){ this.isUnique = isUnique; }

    public String getDecimalDigits() { return decimalDigits; }
    public void setDecimalDigits(String decimalDigits){ this.decimalDigits = decimalDigits; }

    public String getOrdinalPosition() { return ordinalPosition;   }
    public void setOrdinalPosition(String ordinalPosition){ this.ordinalPosition = ordinalPosition; }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Leaves the index at 0 and the key flag false, so callers that need them must set them
     * afterwards.
     */
    public static DBColumnInfo getColumnInfo(String colName, int colType, String value) {
        DBColumnInfo colInfo = new DBColumnInfo(colName);
        colInfo.setColumnType(colType);
        colInfo.setValue(value);
        return colInfo;
    }

    /**
     * Overwrites all four binding fields at once; AbstractBaseDAO.createColInfo uses it.
     */
    public void setAttribute(int type, String columnvalue, int columnindex, boolean columnisPrimaryKey) {
        this.columnType = type;
        this.value = columnvalue;
        this.index = columnindex;
        this.isPrimaryKey = columnisPrimaryKey;
    }

}
