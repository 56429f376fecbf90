/*
 * A Spring condition that lets a guarded bean or configuration load only when ConditionUtil
 * reports FST mode; it does not consult the context or the metadata.
 */
package com.obvivia.manager.cbb.condition;

import com.obvivia.manager.cbb.utils.ConditionUtil;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class FstCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        return ConditionUtil.isFstMode();
    }
}
