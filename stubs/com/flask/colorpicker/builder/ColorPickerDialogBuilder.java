// Stands in for the com.flask.colorpicker library (a small working replacement): the dialog shows
// a grid of colour swatches (the initial colour first, then hues spread around the wheel).
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {
    private static final int PER_ROW = 6;
    private final Context context;
    private final AlertDialog.Builder builder;
    private int density = 10;
    private int selectedColor;
    private OnColorSelectedListener colorSelectedListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        this.selectedColor = color;
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        // Only one swatch layout exists, so the wheel type does not change the picker.
        return this;
    }

    /**
     * In the library, density sets how finely the colour wheel is drawn; here it is the number of
     * swatches, the first of which is the initial colour.
     */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.colorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The library fills allColors from all of its colour slots; here the array holds
                // only the selected colour.
                listener.onClick(dialog, selectedColor, new Integer[]{selectedColor});
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(size / 2, size / 2, size / 2, 0);
        final View[] swatches = new View[density];
        LinearLayout row = null;
        for (int i = 0; i < density; i++) {
            if (i % PER_ROW == 0) {
                row = new LinearLayout(context);
                grid.addView(row);
            }
            // The first swatch is the initial colour; the rest spread around the hue wheel.
            final int color = i == 0 ? selectedColor
                    : Color.HSVToColor(new float[]{360.0F * (i - 1) / (density - 1), 1.0F, 1.0F});
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setAlpha(i == 0 ? 1.0F : 0.4F);
            swatch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedColor = color;
                    for (View s : swatches) {
                        s.setAlpha(s == v ? 1.0F : 0.4F);
                    }
                    if (colorSelectedListener != null) {
                        colorSelectedListener.onColorSelected(color);
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(4, 4, 4, 4);
            row.addView(swatch, lp);
            swatches[i] = swatch;
        }
        builder.setView(grid);
        return builder.create();
    }
}
