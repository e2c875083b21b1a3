// Stands in for the com.flask.colorpicker library (a small working replacement): only the
// wheel type enum is used by callers.
package com.flask.colorpicker;

/**
 * This is a plain class here, unlike the library's ColorPickerView, which is a View.
 */
public class ColorPickerView {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }
}
