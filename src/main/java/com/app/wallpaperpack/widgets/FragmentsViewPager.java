/*
 * ViewPager whose swiping can be turned off. While canScroll is false, it neither intercepts nor
 * handles touch events, so only code can change the page. The neighbour-index helpers return the
 * current index minus or plus one, which can fall outside the adapter's range, for example -1 on
 * the first page.
 */
package com.app.wallpaperpack.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FragmentsViewPager extends ViewPager {

    /**
     * Starts false, so a new pager ignores swipes until setCanScroll(true) is called.
     */
    private boolean canScroll = false;

    public FragmentsViewPager(Context context) {
        super(context);
    }

    public FragmentsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPreviousItem() {
        return getCurrentItem() - 1;
    }

    public int getNextItem() {
        return getCurrentItem() + 1;
    }

    public boolean canScroll() {
        return canScroll;
    }

    public void setCanScroll(boolean isEnable) {
        this.canScroll = isEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets the touch reach child views instead of starting a drag.
        if (!canScroll) return false;
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll) return false;
        return super.onTouchEvent(event);
    }

}
