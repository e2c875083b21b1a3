/*
 * Draws a light grey disc and fills it from the bottom with the wave paint in proportion to
 * progress. onDraw clips a full-width rectangle to a circular path, so setProgress and
 * setWaveColor only store state and call invalidate to get a redraw.
 */
package com.melribex.status.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circle filled from the bottom up to the progress percentage (0..100) in the wave colour.
 */
public class CircularFillableLoaders extends View {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private int progress;

    public CircularFillableLoaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(Color.LTGRAY);
        wavePaint.setColor(Color.BLUE);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Uses the shorter side so the circle fits a non-square view; for 300x200 the radius is
        // 100, centred at (150, 100).
        float radius = Math.min(w, h) / 2.0F;
        canvas.drawCircle(w / 2.0F, h / 2.0F, radius, bgPaint);
        // The path is reused on every draw, so it is reset first; otherwise circles from earlier
        // draws would pile up in it.
        clip.reset();
        clip.addCircle(w / 2.0F, h / 2.0F, radius, Path.Direction.CW);
        // Save and restore around the clip so later drawing on this canvas is not limited to the
        // circle.
        canvas.save();
        canvas.clipPath(clip);
        // The top edge is h minus progress percent of h; with h = 200 and progress 25 it is 200 -
        // 50 = 150, so the bottom quarter is filled. Progress is not clamped, but the clip still
        // keeps the paint inside the circle.
        canvas.drawRect(0, h - (float) h * progress / 100.0F, w, h, wavePaint);
        canvas.restore();
    }
}
