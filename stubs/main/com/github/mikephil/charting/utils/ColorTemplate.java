// Stand-in for MPAndroidChart's ColorTemplate, with only the members this app calls.
// It draws nothing.
package com.github.mikephil.charting.utils;

/**
 * These colours differ from MPAndroidChart's COLORFUL_COLORS.
 */
public class ColorTemplate {
    /** A few opaque ARGB colours; the app uses the first. */
    public static final int[] COLORFUL_COLORS = {0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFFB8C00};
}
