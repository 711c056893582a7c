/*
 * Three tests share the app start from AppRunner. The first checks the state after a normal start
 * and then draws the whole window into a PNG. The other two give settings that are empty of
 * wallpapers or cannot be read, and both expect the same two drawable-backed wallpapers. Live
 * wallpapers come only from the second settings list, so unreadable settings leave none.
 */
package com.app.wallpaperpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.wallpaperpack.data.Wallpaper;
import com.app.wallpaperpack.widgets.LoadingScreenDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start: the application and MainActivity come up from the manifest, the settings arrive, the
 * loading dialog closes and the wizard shows. Also the README's launcher: it writes
 * target/screenshot.png; -Dtmelib.settings=file:stubs/settings.json gives it a settings document.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppRunner {

    @Test
    public void startsTheWizardAndWritesAScreenshot() throws Exception {
        start();
        // The latest dialog is the loading dialog, which must already be dismissed once the
        // settings have arrived.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingScreenDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The wizard has three pages.
        assertEquals(3, pager().getAdapter().getCount());
        RecyclerView list = activity.findViewById(R.id.rv_wallpapers_list);
        // The list shows every wallpaper, then one extra row, then the live wallpapers; for
        // example, 2 wallpapers and 1 live wallpaper give 4 items.
        assertEquals(activity.getWallpapers().size() + 1 + activity.getLiveWallpapers().size(), list.getAdapter().getItemCount());
        // Lets two seconds of posted work run so that the screenshot shows a settled screen.
        idle(2000);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory is absent.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void settingsWithoutWallpapersFallBackToTheBundledOnes() throws Exception {
        // The first list has no wallpapers and the second has one live wallpaper with theme id 7.
        settings("[]", "[{\"theme_id\": 7, \"package_name\": \"com.example.live\"}]");
        start();
        assertBundledWallpapers();
        assertEquals(1, activity.getLiveWallpapers().size());
    }

    @Test
    public void unreadableSettingsFallBackToTheBundledWallpapers() throws Exception {
        // The file URL cannot be opened, so no settings arrive at all and the bundled wallpapers
        // are used.
        System.setProperty("tmelib.settings", "file:/no/such/settings.json");
        start();
        assertBundledWallpapers();
        assertTrue(activity.getLiveWallpapers().isEmpty());
    }

    /**
     * The bundled set is checked by order as well as by count: wallpaper_1_file comes first.
     */
    private void assertBundledWallpapers() {
        assertEquals(2, activity.getWallpapers().size());
        Wallpaper first = activity.getWallpapers().get(0);
        assertEquals(R.drawable.wallpaper_1_file, first.getResourceId());
        assertEquals(R.drawable.wallpaper_2_file, activity.getWallpapers().get(1).getResourceId());
    }
}
