/*
 * Robolectric shadow, a stand-in for android-gif-drawable's native part, which only loads on
 * Android: GifImageView is told that no resource is a GIF, so it falls back to a plain
 * ImageView. Registered for every run in src/test/resources/robolectric.properties.
 */
package com.talrotia.gameclubandroid.shadows;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }
}
