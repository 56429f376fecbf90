/*
 * Run with NAMESPACE unset, the two mode conditions give the opposite answers to the FST test. The
 * file also checks LogSeverity's lookup by int value and how SysMgrProperties reads
 * etc/auth/auth.properties.
 */
package com.obvivia.manager.cbb.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.manager.cbb.audit.LogSeverity;
import com.obvivia.manager.cbb.condition.FstCondition;
import com.obvivia.manager.cbb.condition.NceCondition;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;
import com.obvivia.manager.cbb.commonutil.SYSFileUtils;
import com.obvivia.manager.cbb.security.SysMgrProperties;

import org.junit.jupiter.api.Test;

/**
 * NCE mode: NAMESPACE is unset in this Surefire execution.
 */
class ConditionUtilTest {
    @Test
    void nceModeWhenNamespaceUnset() {
        assertFalse(ConditionUtil.isFstMode());
        assertFalse(new FstCondition().matches(null, null));
        assertTrue(new NceCondition().matches(null, null));
    }

    @Test
    void logSeverityReversesIntValue() {
        // Every severity must round-trip through its int value. 0 is expected to match none and
        // give null.
        for (LogSeverity severity : LogSeverity.values()) {
            assertEquals(severity, LogSeverity.getLogSeverity(severity.getIntValue()));
        }
        assertNull(LogSeverity.getLogSeverity(0));
    }

    @Test
    void readsAuthSettings() {
        // The file is written before the first read. max parses to 12, while name, whose value x
        // is not a number, gives -1 from getPropertyToInt.
        SYSFileUtils.writeFileContent(SYSCommonUtils.getAppPath("etc/auth/auth.properties"), "max=12\nname=x\n");
        assertEquals("x", SysMgrProperties.getProperty("name"));
        assertEquals(12, SysMgrProperties.getPropertyToInt("max"));
        assertEquals(-1, SysMgrProperties.getPropertyToInt("name"));
    }
}
