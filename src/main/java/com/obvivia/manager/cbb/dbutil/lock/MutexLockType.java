/*
 * Defines one string constant, TASKMASTER, whose value equals its own name.
 */
package com.obvivia.manager.cbb.dbutil.lock;

public class MutexLockType {
    public static final String TASKMASTER = "TASKMASTER";
}
