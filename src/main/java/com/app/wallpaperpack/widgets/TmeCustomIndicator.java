/*
 * Loading indicator for the com.wang.avi library that draws a drawable in the centre, pulsing in
 * size, with two spinning arcs around it. onCreateAnimators builds three looping animators that
 * write scaleFloat1, scaleFloat2 and degrees and call postInvalidate. draw then reads those fields
 * to size the image and to scale and rotate the arcs. Each instance decodes its own bitmap when it
 * is constructed.
 */
package com.app.wallpaperpack.widgets;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.app.wallpaperpack.MainApplication;
import com.app.wallpaperpack.R;
import com.wang.avi.Indicator;

import java.util.ArrayList;

public class TmeCustomIndicator extends Indicator {

    /**
     * Decoded as the field is set up, so MainApplication.getContext() must already return a
     * context when the indicator is created.
     */
    private Bitmap bitmap = BitmapFactory.decodeResource(MainApplication.getContext().getResources(), R.drawable.redraw_wallpapers);
    /**
     * Angle of the arc pair, from 0 to 360, set by the rotate animator.
     */
    private float degrees;
    /**
     * Scale of the centred image, set by the first animator.
     */
    private float scaleFloat1;
    /**
     * Scale of the arc pair, set by the second animator.
     */
    private float scaleFloat2;

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float radius = getWidth() / 2;
        float halfHeight = getHeight() / 2;
        // Save and restore around the image drawing keep the image free of the translate, scale
        // and rotate that follow, which apply only to the arcs.
        canvas.save();
        paint.setStyle(Paint.Style.FILL);
        Rect rect = new Rect(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
        // The inset keeps the scaled image centred. With width 100 and scale 0.6, left is
        // (int)(100 - 60 - 1) / 2 = 19, giving a destination from 19 to 81.
        int left = (int) (getWidth() - getWidth() * scaleFloat1 - 1) / 2;
        int top = (int) (getHeight() - getHeight() * scaleFloat1 - 1) / 2;
        Rect rect1 = new Rect(left, top, getWidth() - left, getHeight() - top);
        canvas.drawBitmap(bitmap, rect, rect1, null);
        canvas.restore();
        // Moves the origin to the view centre, so scaling and rotation pivot there.
        canvas.translate(radius, halfHeight);
        canvas.scale(scaleFloat2, scaleFloat2);
        canvas.rotate(degrees);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);

        // Two 90-degree arcs starting at 225 and 45 degrees sit on opposite sides, with two
        // 90-degree gaps between them. Their bounds are inset 12 pixels from the edges before
        // scaling.
        float[] angles = new float[]{225, 45};
        for (int i = 0; i < 2; i++) {
            RectF rectf = new RectF(-radius + 12, -halfHeight + 12, radius - 12, halfHeight - 12);
            canvas.drawArc(rectf, angles[i], 90, false, paint);
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        // Each animator runs for one second and repeats forever. The scales dip to 0.6 and
        // return to 1.
        ValueAnimator scaleAnim1 = ValueAnimator.ofFloat(1.0f, 0.6f, 1.0f);
        scaleAnim1.setDuration(1000);
        scaleAnim1.setRepeatCount(ValueAnimator.INFINITE);
        addUpdateListener(scaleAnim1, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleFloat1 = (Float) animation.getAnimatedValue();
                postInvalidate();
            }
        });

        ValueAnimator scaleAnim2 = ValueAnimator.ofFloat(1.0f, 0.6f, 1.0f);
        scaleAnim2.setDuration(1000);
        scaleAnim2.setRepeatCount(ValueAnimator.INFINITE);
        addUpdateListener(scaleAnim2, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleFloat2 = (Float) animation.getAnimatedValue();
                postInvalidate();
            }
        });

        // Goes through 180 to 360, one full turn each second. On repeat the value jumps from 360
        // to 0, which is the same angle, so the spin looks continuous.
        ValueAnimator rotateAnim = ValueAnimator.ofFloat(0f, 180f, 360f);
        rotateAnim.setDuration(1000);
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        addUpdateListener(rotateAnim, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                degrees = (Float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        animators.add(scaleAnim1);
        animators.add(scaleAnim2);
        animators.add(rotateAnim);
        return animators;
    }
}
