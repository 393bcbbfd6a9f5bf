/*
 * Records the last bitmap passed to setBitmap in a public field that tests read back through
 * Shadow.extract, and reports wallpapers as supported and allowed so the app's wallpaper path
 * runs.
 */
package com.zalvonex;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Robolectric's WallpaperManager shadow, whose Android 16 class breaks SDK 35: keeps
 * the bitmap set as wallpaper.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
    public Bitmap bitmap;

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        this.bitmap = bitmap;
        // A positive wallpaper id, as a successful call returns.
        return 1;
    }

    @Implementation
    protected boolean isWallpaperSupported() {
        return true;
    }

    @Implementation
    protected boolean isSetWallpaperAllowed() {
        return true;
    }
}
