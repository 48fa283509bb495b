// Stand-in for MPAndroidChart's ViewPortHandler, with only the members this app calls.
// It draws nothing: the content area is the whole view.
package com.github.mikephil.charting.utils;

import android.view.View;

public class ViewPortHandler {
    private final View view;

    /**
     * MPAndroidChart's constructor takes no arguments.
     */
    public ViewPortHandler(View view) {
        this.view = view;
    }

    public float contentLeft() {
        return 0f;
    }

    public float contentTop() {
        return 0f;
    }

    /** At least 1 below contentTop, so a view not laid out yet still has a content height. */
    public float contentBottom() {
        return Math.max(1f, view.getHeight());
    }
}
