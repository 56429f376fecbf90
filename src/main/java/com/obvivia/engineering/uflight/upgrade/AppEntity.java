/*
 * Holds one application's config file path, root URL, process id and process handle. It is the
 * unit that the deploy code copies configs for and registers with the dispatcher. Identity is the
 * URL plus both ids; the config path takes no part in equals or hashCode.
 */
package com.obvivia.engineering.uflight.upgrade;

import java.io.Serializable;

public class AppEntity implements Serializable
{
    /**
     * Marks an unset process id or handle. It is also returned as the port when no valid HTTP port
     * could be read.
     */
    public final static int INVALIDATE_VALUE = -1;

    private static final long serialVersionUID = -6344150195421035144L;

    private String appUrl;

    private int procID;

    private int procHandle;

    private String cfgFilePath;

    /**
     * Arguments are stored as given, and cfgFilePath can only be set here. A null appUrl is
     * allowed and makes the dispatcher registration skip this entity.
     */
    public AppEntity(String cfgFilePath, String appUrl, int procID, int procHandle)
    {
        this.appUrl = appUrl;
        this.cfgFilePath = cfgFilePath;
        this.procID = procID;
        this.procHandle = procHandle;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Mixes exactly the fields that equals compares, so equal entities hash alike. Changing
        // them through the setters while the entity sits in a hash-based collection changes its
        // hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((appUrl == null) ? 0 : appUrl.hashCode());
        result = prime * result + procHandle;
        result = prime * result + procID;
        return result;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof AppEntity))
        {
            return false;
        }

        AppEntity other = (AppEntity) obj;

        // Two null URLs count as equal, and a null URL never matches a non-null one. A non-null
        // URL is compared with String.equals.
        if (appUrl == null && other.appUrl != null)
        {
            return false;
        }

        if (null != appUrl)
        {
            if (!appUrl.equals(other.appUrl))
            {
                return false;
            }
        }

        return (this.procID == other.procID) && (this.procHandle == other.procHandle);
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("cfgFilePath=").append(cfgFilePath);
        strBuilder.append(",appUrl=").append(appUrl);
        strBuilder.append(",procID=").append(procID);
        strBuilder.append(",procHandle=").append(procHandle);

        return strBuilder.toString();
    }

    /**
     * @return the appUrl
     */
    public String getAppUrl()
    {
        return appUrl;
    }

    /**
     * @return the procID
     */
    public int getProcID()
    {
        return procID;
    }

    /**
     * @return the procHandle
     */
    public int getProcHandle()
    {
        return procHandle;
    }

    /**
     * @return the cfgFilePath
     */
    public String getCfgFilePath()
    {
        return cfgFilePath;
    }

    /**
     * @param appUrl the appUrl to set
     */
    public void setAppUrl(String appUrl)
    {
        this.appUrl = appUrl;
    }

    /**
     * @param procID the procID to set
     */
    public void setProcID(int procID)
    {
        this.procID = procID;
    }

    /**
     * @param procHandle the procHandle to set
     */
    public void setProcHandle(int procHandle)
    {
        this.procHandle = procHandle;
    }
}
