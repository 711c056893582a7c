/*
 * Puts a view back at its laid-out vertical position by clearing its Y translation, whatever the
 * progress.
 */
package com.app.wallpaperpack.widgets.animations.translations;

import android.support.annotation.FloatRange;
import android.view.View;

public class DefaultPositionTranslation implements ViewTranslation {

    @Override
    public void translate(View view, @FloatRange(from = 0.0, to = 1.0) float progress) {
        view.setTranslationY(0);
    }

}
