// Stand-in for the Android Image Cropper library, which no registry serves: see README.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for the Android Image Cropper library, which no registry serves: shows a bitmap with a
 * crop window over it. Aspect ratio -1 (Full) makes the window the largest centred one with the
 * screen's aspect ratio; -3 (Free) starts with the whole bitmap and a drag spans a new window.
 * getCroppedImage returns the pixels inside the window.
 */
public class CropImageView extends ImageView {

    private static final int FULL = -1;
    private static final int FREE = -3;

    private final Paint windowPaint = new Paint();
    private Bitmap bitmap;
    private Rect window = new Rect();
    private int aspectRatio = FREE;
    private float downX, downY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowPaint.setStyle(Paint.Style.STROKE);
        windowPaint.setStrokeWidth(4);
        windowPaint.setColor(Color.WHITE);
    }

    /**
     * This stub ignores the argument, unlike the library's CropImageView, where it turns the zoom
     * that follows a resized crop window on or off.
     */
    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
        setAspectRatio(aspectRatio);
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (aspectRatio == FULL) {
            DisplayMetrics screen = getResources().getDisplayMetrics();
            float ratio = (float) screen.widthPixels / screen.heightPixels;
            width = Math.min(width, Math.round(height * ratio));
            height = Math.min(height, Math.round(width / ratio));
        }
        int left = (bitmap.getWidth() - width) / 2;
        int top = (bitmap.getHeight() - height) / 2;
        window = new Rect(left, top, left + width, top + height);
        invalidate();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null || window.isEmpty()) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, window.left, window.top, window.width(), window.height());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || aspectRatio != FREE) {
            return false;
        }
        Matrix toBitmap = new Matrix();
        getImageMatrix().invert(toBitmap);
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        toBitmap.mapPoints(point);
        float x = Math.max(0, Math.min(bitmap.getWidth(), point[0]));
        float y = Math.max(0, Math.min(bitmap.getHeight(), point[1]));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
        } else {
            RectF spanned = new RectF(Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y));
            if (spanned.width() >= 1 && spanned.height() >= 1) {
                spanned.round(window);
                invalidate();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            RectF shown = new RectF(window);
            getImageMatrix().mapRect(shown);
            shown.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(shown, windowPaint);
        }
    }
}
