package com.app.wallpaperpack;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device's wallpaper service for tests: Robolectric 4.18.1's own WallpaperManager shadow
 * names an SDK 36 class and can't load on SDK 35. This one keeps the bitmap set for each screen.
 */
@Implements(WallpaperManager.class)
public class DeviceWallpapers {

    static final Map<Integer, Bitmap> SET = new ConcurrentHashMap<>();

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        for (int flag : new int[]{WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK}) {
            if ((which & flag) != 0) {
                SET.put(flag, bitmap);
            }
        }
        return 1;
    }
}
