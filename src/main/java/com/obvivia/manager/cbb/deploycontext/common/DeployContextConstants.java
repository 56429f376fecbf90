/*
 * Declares integer codes for kinds of deploy change and of deploy parsing, plus a default language
 * string.
 */
package com.obvivia.manager.cbb.deploycontext.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DeployContextConstants {
    public static final int DEPLOY_CHANGE_TYPE_ALL = 0xFF;
    public static final int DEPLOY_CHANGE_TYPE_NODE = 1;
    public static final int DEPLOY_CHANGE_TYPE_TENANT = 2;
    public static final int DEPLOY_CHANGE_TYPE_APP = 4;
    public static final int DEPLOY_CHANGE_TYPE_DBSERVER = 8;
    
    /**
     * Lists the four single-bit change types in ascending order, leaving out the 0xFF all value;
     * the list cannot be modified, and add or set throws UnsupportedOperationException.
     */
    public static final List<Integer> DEPLOY_CHANGE_TYPE_LIST = Collections.unmodifiableList(
            Arrays.asList(DEPLOY_CHANGE_TYPE_NODE, DEPLOY_CHANGE_TYPE_TENANT, DEPLOY_CHANGE_TYPE_APP, DEPLOY_CHANGE_TYPE_DBSERVER));
    
    public static final int PARSE_DEPLOY_TYPE_ALL = 0xFF;
    public static final int PARSE_DEPLOY_TYPE_DBSERVER = 1;
    public static final int PARSE_DEPLOY_TYPE_APPLICATION = 2;
    
    public static final String DEFAULT_LANGUAGE = "en_US";
}
