/*
 * Lets an object supply the PrivilegeObj whose owner the privilege checks examine.
 */
package com.obvivia.manager.cbb.privilege;

public interface PrivilegeAble {

	public PrivilegeObj getPrivilegeObjByKey();
	
}
