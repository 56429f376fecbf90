/*
 * Holds one process type of a tenant's application version: its mode, its start, stop and monitor
 * commands, extra environment entries and dependent components. All of these are fixed at
 * construction, and only getters exist afterwards. The environment list is sorted once in the
 * constructor, and toString renders everything except the tenant, app name and version.
 */
package com.obvivia.manager.cbb.deploycontext.holder;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppProcessType
{
    private static final String PROCESS_MODE_SINGLE = "single";

    private static final String PROCESS_MODE_MULTI = "multi";

    private static final String PROCESS_MODE_CLUSTER = "cluster";

    private String tenantname;

    private String appname;

    private String appversion;

    private String processtype;

    private String processMode;

    private String startcmd;

    private String stopcmd;

    private String monitorcmd;

    /**
     * Kept in natural String order because the constructor sorts it; the getter returns this same
     * list object, so a caller that modifies it also changes what toString shows.
     */
    private List<String> additionalEnvList;

    private Map<String, String> dependComponents;

    public AppProcessType(String tenantname, String appname, String appversion,
            String processtype, String processMode, String startcmd, String stopcmd,
            String monitorcmd, List<String> additionalEnvList,
            Map<String, String> dependComponents)
    {
        super();
        this.tenantname = tenantname;
        this.appname = appname;
        this.appversion = appversion;
        this.processtype = processtype;
        this.processMode = processMode;
        this.startcmd = startcmd;
        this.stopcmd = stopcmd;
        this.monitorcmd = monitorcmd;
        this.additionalEnvList = additionalEnvList;
        // Sorts the caller's list in place rather than a copy, so the caller sees the new order
        // too. A null list throws NullPointerException, and an unmodifiable list throws
        // UnsupportedOperationException.
        Collections.sort(this.additionalEnvList);
        this.dependComponents = dependComponents;
    }
    
    @Override
    public String toString()
    {
        return String.format(
                "processtype=%s, proccessMode=%s, startcmd=%s, stopcmd=%s, monitorcmd=%s, additionalenvlist=%s, dependcomponents=%s",
                processtype,
                processMode,
                startcmd,
                stopcmd,
                monitorcmd,
                additionalEnvList.toString(),
                dependComponents.toString());
    }

    public String getTenantname()
    {
        return tenantname;
    }

    public String getAppname()
    {
        return appname;
    }

    public String getAppversion()
    {
        return appversion;
    }

    public String getProcesstype()
    {
        return processtype;
    }

    public String getProcessMode()
    {
        return processMode;
    }

    /**
     * Exact, case-sensitive match against "single", so "Single" counts as not single. The mode is
     * not lowercased anywhere, and a null mode throws NullPointerException because equals is
     * called on the field.
     */
    public boolean isSingleProcess()
    {
        return processMode.equals(PROCESS_MODE_SINGLE);
    }

    public String getStartcmd()
    {
        return startcmd;
    }

    public String getStopcmd()
    {
        return stopcmd;
    }

    public String getMonitorcmd()
    {
        return monitorcmd;
    }

    public Map<String, String> getDependComponents()
    {
        return dependComponents;
    }

    public List<String> getAdditionalEnvList()
    {
        return additionalEnvList;
    }
}
