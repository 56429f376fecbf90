/*
 * Holds string constants that name the filter conditions for deployment environments: service
 * name, owning user, owning team, recent access, package id, node id, and a fuzzy match on
 * environment name.
 */
package com.obvivia.manager.cbb.common;

public class DeployEnvFilterFields {
    /**按服务名称过滤*/
    public static final String FILTER_CONDITIOSN_SVC_NAME = "svc-name";

    /**按用户所属过滤*/
    public static final String FILTER_CONDITIOSN_USER_OWNER = "owner";

    /**按用户组(团队)所属过滤*/
    public static final String FILTER_CONDITIOSN_TEAM_OWNER = "team-owner";

    /**按是否最近访问过滤*/
    public static final String FILTER_CONDITIOSN_LATEST_ACCESS = "latest-access";

    /**按包Id过滤*/
    public static final String FILTER_CONDITISON_PACKAGE = "pkg-id";

    /**按节点ID进行过滤*/
    public static final String FILTER_CONDITION_NODE = "node-id";
    
    /**通过模糊查询查找环境名称***/
    public static final String FILTER_CONDITION_ENV_NAME="env-name";
}
