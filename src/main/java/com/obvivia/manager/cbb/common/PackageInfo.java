package com.obvivia.manager.cbb.common;

/**
 * The "packages" part of the repository's package-info reply.
 */
public class PackageInfo {
    /**
     * Null until set. The no-argument constructor leaves it so.
     */
    private String version;

    public PackageInfo() {
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
