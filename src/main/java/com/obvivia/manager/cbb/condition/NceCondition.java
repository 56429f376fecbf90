/*
 * A Spring condition that is the negation of FstCondition: it matches whenever ConditionUtil does
 * not report FST mode, and it ignores the context and metadata.
 */
package com.obvivia.manager.cbb.condition;

import com.obvivia.manager.cbb.utils.ConditionUtil;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class NceCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        return !ConditionUtil.isFstMode();
    }
}
