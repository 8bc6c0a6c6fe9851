/*
 * Indeterminate spinner that draws a 270-degree arc whose start angle a looping animator sweeps
 * through 360 degrees every second. The animation runs only after startAnimation is called. It is
 * cancelled when the view is hidden or detached, so it must be started again after the view is
 * shown.
 */
package com.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class CircularProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final ValueAnimator spin = ValueAnimator.ofFloat(0, 360);
    private float angle;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke color comes from the theme's colorAccent, falling back to gray, and the
        // TypedArray is recycled straight after.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        paint.setColor(a.getColor(0, Color.GRAY));
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 4 dp converted to pixels: at density 2 it is 8 px wide.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        spin.setDuration(1000);
        spin.setRepeatCount(ValueAnimator.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        // Each frame stores the new angle and invalidates the view, so onDraw redraws the arc
        // rotated.
        spin.addUpdateListener(animator -> {
            angle = (float) animator.getAnimatedValue();
            invalidate();
        });
    }

    public void startAnimation() {
        spin.start();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) spin.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        spin.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke width is inset on every side so the round caps stay inside the view: an
        // 8 px stroke on a 48x48 view gives bounds from 4 to 44.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270, false, paint);
    }
}
