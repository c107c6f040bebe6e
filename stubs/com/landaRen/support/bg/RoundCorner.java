/*
 * Stand-in for the maker's support library: RoundCorner, a filled rounded rectangle, optionally
 * with a stroke.
 */
package com.landaRen.support.bg;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

public class RoundCorner extends GradientDrawable {

    public RoundCorner(int color, int radius) {
        setColor(color);
        setCornerRadius(radius);
    }

    public RoundCorner(Context context, int color, int radius, int strokeWidth, int strokeColor) {
        this(color, radius);
        setStroke(strokeWidth, strokeColor);
    }
}
