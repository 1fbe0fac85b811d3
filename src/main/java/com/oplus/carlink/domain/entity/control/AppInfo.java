/*
 * Bean describing one app. Name, package name, company id and feature are fixed at construction,
 * while pid and sdkVersion start at 0 and are filled in later through setters. toString prints
 * every field.
 */
package com.oplus.carlink.domain.entity.control;

import androidx.annotation.Keep;

@Keep
public class AppInfo {
    private final String name;
    private final String packageName;
    private int pid;
    private long sdkVersion;
    private final int feature;
    private final int companyId;

    public AppInfo(String name, String packageName, int companyId, int feature) {
        this.name = name;
        this.packageName = packageName;
        this.companyId = companyId;
        this.feature = feature;
    }

    public int getCompanyId() {
        return companyId;
    }

    public int getFeature() {
        return feature;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPid() {
        return pid;
    }

    public long getSdkVersion() {
        return sdkVersion;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    /**
     * Takes an int but stores it in a long field, so the value widens without loss and
     * getSdkVersion returns that long.
     */
    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "name='" + name + '\'' +
                ", packageName='" + packageName + '\'' +
                ", pid=" + pid +
                ", sdkVersion=" + sdkVersion +
                ", feature=" + feature +
                ", companyId=" + companyId +
                '}';
    }
}
