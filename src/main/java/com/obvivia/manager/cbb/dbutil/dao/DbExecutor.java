package com.obvivia.manager.cbb.dbutil.dao;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 执行sql的策略(对某类sql进行封装执行，以此实现多个不同的sql执行在一个事务中)
 */
public interface DbExecutor<T> {

    /**
     * 执行sql(执行中不能commit)
     *
     * @param preparedStatements
     *            sql语句
     * @return 执行结果
     */
    T doExecute(PreparedStatement... preparedStatements) throws SQLException;
}
