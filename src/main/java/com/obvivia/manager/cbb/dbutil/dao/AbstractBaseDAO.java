/*
 * Generic table access that subclasses complete by naming the table, turning an entity into column
 * descriptors and turning a result row back into an entity. Writes build INSERT, UPDATE or DELETE
 * text, mostly through the shared AbstractBaseDAOForRealize helper, and pass it with the bound
 * descriptors or values to the DataService picked by getAppName(). Reads run a query into a
 * DBResultSet, split it into DBRowSet rows and map each row through getBean. Entity updates
 * renumber the descriptors so that parameter order matches the generated SET and WHERE
 * placeholders.
 */
package com.obvivia.manager.cbb.dbutil.dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.obvivia.manager.cbb.dbutil.dao.BaseConstants.QueryConstants;

public  abstract class AbstractBaseDAO<T extends NamedEntity> {
	/**
	 * Returned by querySum when no result set comes back or when the first cell of the first row
	 * is null.
	 */
	protected static final int NO_SUM_RESULT = -1;
	/**
	 * Holds no state other than its logger; used for insert SQL, update SQL and update parameter
	 * ordering.
	 */
	AbstractBaseDAOForRealize abstractBaseDAOForRealize = new AbstractBaseDAOForRealize();
	private Logger log = LoggerFactory.getLogger(AbstractBaseDAO.class);
    /**
     * Returns the column information for given object
     */
    protected abstract List<DBColumnInfo> getColumnInfo(T t);

    /**
     * Return bean based on the data set.
     */
    protected abstract T getBean(DBRowSet rowSet);

    /**
     * Method to return Table name
     *
     * @return table name
     */
    protected abstract String getTableName();

    /**
     * Every method uses this key to look up its DataService, so a subclass overrides it to reach
     * another application's data source.
     */
    protected String getAppName() {
        return "configure";
    }

    /**
     * The enum's numeric code becomes the column type, so DataTypes.LONG stores 3.
     */
    public DBColumnInfo createColInfo(String name, BaseConstants.DataTypes type, String value, int index, boolean isPrimaryKey) {
        DBColumnInfo info=new DBColumnInfo(name);
        info.setAttribute(type.getValue(), value, index, isPrimaryKey);
        return info;
    }
    
    /**
     * The subclass supplies the descriptors; when it returns null or an empty list, no SQL runs
     * and 0 is returned.
     */
    public int insert(T element) throws SQLException{
		int count =0;
		List<DBColumnInfo> nodeColInfo = getColumnInfo(element);
		count = insert(nodeColInfo);
		return count;
	}

    /**
     * List order sets both the column list and the placeholder order, so [id, name] on table t
     * gives "INSERT INTO t(id, name) VALUES(?, ?) ".
     */
    private int insert(List<DBColumnInfo> colInfos) throws SQLException{
      	int count = 0 ;
        	
        DataService dataService = DataService.getInstanceByAppName(getAppName());
  		if( colInfos != null && colInfos.size()>0){
  			String sqlStmt = generateInsertSQL(getTableName(),colInfos);
  			count = dataService.executeByColInfo(sqlStmt, colInfos);
  		}
  		return count;
    }

    public int update(String sqlStmt, List<DBColumnInfo> colInfos) throws SQLException {
        DataService dataService = DataService.getInstanceByAppName(getAppName());
        StringBuilder builder = new StringBuilder();
        // The caller writes the SET and WHERE parts; "SET a = ? WHERE id = ?" becomes "UPDATE t
        // SET a = ? WHERE id = ?", and null leaves a bare "UPDATE t".
        builder.append(QueryConstants.UPDATE_PREFIX).append(getTableName()).append((sqlStmt == null) ? "" : " " + sqlStmt);
        return dataService.executeByColInfo(builder.toString(), colInfos);
    }

    public int delete(String whereClause, List<DBColumnInfo> colInfos) throws SQLException {
        DataService dataService = DataService.getInstanceByAppName(getAppName());
        StringBuilder builder = new StringBuilder();
        // A null whereClause produces "DELETE FROM t" with no condition, which in SQL matches
        // every row.
        builder.append(QueryConstants.DELETE_PREFIX).append(getTableName()).append((whereClause == null) ? "" : " " + whereClause);
        return dataService.executeByColInfo(builder.toString(), colInfos);
    }

    public String generateInsertSQL(String tblName, List<DBColumnInfo> colInfos) {
    	return abstractBaseDAOForRealize.generateInsertSQLForRealize(tblName, colInfos);
    }

    /**
     * Method to retrieve all records
     *
     * @return list of T beans
     */
    public List<T> getAll() throws SQLException {
        // Reads the whole table without a filter; a null result set ends up as an empty list.
        DBResultSet dbResultSet = getAll(getTableName());
        List<DBRowSet> rowSets = getDBRowSets(dbResultSet);
        return getAllBeansFromRowSets(rowSets);
    }
    
    private DBResultSet getAll(String tblName) throws SQLException {
		String sql = QueryConstants.SELECT_QUERY_PREFIX + tblName;
		DataService dataService = DataService.getInstanceByAppName(getAppName());
		return dataService.execSQLWithResultSet(sql);
	}

    /**
     * Method to retrieve all records given name value pair for condition.
     */
    public List<T> getWithCondition(String columnName, Object value) {
        // Table "users" and column "name" give "select * from users where name = ?", and value is
        // bound to the single placeholder.
        String sql = String.format(QueryConstants.SELECT_WITH_CONDITION, getTableName(), columnName);
        Object[] values = {value};
        return query(sql, values);
    }

