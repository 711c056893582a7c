/*
 * CoordinatorLayout behaviour that keeps a FrameLayout above a Snackbar. It depends on any
 * SnackbarLayout and, each time that view moves, shifts the child up by the part of the bar that
 * is showing.
 */
package com.app.wallpaperpack.widgets;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MoveUpBehaviour extends CoordinatorLayout.Behavior<FrameLayout> {

    public MoveUpBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FrameLayout child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FrameLayout child, View dependency) {
        // Height minus translation is how much of the bar shows. A 144-pixel bar slid down by 44
        // gives -100, and the min with 0 stops the child from ever moving below its place.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        // Returning true tells the layout that the child's position changed.
        return true;
    }

}
