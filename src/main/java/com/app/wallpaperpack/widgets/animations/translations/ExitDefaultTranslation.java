/*
 * Moves a view away from its place. The offset grows linearly from 0 at progress 0 to the full
 * y_offset dimension in pixels at progress 1.
 */
package com.app.wallpaperpack.widgets.animations.translations;

import android.support.annotation.FloatRange;
import android.view.View;

import com.app.wallpaperpack.R;

public class ExitDefaultTranslation implements ViewTranslation {

    @Override
    public void translate(View view, @FloatRange(from = 0.0, to = 1.0) float progress) {
        view.setTranslationY(progress * view.getResources().getDimensionPixelOffset(R.dimen.y_offset));
    }

}
