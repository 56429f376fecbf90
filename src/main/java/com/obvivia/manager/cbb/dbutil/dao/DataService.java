/*
 * Runs SQL through JDBC connections taken from DBConnectionManager for a named data source, with
 * one shared DataService per application name, each holding the source name it uses. Every public
 * method takes its own connection, binds parameters by position, executes, and in finally closes
 * statements and result sets and then returns the connection through releaseConnection. The batch
 * and transaction methods turn auto-commit off, commit when every step succeeds, and roll back on
 * failure. DBColumnInfo values arrive as strings and are converted to JDBC types by
 * checkAndInsertInfo; DbExecutor lets a caller run several prepared statements inside one
 * transaction.
 */
package com.obvivia.manager.cbb.dbutil.dao;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.dbutil.DBConnectionManager;

import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class DataService {

    /**
     * Shared instance returned by getInstance and, for "configure" or any unknown name, by
     * getInstanceByAppName.
     */
    private static DataService instance = new DataService();

    /**
     * The four instances below are returned only by getInstanceByAppName, which sets their data
     * source name on each call.
     */
    private static DataService coreInstance = new DataService();

    private static DataService controllerInstace = new DataService();

    private static DataService dbmgrInstance = new DataService();

    private static DataService darklaunchInstance = new DataService();

    private static final OssLog log = OssLogFactory.getLog(DataService.class);

    /**
     * Name passed to DBConnectionManager on each getConnection; instances keep this value until
     * getInstanceByAppName or setDataSourceName changes it.
     */
    private String dataSourceName = "sysmgrdb";

    private DataService() {
        super();
    }

    public static DataService getInstance() {
        return instance;
    }

    /**
     * Maps an application name to its shared instance and writes the matching data source name
     * into it on every call, so all holders of that instance see the reset value. For example,
     * "controller" yields controllerInstace pointing at "deploycontrollerdb", while null or
     * "other" yields the default instance with its name left unchanged.
     */
    public static DataService getInstanceByAppName(String appName) {
        if ("core".equals(appName)) {
            coreInstance.setDataSourceName("deploycoredb");
            return coreInstance;
        } else if ("configure".equals(appName)) {
            instance.setDataSourceName("sysmgrdb");
            return instance;
        } else if ("controller".equals(appName)) {
            controllerInstace.setDataSourceName("deploycontrollerdb");
            return controllerInstace;
        } else if ("datamgmt".equals(appName)) {
            dbmgrInstance.setDataSourceName("dbmgrdb");
            return dbmgrInstance;
        } else if("dark".equals(appName)) {
        	darklaunchInstance.setDataSourceName("darklaunchingdb");
        	return darklaunchInstance;
        } else {
            return instance;
        }
    }

    private Connection getConnection() {
        return DBConnectionManager.getInstance().getConnection(dataSourceName);
    }

    private void releaseConnection(Connection conn) {
        // restore auto commit before returning the connection to the pool
        if (conn != null) {
            try {
                conn.setAutoCommit(true);
            } catch (SQLException e) {
                log.error("reset auto commit fail", e);
            }
        }
        // Runs even when conn is null, so the manager receives every connection taken, including a
        // failed one.
        DBConnectionManager.getInstance().close(conn);
    }

    /**
     * args[0] must be the SQL string; only args[1], if present, is bound as parameter 1, and it is
     * bound only when its class is exactly Integer, String or Long. Extra arguments are ignored.
     * Returns null when no connection is available or the query throws SQLException, which is
     * logged without the exception.
     */
    public DBResultSet execSQLWithResultSet(Object... args) {
        DBResultSet dbResultSet = null;
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement preparedStatement = null;

        try {
            conn = getConnection();
            if (null != conn) {
                preparedStatement = conn.prepareStatement((String) args[0]);
                if (args.length > 1) {
                    if (args[1].getClass() == Integer.class) {
                        preparedStatement.setInt(1, (int) args[1]);
                    } else if (args[1].getClass() == String.class) {
                        preparedStatement.setString(1, (String) args[1]);
                    } else if (args[1].getClass() == Long.class) {
                        preparedStatement.setLong(1, (long) args[1]);
                    }
                }
                rs = preparedStatement.executeQuery();
                if (rs != null) {
                    // The DBResultSet is built before finally closes rs and the statement, so it
                    // is created while the cursor is still open.
                    dbResultSet = new DBResultSet(rs);
                }
            }
        } catch (SQLException e) {
            log.error("execSQLWithResultSet failed");
        } finally {
            handleClose(preparedStatement, rs);
            releaseConnection(conn);
        }
        return dbResultSet;
    }

    /**
     * Binds each element of args to parameter i + 1; an element whose class is not Integer, String
     * or Long is logged and left unbound. A null or empty args runs the SQL with no parameters,
     * and any SQLException yields null.
     */
    public DBResultSet execSQLWithResultSet(String sql, Object args[]) {
        DBResultSet dbResultSet = null;
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement preparedStatement = null;

        try {
            conn = getConnection();
            if (null != conn) {
                preparedStatement = conn.prepareStatement(sql);
                if (args != null && args.length > 0) {
                    for (int i = 0; i < args.length; i++) {
                        if (args[i].getClass() == Integer.class) {
                            preparedStatement.setInt(i + 1, (int) args[i]);
                        } else if (args[i].getClass() == String.class) {
                            preparedStatement.setString(i + 1, (String) args[i]);
                        } else if (args[i].getClass() == Long.class) {
                            preparedStatement.setLong(i + 1, (Long) args[i]);
                        } else {
                            log.error("unkonwn arg: {} for sql: {}", args[i], sql);
                        }
                    }
                }
                // A read-only connection is only logged; the query still runs.
                if (conn.isReadOnly()) {
                    log.info("Connection property before execute: readOnly is true");
                }
                rs = preparedStatement.executeQuery();
                if (rs != null) {
                    dbResultSet = new DBResultSet(rs);
                }
            }
        } catch (SQLException e) {
            log.error("execSQLWithResultSet failed");
        } finally {
            handleClose(preparedStatement, rs);
            releaseConnection(conn);
        }
        return dbResultSet;

    }

    /**
     * 批量插入
     *
     * @param preSQL
     *            操作sql模板
     * @param colMap
     *            sql参数列表
     * @return 成功数
     */
    public int batchInsert(String preSQL, Map< ? extends NamedEntity, List<DBColumnInfo>> colMap) {
        PreparedStatement pStmt = null;
        Connection conn = null;
        int count = 0;

        // Empty input returns 0 without taking a connection.
        if (preSQL == null || preSQL.isEmpty() || colMap == null || colMap.isEmpty()) {
            return count;
        }

        try {
            conn = getConnection();
            // Only statements that begin with "update" or "insert" in any letter case run;
            // lower-casing with Locale.US keeps that test the same under any default locale. A
            // leading space makes the test fail, and then 0 is returned.
            if (null != conn && (preSQL.toLowerCase(Locale.US).startsWith("update")
                || preSQL.toLowerCase(Locale.US).startsWith("insert"))) {
                try {
                    // use transaction
                    conn.setAutoCommit(false);
                    pStmt = conn.prepareStatement(preSQL, Statement.RETURN_GENERATED_KEYS);
                    // Each map entry becomes one batch row: its column infos are bound, then
                    // addBatch records the row, so a map of three entities yields three batch
                    // rows.
                    for (Map.Entry< ? extends NamedEntity, List<DBColumnInfo>> entry : colMap.entrySet()) {
                        List<DBColumnInfo> colInfos = entry.getValue();
                        for (DBColumnInfo info : emptyIfNull(colInfos)) {
                            checkAndInsertInfo(info, pStmt, conn);
                        }
                        pStmt.addBatch();
                    }

                    int[] counter = pStmt.executeBatch();
                    // The count is the length of the update-count array, meaning one per batch
                    // row, not the number of rows changed; three entities give 3.
                    count = counter.length;
                    conn.commit();
                } catch (BatchUpdateException e) {
                    log.error("Batch insert failed", e);
                    conn.rollback();
                } catch (SQLException e) {
                    log.error("{}", e.getMessage());
                    conn.rollback();
                }
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
        } finally {
            handleClose(pStmt, null);
            releaseConnection(conn);
        }
        return count;
    }

    /**
     * Binds one DBColumnInfo at its own parameter index, choosing the setter by comparing its
     * column type with the BaseConstants.DataTypes values. A null value becomes 0, "", false or 0
     * for integer, string, boolean and long, and the current time for dates. A non-numeric integer
     * or long value throws NumberFormatException, and a column type matching none of the branches
     * leaves the parameter unbound.
     */
    private void checkAndInsertInfo(DBColumnInfo info, PreparedStatement pStmt, Connection conn) throws SQLException {
        if (info.getColumnType() == BaseConstants.DataTypes.INTEGER.getValue()) {
            int val = info.getValue() == null ? 0 : Integer.parseInt(info.getValue());
            pStmt.setInt(info.getIndex(), val);
        } else if (info.getColumnType() == BaseConstants.DataTypes.STRING.getValue()) {
            String val = info.getValue() == null ? "" : info.getValue();
            pStmt.setString(info.getIndex(), val);
        } else if (info.getColumnType() == BaseConstants.DataTypes.BOOLEAN.getValue()) {
            String val = info.getValue() == null ? "false" : info.getValue();
            pStmt.setBoolean(info.getIndex(), Boolean.parseBoolean(val));
        } else if (info.getColumnType() == BaseConstants.DataTypes.LONG.getValue()) {
            long val = info.getValue() == null ? 0 : Long.parseLong(info.getValue());
            pStmt.setLong(info.getIndex(), val);
        } else if (info.getColumnType() == BaseConstants.DataTypes.DATE.getValue()) {
            Date val = parseDate(info.getValue());
            pStmt.setTimestamp(info.getIndex(), new Timestamp(val.getTime()));
        } else if (info.getColumnType() == BaseConstants.DataTypes.ARRAY.getValue()) {
            String val = info.getValue() == null ? "" : info.getValue();
            List<Object> propertiesList = new ArrayList<Object>();
            // Expects a value wrapped in one character at each end, so "{a,b},{c}" becomes
            // "a,b},{c" and then the groups ["a","b"] and ["c"]. A null or empty value gives an
            // empty array.
            val = val.length() < 2 ? "" : val.substring(1, val.length() - 1);
            // Pattern.quote makes the braces match literally, since split takes a regular
            // expression.
            String[] properties = val.split(Pattern.quote("},{"));
            for (int i = 0; i < properties.length; i++) {
                String mod = properties[i];
                // Empty groups, such as the one left by an empty value, are skipped rather than
                // added as an empty array.
                if (mod.length() > 0) {
                    propertiesList.add(mod.split(","));
                }
            }

            // Each list element is a String[], so the array handed to the driver holds nested
            // string arrays, one per group.
            Array propArray = conn.createArrayOf("VARCHAR", propertiesList.toArray());
            pStmt.setArray(info.getIndex(), propArray);
        }
    }

    /**
     * Closes the result set before its statement; each close failure is logged and swallowed so
     * the other close still runs.
     */
    private void handleClose(PreparedStatement preparedStatement, ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                log.error("", e);
            }
        }
        if (preparedStatement != null) {
            try {
                preparedStatement.close();
            } catch (SQLException e) {
                log.error("", e);
            }
        }
    }

    /**
     * Binds args by position as the two-argument execSQLWithResultSet does, but silently skips
     * elements of other classes. Returns the update count from executeUpdate; any SQLException is
     * rethrown after the statement and connection are released.
     */
    public int executeByColInfo(String sqlStmt, Object[] args) throws SQLException {

        PreparedStatement preparedStatement = null;
        Connection conn = null;
        int count = 0;

        // A null or empty statement returns 0 without taking a connection. SQL errors are logged
        // and thrown.
        if (sqlStmt == null || sqlStmt.length() <= 0) {
            return 0;
        }
        try {
            conn = getConnection();
            if (null != conn) {
                preparedStatement = conn.prepareStatement(sqlStmt);

                if (args != null && args.length > 0) {
                    for (int i = 0; i < args.length; i++) {
                        if (args[i].getClass() == Integer.class) {
                            preparedStatement.setInt(i + 1, (int) args[i]);
                        } else if (args[i].getClass() == String.class) {
                            preparedStatement.setString(i + 1, (String) args[i]);
                        } else if (args[i].getClass() == Long.class) {
                            preparedStatement.setLong(i + 1, (long) args[i]);
                        }
                    }
                }
                log.info("Connection property before execute:" + conn.isReadOnly());
                count = preparedStatement.executeUpdate();
            }
        } catch (SQLException e) {
            log.error("executeByColInfo error", e);
            throw e;
        } finally {
            handleClose(preparedStatement, null);
            releaseConnection(conn);

        }
        return count;

    }

    /**
     * Each key is an SQL statement and its value holds that statement's parameters; every
     * statement runs with executeUpdate in one transaction, in the map's iteration order. The
     * result is the summed update count, so statements changing 2 and 3 rows return 5. Any
     * SQLException or RuntimeException rolls back all of them and returns 0 rather than throwing.
     */
    public int batchExecuteByColInfo(Map<String, Object[]> params) throws SQLException {

        int count = 0;
        Connection conn = null;
        PreparedStatement preparedStatement = null;
        List<PreparedStatement> tmpPsList = new ArrayList<PreparedStatement>();
        if (params == null || params.size() <= 0) {
            return count;
        }

        try {
            conn = getConnection();
            if (null != conn) {
                conn.setAutoCommit(false);
                for (Map.Entry<String, Object[]> entry : params.entrySet()) {
                    String query = entry.getKey();
                    Object[] statementParams = entry.getValue();
                    log.info("batchExecuteByColInfo query " + query);
                    preparedStatement = conn.prepareStatement(query);
                    // Every prepared statement is kept so finally can close all of them, since
                    // preparedStatement only holds the latest one.
                    tmpPsList.add(preparedStatement);
                    if (statementParams != null && statementParams.length > 0) {
                        for (int i = 0; i < statementParams.length; i++) {
                            log.info("Param : " + statementParams[i]);
                            if (statementParams[i].getClass() == Integer.class) {
                                preparedStatement.setInt(i + 1, (int) statementParams[i]);
                            } else if (statementParams[i].getClass() == String.class) {
                                preparedStatement.setString(i + 1, (String) statementParams[i]);
                            } else if (statementParams[i].getClass() == Long.class) {
                                preparedStatement.setLong(i + 1, (long) statementParams[i]);
                            }
                        }
                    }
                    log.debug("preparedStatement update:" + preparedStatement);
                    count = count + preparedStatement.executeUpdate();
                }
                conn.commit();
                log.info("Transaction Commit Success.");
                conn.setAutoCommit(true);
            }
        } catch (SQLException | RuntimeException e) {
            log.error("batchExecuteByColInfo error");

            conn.rollback();
            count = 0;
        } finally {
            for (PreparedStatement ps : tmpPsList) {
                handleClose(ps, null);
            }
            releaseConnection(conn);
        }
        return count;
    }

    /**
     * Lets the for-each loops treat a null column list as empty, so no parameter is bound.
     */
    private static <T> Iterable<T> emptyIfNull(Iterable<T> iterable) {
        return iterable == null ? Collections.<T>emptyList() : iterable;
    }

    /**
     * Skips any statement beginning with "SELECT" or "select" and returns 0 for it, as well as for
     * a null or empty statement; mixed case such as "Select" is not skipped. Column infos are
     * bound through checkAndInsertInfo. There is no catch, so SQLException and parse errors
     * propagate after cleanup in finally.
     */
    public int executeByColInfo(String sqlStmt, List<DBColumnInfo> colInfos) throws SQLException {
        PreparedStatement pStmt = null;
        Connection conn = null;
        int count = 0;
        try {
            conn = getConnection();
            if (null != conn && sqlStmt != null && sqlStmt.length() > 0 && !sqlStmt.startsWith("SELECT")
                && !sqlStmt.startsWith("select")) {
                pStmt = conn.prepareStatement(sqlStmt, Statement.RETURN_GENERATED_KEYS);
                for (DBColumnInfo info : emptyIfNull(colInfos)) {
                    checkAndInsertInfo(info, pStmt, conn);
                }
                count = pStmt.executeUpdate();
            }
        } finally {
            handleClose(pStmt, null);
            releaseConnection(conn);
        }
        return count;
    }

    /**
     * sql语句执行时统一在一个事务中
     *
     * @param executor
     *            执行器
     * @param paramSQLs
     *            sql参数
     * @param <T>
     *            数据类型
     * @return 执行结果类型
     */
    public <T> T executeInTransaction(DbExecutor<T> executor, String... paramSQLs) throws SQLException {
        Connection conn = null;
        PreparedStatement[] paramStatements = new PreparedStatement[paramSQLs.length];
        try {
            conn = getConnection();
            if (conn == null) {
                return null;
            }
            conn.setAutoCommit(false);
            for (int index = 0; index < paramSQLs.length; index++) {
                paramStatements[index] = conn.prepareStatement(paramSQLs[index]);
            }
            T result = executor.doExecute(paramStatements);
            conn.commit();
            return result;
        } catch (SQLException | RuntimeException e) {
            if (conn != null) {
                conn.rollback();
            }
            throw e;
        } finally {
            // Entries stay null when prepareStatement fails partway, and handleClose skips null
            // statements.
            for (PreparedStatement ps : paramStatements) {
                handleClose(ps, null);
            }
            releaseConnection(conn);
        }
    }

    /**
     * Returns the current time when the string is blank or does not match the "yyyy-MM-dd
     * HH:mm:ss" pattern; a parse failure is only logged. A new SimpleDateFormat is made per call
     * because that class is not thread-safe and these instances are shared.
     */
    private Date parseDate(String dateStr) {
        Date date = new Date();
        if (StringUtils.isNotBlank(dateStr)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date = formatter.parse(dateStr);
            } catch (ParseException e) {
                log.error(e.getMessage());
            }
        }
        return date;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    /**
     * Changes the source used by every later call on this instance, including calls made by other
     * holders of the same shared instance.
     */
    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }
}
