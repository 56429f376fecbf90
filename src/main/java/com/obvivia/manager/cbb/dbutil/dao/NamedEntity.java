package com.obvivia.manager.cbb.dbutil.dao;

/**
 * 数据库表记录对象基类
 */
public class NamedEntity {

    /**
     * 数据库字段数据类型 integer
     */
    protected static final BaseConstants.DataTypes TYPE_INT = BaseConstants.DataTypes.INTEGER;

    /**
     * 数据库字段数据类型 string
     */
    protected static final BaseConstants.DataTypes TYPE_STRING = BaseConstants.DataTypes.STRING;

    /**
     * 数据库字段数据类型 long
     */
    protected static final BaseConstants.DataTypes TYPE_LONG = BaseConstants.DataTypes.LONG;

    /**
     * 数据库字段数据类型 array
     */
    protected static final BaseConstants.DataTypes TYPE_ARRAY = BaseConstants.DataTypes.ARRAY;

    /**
     * sql参数下标从1开始
     */
    protected static final int INDEX_START = 1;

    /**
     * 创建sql参数信息
     *
     * @param name
     *            字段名称
     * @param type
     *            字段类型
     * @param value
     *            字段值
     * @param index
     *            更新操作的字段序号
     * @param isPrimaryKey
     *            是否为主键
     * @return 保存数据库参数信息的对象
     */
    protected static DBColumnInfo createColInfo(String name, BaseConstants.DataTypes type, String value, int index, boolean isPrimaryKey) {
        DBColumnInfo info = new DBColumnInfo(name);
        info.setColumnType(type.getValue());
        info.setValue(value);
        info.setIndex(index);
        info.setPrimaryKey(isPrimaryKey);
        return info;
    }
}