    public int querySum(String sql, Object[] values) {
        int result = NO_SUM_RESULT;
        DBResultSet dbResultSet = getDBResultSet(sql, values);
        if (null != dbResultSet) {
			// getValueAt returns null when there are no rows, which leaves the -1 result in place.
			String val = dbResultSet.getValueAt(0, 0);
			if(null != val){
				// Integer.parseInt throws NumberFormatException for text such as "12.5", so the
				// query must return a whole number.
				result = Integer.parseInt(val);
			}
        }
        return result;
    }

    /**
     * When no result set comes back, getDBRowSets yields null and getAllBeansFromRowSets turns
     * that into an empty list.
     */
    public List<T> query(String sql, Object[] values) {
        DBResultSet dbResultSet = getDBResultSet(sql, values);
        List<DBRowSet> rowSets = getDBRowSets(dbResultSet);
        return getAllBeansFromRowSets(rowSets);
    }

    /**
     * The caller passes the whole statement; unlike delete(String, List), no table prefix is
     * added.
     */
    public int delete(String sql, Object[] values) throws SQLException {
        DataService dataService = DataService.getInstanceByAppName(getAppName());
        return dataService.executeByColInfo(sql, values);
    }

    public int batchExecuteByColInfo(Map<String, Object[]> queryParamMap) throws SQLException {
        DataService dataService = DataService.getInstanceByAppName(getAppName());
        return dataService.batchExecuteByColInfo(queryParamMap);
    }

    /**
     * Returns unmapped rows for results that do not fit T, and returns null rather than an empty
     * list when no result set comes back.
     */
    public List<DBRowSet> getWithJoins(String sql, Object[] values) {
        DBResultSet dbResultSet = getDBResultSet(sql, values);
        return getDBRowSets(dbResultSet);
    }

    private DBResultSet getDBResultSet(String sql, Object[] values) {
        DataService dataService = DataService.getInstanceByAppName(getAppName());
        return dataService.execSQLWithResultSet(sql, values);
    }

    /**
     * Returns null, not an empty list, for a null result set; getAllBeansFromRowSets checks for
     * that null.
     */
    private List<DBRowSet> getDBRowSets(DBResultSet dbResultSet) {
        List<DBRowSet> beans = null;
        if (dbResultSet != null) {
            beans = new ArrayList<>();
            for (int i = 0; i < dbResultSet.getSize(); i++) {
                DBRowSet dbRowSet = dbResultSet.getDBRowSet(i);
                beans.add(dbRowSet);
            }
        }
        return beans;
    }

    public List<T> getAllBeansFromRowSets(List<DBRowSet> dbRowSets) {
        List<T> beans = new ArrayList<>();
        if (dbRowSets != null) {
            for (DBRowSet dbRowSet : dbRowSets) {
                beans.add(getBean(dbRowSet));
            }
        }
        return beans;
    }
    
    public int update(T element) throws SQLException {
		int count = 0;
		List<DBColumnInfo> nodeColInfo = getColumnInfo(element);
		count = update(nodeColInfo);
		return count;
	}

    private String generateUpdateSQL(List<DBColumnInfo> colInfos) throws SQLException {
    	String tablName = getTableName();
    	return abstractBaseDAOForRealize.generateUpdateSQLForRealize(colInfos, tablName);
	}
    
    public int update(List<DBColumnInfo> colInfos) throws SQLException {
    	int count = 0;
    	DataService dataService = DataService.getInstanceByAppName(getAppName());
    	if(colInfos!=null && colInfos.size()>0){
    		String sql = generateUpdateSQL(colInfos);
    		// generateUpdateColInfo renumbers the caller's descriptors in place, giving SET
    		// columns 1..n and keys after them. For [id key=5, name="a", note=null], the SQL has
    		// SET name = ? and WHERE id = ?, with name at index 1 and id at index 2.
    		count = dataService.executeByColInfo(sql, abstractBaseDAOForRealize.generateUpdateColInfo(colInfos));
    	}
    	return count;
	}
    
    /**
     * idList is only used for its size, so the caller still binds the ids. Three ids, "select" and
     * column "id" give "select * from t WHERE id IN (?, ?, ?) ". Any other queryType adds no
     * prefix.
     */
    public String generateINQuery(List<Object> idList,String queryType,String columnName) throws SQLException {
    	
    	StringBuilder prefix = new StringBuilder();
    	StringBuilder builder = new StringBuilder();
    	//building query
    	if( queryType.equalsIgnoreCase("select") ) {
    		prefix.append(QueryConstants.SELECT_QUERY_PREFIX + getTableName());
    	}else if( queryType.equalsIgnoreCase("delete")){
    		prefix.append(QueryConstants.DELETE_PREFIX + getTableName());
    	}
    	prefix.append(" WHERE "+columnName+" IN ("); 
        for( int i=0 ; i < idList.size(); i++ ) {
        	prefix.append("?");
        	if( i < idList.size() -1 ) {
        		prefix.append(", ");
        	}
        }
        prefix.append(") ");
		builder.append(prefix.toString());
		log.info("Generated In Query::::  "+builder.toString());
		return builder.toString();
    }

    
    /**
     * preSQL and the map are passed on unchanged; a null or empty map returns 0 without touching
     * the data service.
     */
    public int batchInsert(String preSQL, Map<? extends NamedEntity, List<DBColumnInfo>> colMap) {
        int count = 0;
        DataService dataService = DataService.getInstanceByAppName( getAppName() );
        if( colMap != null && !colMap.isEmpty() ) {
            count = dataService.batchInsert(preSQL,colMap);
        }
        return count;
    }
}
