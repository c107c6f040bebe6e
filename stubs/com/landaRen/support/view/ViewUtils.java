/*
 * Stand-in for the maker's support library: ViewUtils, views built in code.
 */
package com.landaRen.support.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.landaRen.support.utils.DrawableUtils;

public class ViewUtils {

    /** A text view with its text size in px. */
    public static TextView createTextViewPX(Context context, int size, int color, CharSequence text) {
        return textView(context, TypedValue.COMPLEX_UNIT_PX, size, color, text);
    }

    /** A text view with its text size in sp. */
    public static TextView createTextViewSP(Context context, int size, int color, CharSequence text) {
        return textView(context, TypedValue.COMPLEX_UNIT_SP, size, color, text);
    }

    private static TextView textView(Context context, int unit, int size, int color, CharSequence text) {
        TextView view = new TextView(context);
        view.setTextSize(unit, size);
        view.setTextColor(color);
        view.setText(text);
        return view;
    }

    /** An image view that shows the asset at path, width by height px. */
    public static ImageView createImageView(Context context, String path, int width, int height) {
        ImageView view = new ImageView(context);
        view.setImageDrawable(DrawableUtils.getDrawable(context, path, width, height));
        return view;
    }
}
