/*
 * Lazily creates one shared VersionInfo on first use and passes its version string, internal
 * release number and build date straight through.
 */
package com.pelviza.config.core;

import java.util.Date;

/**
 * The application's version, as read once from version.ini.
 */
public class Version
{
    private static VersionInfo versionInfo;

    /**
     * Synchronized, so concurrent first calls still build only one VersionInfo.
     */
    private static synchronized VersionInfo getVersionInfo() {
        if (versionInfo == null)
            versionInfo = new VersionInfo();
        return versionInfo;
    }

    public static String getVersion() {
        return getVersionInfo().getVersion();
    }

    public static int getInternalRelease() {
        return getVersionInfo().getInternalRelease();
    }

    public static Date getBuildDate() {
        return getVersionInfo().getBuildDate();
    }
}
