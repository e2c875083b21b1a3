/*
 * Callback for a tapped item, given its View and its bound model.
 */
package com.melribex.status.adapters;

import android.view.View;

public interface OnItemClickListner<T> {
    void onItemClick(View view, T model);
}
