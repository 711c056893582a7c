package com.app.wallpaperpack.data;

/**
 * The event classes carry no data. The type alone says what happened.
 */
public class WallpaperEvent {

    /**
     * Event When the image change
     */
    public static class Change {
    }

    /**
     * Event Select a Wallpaper
     */
    public static class Select {
    }

    /**
     * Event Apply a Wallpaper
     */
    public static class Apply {
    }
}
