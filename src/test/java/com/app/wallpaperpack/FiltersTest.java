/*
 * Tests the filters page, which openFilters reaches by starting the app and pressing next once.
 * tapFilter scrolls the filter strip to a position, taps its thumbnail, waits until the progress
 * indicator is no longer visible and runs the looper a while longer. The static helpers centre,
 * isGray and shows read a bitmap's center pixel, compare color channels and search a view tree for
 * visible text; ChooseTest and CropTest use them too.
 */
package com.app.wallpaperpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.wallpaperpack.data.WlpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The filters page. */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest extends AppRunner {

    /**
     * Positions in the 12-entry filter strip; TOON is the position the failure test expects to
     * fail.
     */
    private static final int TOON = 1, GRAYSCALE = 10, BLUR = 11;

    private RecyclerView strip() {
        return activity.findViewById(R.id.thumbnails_recycler);
    }

    private void openFilters() {
        start();
        activity.findViewById(R.id.button_next).performClick();
        frames();
    }

    private void tapFilter(int position) {
        // A holder exists only once its position is laid out, so the strip is scrolled and drawn
        // before the lookup.
        strip().scrollToPosition(position);
        frames();
        strip().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail).performClick();
        waitFor(() -> activity.findViewById(R.id.progress_indicator).getVisibility() != View.VISIBLE);
        idle(500);
    }

    static int centre(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The center pixel with alpha masked off, as 0xRRGGBB.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    static boolean isGray(int color) {
        // Gray means equal red, green and blue bytes: 0x7F7F7F passes, while 0x7F7F80 fails
        // because its blue byte 0x80 differs from red 0x7F; color >> 16 is the red byte alone only
        // because centre has masked alpha away.
        return (color >> 16) == (color & 0xFF) && ((color >> 8) & 0xFF) == (color & 0xFF);
    }

    static boolean shows(View view, String text) {
        // Depth-first search for a TextView with exactly this text; a match counts only if isShown
        // holds, and a hidden match returns false so the search goes on to its siblings.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aFilterTapFiltersThePreviewAndTheCropPageThenShowsTheInfoOnce() {
        openFilters();
        assertEquals(12, strip().getAdapter().getItemCount());
        ImageView preview = activity.findViewById(R.id.place_holder_imageview);
        assertEquals(0x00897B, centre(preview));

        tapFilter(GRAYSCALE);
        assertTrue(isGray(centre(preview)));
        // The chosen filter's name is stored on the current wallpaper.
        assertEquals("GRAYSCALE", WlpManager.getInstance().getCurrentWallpaper().getTransformationName());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_indicator).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recycler_container).getVisibility());
        ImageView crop = activity.findViewById(R.id.crop_image_view);
        // The crop page gets the same filter, applied asynchronously.
        waitFor(() -> isGray(centre(crop)));

        // The first successful filter shows an info MaterialDialog; a later filter tap shows no
        // new one, so the latest dialog is still this object.
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof MaterialDialog && info.isShowing());
        assertTrue(shows(info.getWindow().getDecorView(), activity.getString(R.string.info_dialog_title)));
        ((MaterialDialog) info).getActionButton(DialogAction.POSITIVE).performClick();
        idle(300);
        assertFalse(info.isShowing());

        tapFilter(BLUR);
        assertEquals("BLUR", WlpManager.getInstance().getCurrentWallpaper().getTransformationName());
        assertSame(info, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedFilterShowsAnErrorAndKeepsTheWallpapersFilter() {
        openFilters();
        tapFilter(TOON);
        // A failed filter leaves the transformation name null, shows the error text, keeps the
        // strip visible and shows no info dialog.
        assertEquals(null, WlpManager.getInstance().getCurrentWallpaper().getTransformationName());
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.wallpaper_error)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recycler_container).getVisibility());
        assertNotEquals(ShadowDialog.getLatestDialog().getClass(), MaterialDialog.class);
    }

    @Test
    public void aPreviewThatFailsToLoadLeavesTheStripToPickFrom() throws Exception {
        // A wallpaper whose preview image cannot be loaded.
        settings("[" + wallpaper(1, "missing") + "]", "[]");
        openFilters();
        waitFor(() -> activity.findViewById(R.id.progress_indicator).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recycler_container).getVisibility());
    }

    @Test
    public void tappingThePreviewFadesTheStripOutAndInAndDropsTheInfo() {
        openFilters();
        View preview = activity.findViewById(R.id.place_holder_imageview);
        // Each tap on the preview toggles the strip, and frames lets the fade finish.
        preview.performClick();
        frames();
        assertEquals(View.GONE, strip().getVisibility());
        preview.performClick();
        frames();
        assertEquals(View.VISIBLE, strip().getVisibility());

        tapFilter(GRAYSCALE);
        idle(500);
        // After the strip has been hidden and shown, a filter tap shows no info dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }
}
