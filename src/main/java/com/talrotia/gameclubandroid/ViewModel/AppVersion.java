/*
 * Pairs a version string with a link; both start null.
 */
package com.talrotia.gameclubandroid.ViewModel;

public class AppVersion {
    public String version;
    public String link;
}
