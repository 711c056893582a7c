/*
 * Tests the choose page. Each test may write a settings document with settings and mark packages
 * installed with install, then starts the app and inspects the wallpaper RecyclerView through list
 * and item. Colors are read from the center pixel of an image once Picasso has put a
 * BitmapDrawable in it. Analytics are checked by reading the event lines back through events.
 */
package com.app.wallpaperpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.app.wallpaperpack.data.WlpManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/** The choose page, selecting a wallpaper and tapping a live wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class ChooseTest extends AppRunner {

    /**
     * Two live entries sharing the same icon and small_icon images; only the second has a
     * googleplay_url, and where a test installs a package it is the first one.
     */
    private static final String LIVE = "[{\"theme_id\": 201, \"package_name\": \"com.example.violet\", \"icon\": \""
            + preview("live_violet") + "\", \"small_icon\": \"" + preview("live_green") + "\"},"
            + " {\"theme_id\": 202, \"package_name\": \"com.example.green\", \"googleplay_url\": \"market://details?id=green\", \"icon\": \""
            + preview("live_violet") + "\", \"small_icon\": \"" + preview("live_green") + "\"}]";

    private RecyclerView list() {
        return activity.findViewById(R.id.rv_wallpapers_list);
    }

    /**
     * Finds a view inside the holder bound at that adapter position; a position with no laid-out
     * holder makes this throw a NullPointerException, so only on-screen positions are passed.
     */
    private View item(int position, int id) {
        return list().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Images load on Picasso's threads, so this waits for a decoded bitmap before reading the
     * center pixel with alpha removed.
     */
    private int shownColor(ImageView view) {
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        return FiltersTest.centre(view);
    }

    /**
     * Registers the package as enabled and gives it a launcher activity named packageName +
     * ".Main", so a main launcher intent limited to that package resolves.
     */
    static void install(String packageName) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        packageManager.installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(packageName), launcher);
    }

    @Test
    public void listsWallpapersThenAFullWidthHeaderThenLiveWallpapersAndReportsEachSeenItem() throws Exception {
        // Three wallpapers and two live entries; with the one extra item between them, 3 + 1 + 2
        // gives the six items asserted below.
        settings("[" + wallpaper(11, "red") + ", " + wallpaper(12, "blue") + ", " + wallpaper(13, "yellow") + "]", LIVE);
        install("com.example.violet");
        start();

        RecyclerView.Adapter<?> adapter = list().getAdapter();
        assertEquals(6, adapter.getItemCount());
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) list().getLayoutManager()).getSpanSizeLookup();
        List<Integer> types = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            types.add(adapter.getItemViewType(i));
            sizes.add(spans.getSpanSize(i));
        }
        // Positions 0 to 2 share one view type, position 3 has its own type and spans 2 while
        // every other item spans 1, and positions 4 and 5 share a third type.
        assertEquals(List.of(101, 101, 101, 103, 102, 102), types);
        assertEquals(List.of(1, 1, 1, 2, 1, 1), sizes);

        // Positions 0 and 2 show the preview images of the first and third wallpapers.
        assertEquals(0xD32F2F, shownColor((ImageView) item(0, R.id.iv_thumbnail)));
        assertEquals(0xFBC02D, shownColor((ImageView) item(2, R.id.iv_thumbnail)));
        // Not a large device: the small icon; the store badge only on what is not installed.
        assertEquals(0x558B2F, shownColor((ImageView) item(5, R.id.iv_thumbnail)));
        assertEquals(View.GONE, item(4, R.id.google_play_icon).getVisibility());
        assertNotNull(((ImageView) item(5, R.id.google_play_icon)).getDrawable());

        // Calls events inside the wait so each check flushes pending events again; BooleanSupplier
        // cannot throw checked exceptions, so they are wrapped.
        waitFor(() -> {
            try {
                return events().stream().filter(e -> e.contains("ViewStoreItem")).count() == 2;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        List<String> seen = new ArrayList<>();
        for (String line : events()) {
            JSONObject event = new JSONObject(line);
            // Keeps only events whose name starts with View, as name, position and whichever of
            // wallpaperId or themeId is present; position 3 has no such event, as the expected
            // list shows.
            if (event.getString("name").startsWith("View")) {
                JSONObject attributes = event.getJSONObject("attributes");
                seen.add(event.getString("name") + " " + attributes.getString("position") + " "
                        + attributes.optString("wallpaperId", attributes.optString("themeId")));
            }
        }
        assertEquals(List.of("ViewWallpaper 0 11", "ViewWallpaper 1 12", "ViewWallpaper 2 13",
                "ViewStoreItem 4 201", "ViewStoreItem 5 202"), seen);

        // A scroll that hands the installed item's holder to one that is not installed shows the badge again.
        RecyclerView.ViewHolder installed = list().findViewHolderForAdapterPosition(4);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter).bindViewHolder(installed, 5);
        assertEquals(View.VISIBLE, installed.itemView.findViewById(R.id.google_play_icon).getVisibility());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void largeDevicesShowTheLargeLiveWallpaperIcon() throws Exception {
        // With an empty wallpaper list, position 3 is the first live entry, as in the tap test
        // below; the qualifiers give a 411 by 891 dp xxhdpi screen, where icon rather than
        // small_icon is shown.
        settings("[]", LIVE);
        start();
        assertEquals(0x6A1B9A, shownColor((ImageView) item(3, R.id.iv_thumbnail)));
    }

    @Test
    public void aTapChecksOneWallpaperAtATimeAndTheFiltersPageFollows() throws Exception {
        // No settings document is written, so the wallpapers come from whatever the app loads
        // without one.
        start();
        ImageView filtersPreview = activity.findViewById(R.id.place_holder_imageview);
        // The filters page preview already shows the current wallpaper before any tap.
        assertEquals(0x00897B, shownColor(filtersPreview));

        item(1, R.id.iv_thumbnail).performClick();
        // A tap makes the tapped wallpaper the manager's current one, the same object as in the
        // activity's list.
        assertSame(activity.getWallpapers().get(1), WlpManager.getInstance().getCurrentWallpaper());
        assertEquals(View.VISIBLE, item(1, R.id.fl_select).getVisibility());
        // The filters preview reloads asynchronously, so its color is polled until it changes.
        waitFor(() -> shownColor(filtersPreview) == 0xF4511E);

        item(0, R.id.iv_thumbnail).performClick();
        assertSame(activity.getWallpapers().get(0), WlpManager.getInstance().getCurrentWallpaper());
        assertEquals(View.VISIBLE, item(0, R.id.fl_select).getVisibility());
        // Checking a second item clears the first item's check mark, so only one is checked at a
        // time.
        assertEquals(View.INVISIBLE, item(1, R.id.fl_select).getVisibility());

        // A tap on the item that is already checked unchecks it.
        item(0, R.id.iv_thumbnail).performClick();
        assertEquals(View.INVISIBLE, item(0, R.id.fl_select).getVisibility());
        // The first tap recorded a WallpaperChoose event with position 1.
        assertTrue(events().stream().anyMatch(e -> e.contains("WallpaperChoose") && e.contains("\"position\":\"1\"")));
    }

    @Test
    public void aLiveWallpaperTapOpensItsAppOrItsStorePage() throws Exception {
        settings("[]", LIVE);
        install("com.example.violet");
        start();

        // The package at position 3 is installed, so its tap starts an intent aimed at that
        // package.
        item(3, R.id.iv_thumbnail).performClick();
        assertEquals("com.example.violet", shadowOf(activity).getNextStartedActivity().getPackage());

        // The package at position 4 is not installed, so its tap opens its googleplay_url as the
        // intent's data.
        item(4, R.id.iv_thumbnail).performClick();
        assertEquals(Uri.parse("market://details?id=green"), shadowOf(activity).getNextStartedActivity().getData());

        // No store app: the store's web page, once something can show it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        item(4, R.id.iv_thumbnail).performClick();
        // With checkActivities on, an intent nothing resolves is not recorded as started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Once a browser resolves the store's https page for the package, the tap opens that page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.green"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        item(4, R.id.iv_thumbnail).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
        // The unresolved start leaves the activity open.
        assertFalse(activity.isFinishing());
    }
}
