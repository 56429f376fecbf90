/*
 * Holds the SQL fragments that AbstractBaseDAO joins with table and column names, and the type
 * codes it stores in DBColumnInfo.
 */
package com.obvivia.manager.cbb.dbutil.dao;

public class BaseConstants {
    public static class QueryConstants {


        public static final String SELECT_QUERY_PREFIX = "select * from ";
        /**
         * The first %s takes the table name, the second the column name, and the value binds to
         * the one placeholder.
         */
        public static final String SELECT_WITH_CONDITION = "select * from %s where %s = ?";

        public static final String UPDATE_PREFIX = "UPDATE ";
        public static final String DELETE_PREFIX = "DELETE FROM ";
        public static final String INSERT_PREFIX = "INSERT INTO ";

    }

    /**
     * createColInfo stores getValue() of these constants as a DBColumnInfo column type.
     */
    public enum DataTypes {
        INTEGER(0),
        STRING(1),
        BOOLEAN(2),
        LONG(3),
        ARRAY(4),
        DATE(5);
        
        private final int value;

        private DataTypes(int valueOption){
                this.value = valueOption;
        }

        public int getValue() {
            return value;
        }
    }
}
