package com.obvivia.manager.cbb.taskmgr;

/**
 * 类描述： 节点角色
 */
public enum NodeRole {

    /**
     * 未知的类型
     */
    UNKNOWN,

    /**
     * 所有的角色
     */
    ALL,

    /**
     * 管理节点,可部署核心mgr等
     */
    MGR,

    /**
     * 数据节点，可部署各种数据库
     */
    DATA,

    /**
     * 应用节点，可部署各种应用
     */
    APP,

    /**
     * 接入节点，可部署和采集，解析接入服务
     */
    ACCESS,

    /**
     * 单机节点
     */
    SINGLE

}
