/*
 * Tells whether the process runs in fst mode by reading the NAMESPACE environment variable.
 */
package com.obvivia.manager.cbb.utils;

import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;

/**
 * 提供关于操作环境的常用方法。
 */
public class ConditionUtil {

    // 标识运行模式的环境变量
    public static final String IDENTIFY_ENV_VARIABLE = "NAMESPACE";

    /**
     * 是否"fst"模式。
     * @return bool
     */
    public static boolean isFstMode() {
        // Both an unset and an empty variable mean not fst mode.
        return SYSCommonUtils.getEnv(IDENTIFY_ENV_VARIABLE) != null
               && !SYSCommonUtils.getEnv(IDENTIFY_ENV_VARIABLE).isEmpty();
    }

}
