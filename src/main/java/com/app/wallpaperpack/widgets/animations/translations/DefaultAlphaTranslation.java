/*
 * Keeps a view fully opaque whatever the progress, which restores any earlier fade.
 */
package com.app.wallpaperpack.widgets.animations.translations;

import android.support.annotation.FloatRange;
import android.view.View;

public class DefaultAlphaTranslation implements ViewTranslation {

    @Override
    public void translate(View view, @FloatRange(from = 0.0, to = 1.0) float progress) {
        view.setAlpha(1);
    }

}
