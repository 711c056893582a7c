/*
 * Leaves the view untouched at every progress, for callers that need a ViewTranslation with no
 * effect.
 */
package com.app.wallpaperpack.widgets.animations.translations;

import android.support.annotation.FloatRange;
import android.view.View;

public class NoTranslation implements ViewTranslation {

    @Override
    public void translate(View view, @FloatRange(from = 0.0, to = 1.0) float progress) {
        // Nothing
    }

}
