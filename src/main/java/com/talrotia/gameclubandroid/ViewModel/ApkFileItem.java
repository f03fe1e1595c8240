/*
 * Holds one APK file entry: its icon, an install flag, name, path and last-modified time.
 */
package com.talrotia.gameclubandroid.ViewModel;

import android.graphics.drawable.Drawable;

public class ApkFileItem {
    public Drawable apkicon;
    public boolean isInstall = false;
    public String name;
    public String path;
    public long lastModify = 0;


}
