package com.obvivia.manager.cbb.taskmgr;

/**
 * 类描述： Commands for a role.
 */
public enum RoleCommand {
    /**
     * 安装
     */
    INSTALL,
    /**
     * 卸载
     */
    UNINSTALL,
    /**
     * 启动
     */
    START,
    /**
     * 执行命令
     */
    EXECUTE, 
    /**
     * 停止
     */
    STOP, 
    /**
     * 中止
     */
    ABORT, 
    /**
     * 升级
     */
    UPGRADE, 
    /**
     * 服务检测
     */
    SERVICE_CHECK, 
    /**
     * 自定义命令
     */
    CUSTOM_COMMAND,
    /**
     * 在动作执行包内的动作，统一用该命令
     */
    ACTIONEXECUTE;
}
