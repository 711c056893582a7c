/*
 * String constants used as Bundle keys and event labels by the analytics code;
 * UberAnalytics.sendStoreEvent and sendStoreEventWallpaper put THEME_ID or WALLPAPER_ID with
 * SOURCE, PREVIEW and POSITION into the parameters they pass to send.
 */
package com.app.wallpaperpack.analytics;

public class UberAnalyticsConstants {

    /**
     * Themes Data *
     */
    public static final String THEME_ID = "themeId";

    /**
     * Wallpaper Event Data *
     */
    public static final String WALLPAPER_ID = "wallpaperId";
    /**
     * Key spellings differ in case, as Source and position; Kinesis receives them verbatim through
     * bundleToMap, so renaming one changes the recorded key.
     */
    public static final String SOURCE = "Source";
    public static final String PREVIEW = "Preview";
    public static final String POSITION = "position";
    public static final String CROP_STYLE_FREE = "Free";
    public static final String CROP_STYLE_FULL = "Full";
    public static final String CROP_STYLE = "CropStyle";
    public static final String FILTER = "Filter";

    /**
     * Events Names
     */
    public static final String EVENT_FILTER_CHOOSE = "FilterChoose";
    public static final String EVENT_APPLY = "WallpaperApply";
    public static final String EVENT_WALLPAPER_CHOOSE = "WallpaperChoose";
    public static final String EVENT_CROP_CHOOSE = "CropChoose";

    public static final String SCREEN_FILTERS = "ScreenFilters";
    public static final String SCREEN_WALLPAPERS = "ScreenWallpapers";
    public static final String SCREEN_CROP = "ScreenCrop";
    public static final String SCREEN_LOAD = "ScreenLoad";

    public static final String PROMOTE = "Promote";

    /**
     * Store Events
     */
    public static final String EVENT_VIEW_STORE_ITEM = "ViewStoreItem";
    /**
     * Usable as the label argument of sendStoreEvent; send passes a label unchanged to both
     * Facebook and Kinesis.
     */
    public static final String EVENT_CLICK_STORE_ITEM = "ClickStoreItem";
    public static final String EVENT_OPEN_STORE_ITEM = "OpenStoreItem";
    public static final String EVENT_VIEW_WALLPAPER = "ViewWallpaper";

}
