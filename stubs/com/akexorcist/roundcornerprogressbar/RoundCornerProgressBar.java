// Stand-in for com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar: a rounded grey track filled in green
// in proportion to progress / max.
package com.akexorcist.roundcornerprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundCornerProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float max = 100;
    private float progress;

    /**
     * The bar's own XML attributes, such as colours, radius, max and progress, are not read here,
     * so only setMax and setProgress change it.
     */
    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(0xFFDDDDDD);
        canvas.drawRoundRect(rect, r, r, paint);
        rect.right = max > 0 ? getWidth() * Math.max(0, Math.min(progress / max, 1)) : 0;
        paint.setColor(0xFF2E7D32);
        canvas.drawRoundRect(rect, r, r, paint);
    }
}
