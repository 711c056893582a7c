/*
 * Moves a view into place. At progress 0 it is displaced by the y_offset dimension in pixels, and
 * it reaches its laid-out position at progress 1, moving linearly.
 */
package com.app.wallpaperpack.widgets.animations.translations;

import android.support.annotation.FloatRange;
import android.view.View;

import com.app.wallpaperpack.R;

public class EnterDefaultTranslation implements ViewTranslation {

    @Override
    public void translate(View view, @FloatRange(from = 0.0, to = 1.0) float progress) {
        view.setTranslationY((1 - progress) * view.getResources().getDimensionPixelOffset(R.dimen.y_offset));
    }

}
