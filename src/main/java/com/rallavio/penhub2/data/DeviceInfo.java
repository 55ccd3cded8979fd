package com.rallavio.penhub2.data;

/* App and device information written into crash reports */
public class DeviceInfo {
    /**
     * These stay "unknown" until CrashHandler.install reads the package info successfully.
     */
    public static String appVersion = "unknown";
    public static String packageName = "unknown";
    public static String deviceModel = "unknown";
    public static String osRelease = "unknown";
}
