/*
 * Tests the crop page and the promo dialog. openCrop empties the recorded wallpapers, starts the
 * app and presses next twice, drawing frames after each press, then waits for a cropped image.
 * apply presses next on the crop page and then one choice in the dialog that appears.
 * DeviceWallpapers records the bitmap set for each screen flag, which wallpaper reads back, and
 * the promo dialog is raised by a wallpaper-changed broadcast.
 */
package com.app.wallpaperpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The crop page, applying the wallpaper and the promo dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWallpapers.class)
public class CropTest extends AppRunner {

    /**
     * One live entry: the promo title uses its theme_name and the promo's buttons use its
     * package_name.
     */
    private static final String LIVE = "[{\"theme_id\": 301, \"theme_name\": \"Violet Orbit\", \"package_name\": \"com.example.violet\","
            + " \"preview_image\": \"" + preview("live_violet") + "\"}]";

    private CropImageView openCrop() {
        // SET is static and outlives a test, so it is emptied first; otherwise a bitmap from an
        // earlier test would satisfy the waits below.
        DeviceWallpapers.SET.clear();
        start();
        activity.findViewById(R.id.button_next).performClick();
        // The page change scrolls only while the screen is drawn, so each next press is followed
        // by frames.
        frames();
        activity.findViewById(R.id.button_next).performClick();
        frames();
        CropImageView crop = activity.findViewById(R.id.crop_image_view);
        // The crop view loads its image asynchronously and returns null until it has one.
        waitFor(() -> crop.getCroppedImage() != null);
        return crop;
    }

    private Dialog apply(int choice) {
        activity.findViewById(R.id.button_next).performClick();
        // The looper must run before the apply dialog exists and can be found as the latest
        // dialog.
        idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        idle(300);
        // Whichever choice is tapped, the dialog must close.
        assertFalse(dialog.isShowing());
        return dialog;
    }

    /**
     * Keyed by WallpaperManager.FLAG_SYSTEM or FLAG_LOCK; null when nothing was set for that
     * screen.
     */
    private static Bitmap wallpaper(int which) {
        return DeviceWallpapers.SET.get(which);
    }

    @Test
    public void theCropPageShowsTheWallpaperAndTheBarSwitchesFullAndFree() throws Exception {
        CropImageView crop = openCrop();
        // Before any filter, the crop view shows the same center color as the filters preview.
        assertEquals(0x00897B, FiltersTest.centre(crop));
        Bitmap free = crop.getCroppedImage();
        // Free crop is the starting mode and yields a 180 by 320 bitmap here.
        assertEquals(180, free.getWidth());
        assertEquals(320, free.getHeight());
        assertTrue(activity.findViewById(R.id.tab_free_crop).isSelected());

        activity.findViewById(R.id.tab_full_crop).performClick();
        Bitmap full = crop.getCroppedImage();
        // Full crop keeps the 180 width and matches the display's width to height ratio within
        // 0.01.
        float screen = (float) activity.getResources().getDisplayMetrics().widthPixels
                / activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals(180, full.getWidth());
        assertEquals(screen, (float) full.getWidth() / full.getHeight(), 0.01);
        assertTrue(activity.findViewById(R.id.tab_full_crop).isSelected());
        assertFalse(activity.findViewById(R.id.tab_free_crop).isSelected());

        activity.findViewById(R.id.tab_free_crop).performClick();
        assertEquals(320, crop.getCroppedImage().getHeight());
        // Having chosen full crop, a CropChoose event naming Full is recorded.
        assertTrue(events().stream().anyMatch(e -> e.contains("CropChoose") && e.contains("Full")));
    }

    @Test
    public void nextOnTheCropPageAppliesTheCropToHomeLockOrBoth() throws Exception {
        openCrop();
        activity.findViewById(R.id.tab_full_crop).performClick();
        apply(R.id.ll_home);
        // Applying shows the progress bar while the wallpaper is being set.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wallpaper_progress_bar).getVisibility());
        waitFor(() -> wallpaper(WallpaperManager.FLAG_SYSTEM) != null);
        // The full crop set on home only is shorter than the free crop's 320, and the lock screen
        // stays unset.
        assertTrue(wallpaper(WallpaperManager.FLAG_SYSTEM).getHeight() < 320);
        assertNull(wallpaper(WallpaperManager.FLAG_LOCK));
        // The apply event names the crop style and, with no filter chosen, a Filter of null.
        assertTrue(events().stream().anyMatch(e -> e.contains("WallpaperApply") && e.contains("\"CropStyle\":\"Full\"")
                && e.contains("\"Filter\":\"null\"")));

        // A second apply to the lock screen sets that flag as well.
        apply(R.id.ll_lock);
        waitFor(() -> wallpaper(WallpaperManager.FLAG_LOCK) != null);
    }

    private Dialog promo() {
        // The wait checks both that the latest dialog has the promo layout and that it is showing.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_promo) != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theAppliedWallpaperIsAnnouncedAboveTheBarThenThePromoShows() throws Exception {
        settings("[]", LIVE);
        openCrop();
        apply(R.id.ll_both);
        // The both choice sets both flags, each recorded by DeviceWallpapers' loop over the two
        // flags.
        waitFor(() -> wallpaper(WallpaperManager.FLAG_SYSTEM) != null && wallpaper(WallpaperManager.FLAG_LOCK) != null);
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        frames();
        // After the change broadcast the progress bar is hidden, the success text is visible and
        // the bottom bar sits above its resting position.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.wallpaper_progress_bar).getVisibility());
        assertTrue(FiltersTest.shows(activity.getWindow().getDecorView(), activity.getString(R.string.wallpaper_applied_successfully)));
        assertTrue(activity.findViewById(R.id.fl_bottom).getTranslationY() < 0);

        Dialog promo = promo();
        // The title is the cross_promo_title string formatted with the live entry's theme_name.
        assertEquals(activity.getString(R.string.cross_promo_title, "Violet Orbit"),
                ((TextView) promo.findViewById(R.id.tv_promo)).getText().toString());
        View preview = promo.findViewById(R.id.iv_promo_preview);
        // The preview image is laid out square and holds a loaded drawable.
        assertEquals(preview.getWidth(), preview.getHeight());
        assertNotNull(((ImageView) preview).getDrawable());
        promo.findViewById(R.id.iv_promo_close).performClick();
        assertFalse(promo.isShowing());

        // A new broadcast raises the promo again, and its download button opens the market URL
        // built from package_name.
        promo().findViewById(R.id.ll_download).performClick();
        assertFalse(promo.isShowing());
        assertEquals(Uri.parse("market://details?id=com.example.violet"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void thePromoOpensTheLiveWallpaperWhenItIsInstalled() throws Exception {
        settings("[]", LIVE);
        ChooseTest.install("com.example.violet");
        openCrop();
        Dialog promo = promo();
        // With the package installed, the button reads open, the store badge is gone and the tap
        // launches the package.
        assertEquals(activity.getString(R.string.cross_promo_button_open),
                ((TextView) promo.findViewById(R.id.tv_download)).getText().toString());
        assertEquals(View.GONE, promo.findViewById(R.id.google_play_icon).getVisibility());
        promo.findViewById(R.id.ll_download).performClick();
        assertEquals("com.example.violet", shadowOf(activity).getNextStartedActivity().getPackage());
    }
}
