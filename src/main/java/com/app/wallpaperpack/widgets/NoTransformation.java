/*
 * Picasso transformation that returns the bitmap unchanged, under the fixed cache key "noop".
 */
package com.app.wallpaperpack.widgets;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class NoTransformation implements Transformation {

    @Override
    public String key() {
        return "noop";
    }


    @Override
    public Bitmap transform(Bitmap bitmap) {
        return bitmap;
    }
}
