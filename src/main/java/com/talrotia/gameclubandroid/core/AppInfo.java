/*
 * Stores an app's icon, label and package name in private fields behind plain getter and setter
 * pairs. No value is checked, so each field may be null until set.
 */
package com.talrotia.gameclubandroid.core;

import android.graphics.drawable.Drawable;

/**
 * App Info
 */
public class AppInfo {
    private Drawable appIcon;
    private String appLabel;

    private String pkgName;

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
