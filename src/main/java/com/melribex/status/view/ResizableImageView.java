/*
 * Measures an image view so its width is the size the parent offers and its height keeps the
 * drawable's aspect ratio. Without a drawable of positive intrinsic width, measuring falls back to
 * plain ImageView behaviour.
 */
package com.melribex.status.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width and the drawable's aspect ratio.
 */
public class ResizableImageView extends ImageView {

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // The width check also guards the division on the next line against zero.
        if (d != null && d.getIntrinsicWidth() > 0) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // For a width of 300 and a 400x200 drawable this gives 300 * 200 / 400 = 150; ceil
            // rounds any fraction up.
            int height = (int) Math.ceil((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
