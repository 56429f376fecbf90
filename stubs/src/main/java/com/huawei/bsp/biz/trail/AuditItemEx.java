/*
 * Stand-in for the vendor platform's extended audit item, which cannot be had: an audit item with
 * its source.
 */
package com.huawei.bsp.biz.trail;

public class AuditItemEx {
    public final AuditItem item;

    public String src;

    public AuditItemEx(AuditItem item) {
        this.item = item;
    }
}
