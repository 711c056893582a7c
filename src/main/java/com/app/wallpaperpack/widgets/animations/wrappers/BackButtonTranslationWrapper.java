package com.app.wallpaperpack.widgets.animations.wrappers;

import android.view.View;

import com.app.wallpaperpack.widgets.animations.ViewTranslationWrapper;
import com.app.wallpaperpack.widgets.animations.translations.EnterDefaultTranslation;

/**
 * The back button rises into the bottom bar as the wizard moves from the first page to the second.
 */
public class BackButtonTranslationWrapper extends ViewTranslationWrapper {

    public BackButtonTranslationWrapper(View view) {
        super(view, new EnterDefaultTranslation());
    }
}
