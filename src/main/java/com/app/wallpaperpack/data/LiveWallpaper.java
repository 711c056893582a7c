/*
 * Gson-mapped record for one live wallpaper entry of the store data, read through getters; only
 * isHeader can change after parsing, so a list can mark an entry as a section header.
 */
package com.app.wallpaperpack.data;

import com.google.gson.annotations.SerializedName;

public class LiveWallpaper {

    @SerializedName("theme_id")
    private int mThemeId;

    @SerializedName("theme_name")
    private String mThemeName;

    @SerializedName("package_name")
    private String mPackageName;

    @SerializedName("preview_image")
    private String mPreviewImage;

    @SerializedName("googleplay_url")
    private String mGooglePlayUrl;

    @SerializedName("icon")
    private String mIcon;

    @SerializedName("small_icon")
    private String mSmallIcon;

    /**
     * Has no SerializedName, so Gson fills it only if the JSON has a key named isHeader; otherwise
     * it stays false until setHeader.
     */
    private boolean isHeader;

    public int getThemeId() {
        return mThemeId;
    }

    public String getThemeName() {
        return mThemeName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getPreviewImage() {
        return mPreviewImage;
    }

    public String getGooglePlayUrl() {
        return mGooglePlayUrl;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getSmallIcon() {
        return mSmallIcon;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }
}
