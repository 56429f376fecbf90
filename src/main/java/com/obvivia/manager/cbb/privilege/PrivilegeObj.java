/*
 * Base for stored entities checked for ownership: subclasses supply the owner, and the resource
 * label defaults to null.
 */
package com.obvivia.manager.cbb.privilege;

/**
 * Privilege dbobject
 * 
 *
 */
public abstract class PrivilegeObj {

	public abstract String getOwner();
	
	public String getResourceLabel() {
		return null;
	}
}
