/*
 * Applies one step of an animation to a view for a progress between 0 and 1.
 */
package com.app.wallpaperpack.widgets.animations.translations;

import android.support.annotation.FloatRange;
import android.view.View;

public interface ViewTranslation {

    void translate(View view, @FloatRange(from = 0.0, to = 1.0) float progress);

}
