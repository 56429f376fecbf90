/*
 * Host kinds an action can target; ALL matches any node in StageFactory.
 */
package com.obvivia.manager.cbb.taskmgr;

public enum TargetHostType {
	PRIMARY,
	ALL,
	ACTIVE,
	STANDBY
}
