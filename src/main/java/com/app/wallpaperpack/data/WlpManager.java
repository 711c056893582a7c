package com.app.wallpaperpack.data;

/**
 * Holds the current Wallpaper so it is available to any Activity
 */
public class WlpManager {

    private static WlpManager INSTANCE;

    private Wallpaper currentWallpaper;

    /**
     * Created lazily under the class lock. The getter and setter of currentWallpaper are not
     * synchronized.
     */
    public static synchronized WlpManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WlpManager();
        }
        return INSTANCE;
    }

    /**
     * Null until setCurrentWallpaper is called.
     */
    public Wallpaper getCurrentWallpaper() {
        return currentWallpaper;
    }

    public void setCurrentWallpaper(Wallpaper currentWallpaper) {
        this.currentWallpaper = currentWallpaper;
    }
}
