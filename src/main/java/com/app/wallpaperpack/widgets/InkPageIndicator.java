/*
 * Draws one circle per page of an attached ViewPager in a horizontal row, filling the current
 * page's circle with the accent color and the rest with the slide_buttons color. Until
 * setViewPager is called the page count is zero, so the view measures to its padding plus one dot
 * of height and draws nothing. The view registers itself as the pager's page-change listener and
 * repaints when a page is selected. Both the measure pass and the draw pass derive the row width
 * from the same page count, diameter and gap.
 */
package com.app.wallpaperpack.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.app.wallpaperpack.R;
import com.app.wallpaperpack.utils.AppUtils;

/**
 * A dot for each page of a ViewPager, the current page's dot marked; it follows page changes.
 */
public class InkPageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dotDiameter;
    private final int gap;
    private ViewPager viewPager;
    private int currentPage;

    public InkPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotDiameter = AppUtils.dpToPixels(context, 8);
        gap = AppUtils.dpToPixels(context, 12);
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        unselectedPaint.setColor(ContextCompat.getColor(context, R.color.slide_buttons));
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Removing before adding keeps a second setViewPager call on the same pager from
        // registering this listener twice, which would deliver each selection twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // The page count may differ from the last measure, so the width is measured again as well
        // as redrawn.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pages = getPageCount();
        // The row is n dots plus n-1 gaps, so 4 pages give 4 diameters plus 3 gaps; 0 pages give
        // minus one gap, which Math.max clamps to 0.
        int width = getPaddingLeft() + getPaddingRight() + Math.max(0, pages * dotDiameter + (pages - 1) * gap);
        int height = getPaddingTop() + getPaddingBottom() + dotDiameter;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int pages = getPageCount();
        float radius = dotDiameter / 2f;
        // Half the space left after the row is the left margin, which centers the row in the
        // view's full width.
        float left = (getWidth() - (pages * dotDiameter + (pages - 1) * gap)) / 2f;
        float centerY = getHeight() / 2f;
        for (int page = 0; page < pages; page++) {
            // Each dot's center sits one diameter plus one gap further right than the previous
            // dot's center.
            canvas.drawCircle(left + radius + page * (dotDiameter + gap), centerY, radius,
                    page == currentPage ? selectedPaint : unselectedPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only a settled selection moves the marked dot, and onPageScrolled ignores offsets, so
        // the mark jumps rather than slides.
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
