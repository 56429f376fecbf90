/*
 * A singleton that hands out JDBC connections from the platform DataSourceCenter, looked up by a
 * database name fixed once at class load or by an explicit name in an overload. Callers get null
 * when a data source or connection is unavailable, and they pass connections back to close.
 */
package com.obvivia.manager.cbb.dbutil;

import com.huawei.bsp.datasource.DataSourceCenter;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.commonutil.JSONObject;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;
import com.obvivia.manager.cbb.commonutil.SYSJsonUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

import javax.sql.DataSource;

/**
 * DB Connection Manager
 *
 */
public final class DBConnectionManager {
    private static DBConnectionManager instance = new DBConnectionManager();
    private static OssLog logger = OssLogFactory.getLog(DBConnectionManager.class);
    // default database name
    private static String defaultDBName = "sysmgrdb";

    static {
        // The name is resolved once. A non-empty DB_NAME environment variable wins; otherwise the
        // first key yielded by the "databases" object in the JSON file named by APP_CONF_FILE is
        // used; otherwise "sysmgrdb" stays.
        String dbName = SYSCommonUtils.getEnv("DB_NAME");
        if (null != dbName && !dbName.isEmpty()) {
            defaultDBName = dbName;
            logger.warn("use database name {}.", defaultDBName);
        } else {
            String appVersionFile = SYSCommonUtils.getEnv("APP_CONF_FILE");
            JSONObject jsonObj = SYSJsonUtils.loadJsonObjectFromFile(appVersionFile);

            if (jsonObj != null) {
                JSONObject dbJsonObj = jsonObj.getJSONObject("databases");
                if (dbJsonObj != null) {
                    Set<String> dbNameSet = dbJsonObj.keySet();
                    for (String databaseName : dbNameSet) {
                        defaultDBName = databaseName;
                        logger.warn("use database name {}.", defaultDBName);
                        break;
                    }

                }
            }

        }
    }

    private DBConnectionManager() {
    }

    /**
     * Get DBConnectionManager instance
     *
     * @return instance
     */
    public static final DBConnectionManager getInstance() {
        return instance;
    }

    /**
     * Get connection
     *
     * @return connection
     */
    public final Connection getConnection() {
        // It looks up the data source under the name chosen at class load. It returns null instead
        // of throwing when the source or a connection is missing, so callers must check the
        // result.
        DataSource dataSource = DataSourceCenter.getInstance().getDBDataSource(defaultDBName);
        if (dataSource == null) {
            logger.error("get datasource catch an exception.null");
            return null;
        }

        Connection conn = null;
        try {
            conn = dataSource.getConnection();
        } catch (SQLException e) {
            logger.error("get connection catch an exception.");
            dataSource = null;
        }

        return conn;
    }

    /**
     * close connection
     *
     * @param conn connection to close
     */
    public final void close(Connection conn) {

        // A null connection is accepted and only logged, so callers can pass the result of
        // getConnection straight back without checking it.
        if (null == conn) {
            logger.warn("null connection, not need to close");
            return;
        }

        try {
            // A failure on close is logged and swallowed, so this method never throws
            // SQLException.
            conn.close();
        } catch (SQLException e) {
            logger.error("close connection, connection has closed, exception: ");
        }
    }

    /**
     * This works like getConnection() but looks up the given data source name instead of the
     * default. It returns null when the source is missing or a SQLException occurs.
     */
    public Connection getConnection(String dataSourceName) {
        DataSource dataSource = DataSourceCenter.getInstance().getDBDataSource(dataSourceName);
        if (dataSource == null) {
            logger.error("get datasource catch an exception.");
            return null;
        }

        Connection conn = null;
        try {
            conn = dataSource.getConnection();
        } catch (SQLException e) {
            logger.error("get connection catch an exception.");
            dataSource = null;
        }

        return conn;
    }

}
