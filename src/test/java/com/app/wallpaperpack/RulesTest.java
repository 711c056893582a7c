/*
 * Checks three helpers without an activity: AppUtils.generateCircularBitmap, MoveUpBehaviour's
 * response to a snackbar, and the translation classes that move or fade a view by a progress
 * fraction. GraphicsMode NATIVE makes Robolectric really draw into bitmaps, so the pixel reads in
 * the circle test mean something.
 */
package com.app.wallpaperpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import com.app.wallpaperpack.utils.AppUtils;
import com.app.wallpaperpack.widgets.MoveUpBehaviour;
import com.app.wallpaperpack.widgets.animations.translations.AlphaTranslation;
import com.app.wallpaperpack.widgets.animations.translations.DefaultAlphaTranslation;
import com.app.wallpaperpack.widgets.animations.translations.DefaultPositionTranslation;
import com.app.wallpaperpack.widgets.animations.translations.EnterDefaultTranslation;
import com.app.wallpaperpack.widgets.animations.translations.ExitDefaultTranslation;
import com.app.wallpaperpack.widgets.animations.translations.NoTranslation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules of the app's widgets and helpers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    /**
     * Snackbar and CoordinatorLayout check for an AppCompat theme, so every view here is built on
     * a wrapper that carries AppTheme.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void theCircleSpansHalfTheShorterSide() {
        // On a 100×300 bitmap the shorter side is 100, so the circle has radius 50 and its centre
        // is at (50, 150), in the bitmap's own coordinates.
        Bitmap tall = Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.RED);
        Bitmap circle = AppUtils.generateCircularBitmap(tall);
        // (50,102) and (2,150) are 48 from the centre, so they are inside and stay red; (50,98)
        // and (50,202) are 52 away and (5,105) is about 64 away, so they are outside.
        assertEquals(Color.RED, circle.getPixel(50, 150));
        assertEquals(Color.RED, circle.getPixel(50, 102));
        assertEquals(Color.RED, circle.getPixel(2, 150));
        // Outside the circle the pixels must be fully transparent, not just a different colour, so
        // only alpha is compared.
        assertEquals(0, Color.alpha(circle.getPixel(50, 98)));
        assertEquals(0, Color.alpha(circle.getPixel(50, 202)));
        assertEquals(0, Color.alpha(circle.getPixel(5, 105)));
    }

    @Test
    public void theBottomBarRisesByTheVisiblePartOfASnackbar() {
        MoveUpBehaviour behaviour = new MoveUpBehaviour(context, null);
        CoordinatorLayout parent = new CoordinatorLayout(context);
        FrameLayout bar = new FrameLayout(context);
        View snackbar = Snackbar.make(parent, "text", Snackbar.LENGTH_SHORT).getView();
        // Only a snackbar's view counts as a dependency; a plain View does not.
        assertTrue(behaviour.layoutDependsOn(parent, bar, snackbar));
        assertFalse(behaviour.layoutDependsOn(parent, bar, new View(context)));

        // A 48 px snackbar pushed 16 px down shows 48 − 16 = 32 px, so the bar rises by 32, which
        // is a translation of −32.
        snackbar.layout(0, 0, 100, 48);
        snackbar.setTranslationY(16);
        behaviour.onDependentViewChanged(parent, bar, snackbar);
        assertEquals(-32, bar.getTranslationY(), 0.01);
        // At 60 px the snackbar is entirely below its 48 px height, so the bar returns to 0 and is
        // not pushed down by 12.
        snackbar.setTranslationY(60);
        behaviour.onDependentViewChanged(parent, bar, snackbar);
        assertEquals(0, bar.getTranslationY(), 0.01);
    }

    @Test
    public void translationsFollowTheProgress() {
        View view = new View(context);
        // offset is the y_offset dimension, the full distance that the vertical translations
        // scale.
        float offset = context.getResources().getDimensionPixelOffset(R.dimen.y_offset);
        // Entering at progress 0.25 leaves (1 − 0.25) × offset, so the view comes down from the
        // offset towards 0.
        new EnterDefaultTranslation().translate(view, 0.25f);
        assertEquals(0.75f * offset, view.getTranslationY(), 0.01);
        // Exiting scales the other way, so 0.25 × offset.
        new ExitDefaultTranslation().translate(view, 0.25f);
        assertEquals(0.25f * offset, view.getTranslationY(), 0.01);
        // NoTranslation leaves the previous 0.25 × offset untouched, whatever the progress.
        new NoTranslation().translate(view, 1);
        assertEquals(0.25f * offset, view.getTranslationY(), 0.01);
        // DefaultPositionTranslation resets the view to 0 even at progress 0.5.
        new DefaultPositionTranslation().translate(view, 0.5f);
        assertEquals(0, view.getTranslationY(), 0.01);
        // Alpha fades as 1 − progress, so 0.25 gives 0.75; DefaultAlphaTranslation then restores
        // full opacity at any progress.
        new AlphaTranslation().translate(view, 0.25f);
        assertEquals(0.75f, view.getAlpha(), 0.01);
        new DefaultAlphaTranslation().translate(view, 0.5f);
        assertEquals(1, view.getAlpha(), 0.01);
    }
}
