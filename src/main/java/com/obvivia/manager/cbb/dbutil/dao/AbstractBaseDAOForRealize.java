package com.obvivia.manager.cbb.dbutil.dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.obvivia.manager.cbb.dbutil.dao.BaseConstants.QueryConstants;

/**
 * Builds the INSERT and UPDATE text and parameter order used by AbstractBaseDAO.
 */
public class AbstractBaseDAOForRealize {

	private Logger log = LoggerFactory.getLogger(AbstractBaseDAO.class);
	
	public String generateInsertSQLForRealize(String tblName, List<DBColumnInfo> colInfos) {
		StringBuilder prefix = new StringBuilder();
		StringBuilder builder = new StringBuilder();
		StringBuilder suffix = new StringBuilder();

		prefix.append(QueryConstants.INSERT_PREFIX + tblName + "(");
		suffix.append("VALUES(");
		
		// i counts the columns still to come, so no separator follows the last one: columns a,b
		// give "INSERT INTO t(a, b) VALUES(?, ?) ".
		int i = colInfos.size();
		for (DBColumnInfo info : colInfos) {
			i--; 
			prefix.append(info.getColumnName());
			suffix.append("?");
			if (i > 0) {
				prefix.append(", ");
				suffix.append(", ");
			}
		}	
		prefix.append(") ");
		suffix.append(") ");
		builder.append(prefix.toString());
		builder.append(suffix.toString());
		log.trace("Generating INSERT stmt for : " + tblName + " complete");
		return builder.toString();
	}

	public String generateUpdateSQLForRealize(List<DBColumnInfo> colInfos, String tableName) {
		StringBuilder builder = new StringBuilder();
		builder.append(QueryConstants.UPDATE_PREFIX + tableName + " ");
		builder.append("SET ");
		int i = colInfos.size();
		String primaryKey = "";
		// Key columns are left out of SET and null values are skipped; every key column goes into
		// the WHERE, joined by AND.
		for( DBColumnInfo info : colInfos) {
			i--;
			if( info.isPrimaryKey() ) {
				primaryKey += (primaryKey.isEmpty() ? "" : " = ? AND ") + info.getColumnName();
			} else if( info.getValue() != null ) {
				builder.append(info.getColumnName());
				builder.append(" = ?");
				if( i > 0 ){
					builder.append(" ,");
				}
			}
		}
		// A trailing " ," is left when the last non-key column is written before skipped columns;
		// it is blanked out here.
		if(builder.lastIndexOf(",") == builder.length()-1){
			builder.setCharAt(builder.length()-1, ' ');
		}
		// With no key column the UPDATE has no WHERE clause and applies to every row.
		if( !primaryKey.isEmpty() ) {
			builder.append(" WHERE " + primaryKey +" = ?");
		}
		return builder.toString();
	}
	
	/**
	 * Changes the index of the given objects in place: non-key, non-null columns get 1..n in list
	 * order, and the keys get n+1.. in list order. A key with a null value is left out, although
	 * generateUpdateSQLForRealize still adds its WHERE.
	 */
	public List<DBColumnInfo> generateUpdateColInfo(List<DBColumnInfo> colInfos) throws SQLException {
		List<DBColumnInfo> updateList = new ArrayList<>();
		int index = 0;
		List<DBColumnInfo> primaries = new ArrayList<>();
		for( DBColumnInfo info : colInfos) {
			if( info.getValue() != null ) {
				if( info.isPrimaryKey() ){
					primaries.add(info);
				}else{
					index++;
					info.setIndex(index);
					updateList.add(info);					
				}
			}
		}
		for(DBColumnInfo primary : primaries){
			index++;
			primary.setIndex(index);
			updateList.add(primary);
		}
		return updateList;
	}

	
}
