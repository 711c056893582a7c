package com.app.wallpaperpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start: the application and MainActivity come up from the manifest, the settings arrive, the
 * loading dialog closes and the wizard shows. Also the README's launcher: it writes
 * target/screenshot.png; -Dtmelib.settings=file:stubs/settings.json gives it a settings document.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppRunner {

    @Test
    public void startsTheWizardAndWritesAScreenshot() throws Exception {
        start();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, pager().getAdapter().getCount());
        RecyclerView list = activity.findViewById(R.id.rv_wallpapers_list);
        assertEquals(activity.getWallpapers().size() + 1 + activity.getLiveWallpapers().size(), list.getAdapter().getItemCount());
        idle(2000);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
