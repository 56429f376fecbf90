/*
 * Outcome of an operation, written with each operation or system audit record.
 */
package com.obvivia.manager.cbb.operlog;

public enum AuditResult {
    SUCCESSFUL, FAILURE, PARTIAL_SUCCESS
}
