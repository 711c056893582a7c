/*
 * Fades a view out as progress rises: alpha is 1 at progress 0, 0.5 at 0.5 and 0 at 1.
 */
package com.app.wallpaperpack.widgets.animations.translations;

import android.support.annotation.FloatRange;
import android.view.View;

public class AlphaTranslation implements ViewTranslation {

    @Override
    public void translate(View view, @FloatRange(from = 0.0, to = 1.0) float progress) {
        view.setAlpha(1 - progress);
    }

}
