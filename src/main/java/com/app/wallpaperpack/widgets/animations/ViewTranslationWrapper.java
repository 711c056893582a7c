package com.app.wallpaperpack.widgets.animations;

import android.support.annotation.FloatRange;
import android.view.View;

import com.app.wallpaperpack.widgets.animations.translations.ViewTranslation;

/**
 * Wraps a view with the translation that moves it in as a page change progresses.
 */
public class ViewTranslationWrapper {

    private final View view;
    private final ViewTranslation enterTranslation;

    public ViewTranslationWrapper(View view, ViewTranslation enterTranslation) {
        this.view = view;
        this.enterTranslation = enterTranslation;
    }

    public void enterTranslate(@FloatRange(from = 0.0, to = 1.0) float progress) {
        enterTranslation.translate(view, progress);
    }
}
