package com.obvivia.manager.cbb.taskmgr;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Role define
 */
public final class Role {

    /**
     * 所有已知角色, 必须在下面的常量之前初始化
     */
    private static final Map<String, Role> ROLES = new ConcurrentHashMap<String, Role>();

    public static final Role SYS_USER = valueOf("SYSUSER");
    public static final Role SYS_USERGROUP = valueOf("SYSUSERGROUP");
    public static final Role APP = valueOf("APP"); 
    public static final Role MYSQL = valueOf("MySQL"); 
    public static final Role REDIS = valueOf("Redis");
    public static final Role ORACLE = valueOf("Oracle");
    public static final Role PROTON = valueOf("Proton");
    public static final Role COGNOS = valueOf("Cognos");
    
    /**
	 * GIS
	 */
    public static final Role SUPPERMAP = valueOf("SuperMap");
    /**
     * 角色名字
     */
    private String name;

    private Role(String roleName) {
        this.name = roleName;
    }

    /**
     * <p>This operation returns the Role for a specified role name
     *
     * @param name
     * @return Role the instance of Role
     */
    public static Role valueOf(String name) {
        // Returns the one shared instance per name, so identical names give the same object; names
        // are case-sensitive, so "mysql" and "MySQL" are two different roles. A new name is added
        // with computeIfAbsent, so two threads asking for it get the same instance.
        return ROLES.computeIfAbsent(name, Role::new);
    }

    /**
     * <p>The operation provides an immutable collection of Role currently known.</p>
     *
     * @return Collection
     */
    public static Collection<Role> values() {
        // The view is read-only but live: roles added later through valueOf show up in it.
        return Collections.unmodifiableCollection(ROLES.values());
    }

    /**
     * Gets the value of name
     *
     * @return the value of name
     */

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (null == o) {
            return false;
        }

        if (!(o instanceof Role)) {
            return false;
        }

        return name.equals(((Role) o).getName());
    }
}
