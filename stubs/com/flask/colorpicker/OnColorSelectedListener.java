// Stands in for the com.flask.colorpicker library (a small working replacement).
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
