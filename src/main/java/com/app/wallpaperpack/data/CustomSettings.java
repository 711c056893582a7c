/*
 * Extends the library settings with a store-data section that Gson maps, through the
 * SerializedName keys, into lists of wallpapers and live wallpapers.
 */
package com.app.wallpaperpack.data;

import com.google.gson.annotations.SerializedName;
import com.timmystudios.tmelib.TmeCustomSettings;

import java.util.ArrayList;

public class CustomSettings extends TmeCustomSettings {

    @SerializedName("store-data")
    public StoreData storeData;

    public static class StoreData{

        @SerializedName("wallpapers")
        public ArrayList<Wallpaper> wallpapers;
        @SerializedName("livewallpapers")
        public ArrayList<LiveWallpaper> livewallpapers;
    }
}
