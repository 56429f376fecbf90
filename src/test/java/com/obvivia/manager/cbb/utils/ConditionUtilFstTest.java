/*
 * With NAMESPACE set by its Surefire execution, isFstMode is true, and FstCondition matches while
 * NceCondition does not, even with null arguments.
 */
package com.obvivia.manager.cbb.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.manager.cbb.condition.FstCondition;
import com.obvivia.manager.cbb.condition.NceCondition;

import org.junit.jupiter.api.Test;

/**
 * FST mode: the fst-mode Surefire execution sets NAMESPACE.
 */
class ConditionUtilFstTest {
    @Test
    void fstModeWhenNamespaceSet() {
        assertTrue(ConditionUtil.isFstMode());
        assertTrue(new FstCondition().matches(null, null));
        assertFalse(new NceCondition().matches(null, null));
    }
}
