/*
 * Stand-in for the maker's support library: DrawableUtils, drawables made from the app's assets
 * (paths such as "sdk/img/x.png"): plain images at a given size, stretchable nine-patches (a
 * ".9.png" keeps its border marks; a plain image stretches at its middle), and state lists.
 * A missing or unreadable asset gives null.
 */
package com.landaRen.support.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DrawableUtils {

    private static final int BORDER_MARK = 0xFF000000;

    private static Bitmap load(Context context, String path) {
        if (context == null || path == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LogUtils.d("no drawable at " + path, e);
            return null;
        }
    }

    private static BitmapDrawable sized(Context context, Bitmap bitmap, int width, int height) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
        scaled.setDensity(context.getResources().getDisplayMetrics().densityDpi);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), scaled);
        drawable.setBounds(0, 0, scaled.getWidth(), scaled.getHeight());
        return drawable;
    }

    public static Drawable getDrawable(Context context, String path) {
        Bitmap bitmap = load(context, path);
        return bitmap == null ? null : sized(context, bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    /** The image at the given height, its width in proportion. */
    public static Drawable getDrawable(Context context, String path, int height) {
        Bitmap bitmap = load(context, path);
        if (bitmap == null) {
            return null;
        }
        return sized(context, bitmap, Math.round((float) bitmap.getWidth() * height / bitmap.getHeight()), height);
    }

    public static Drawable getDrawable(Context context, String path, float height) {
        return getDrawable(context, path, Math.round(height));
    }

    public static Drawable getDrawable(Context context, String path, int width, int height) {
        Bitmap bitmap = load(context, path);
        return bitmap == null ? null : sized(context, bitmap, width, height);
    }

    public static Drawable getDrawable(Context context, String path, float width, float height) {
        return getDrawable(context, path, Math.round(width), Math.round(height));
    }

    /** The image stretched at its middle row and column. */
    public static Drawable createNinePatch(Context context, String path) {
        Bitmap bitmap = load(context, path);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        return ninePatch(context, bitmap, w / 2, w / 2 + 1, h / 2, h / 2 + 1);
    }

    /**
     * The image scaled to the given height and stretched at its middle column only, so that the
     * ends of a round image stay half circles of that height.
     */
    public static Drawable createHalfCircleNinePatch(Context context, String path, int height) {
        Bitmap bitmap = load(context, path);
        if (bitmap == null || height <= 0) {
            return createNinePatch(context, path);
        }
        int width = Math.max(1, Math.round((float) bitmap.getWidth() * height / bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return ninePatch(context, scaled, width / 2, width / 2 + 1, 0, height);
    }

    /** Whether the main button image is round (as wide as high), so buttons get half-circle ends. */
    public static boolean isHalfCircleMainButton(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getAssets().open("sdk/img/m_btn_primary_default.png")) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return false;
        }
        return options.outWidth > 0 && options.outWidth == options.outHeight;
    }

    /**
     * A ".9.png" from the assets at the given height: its black top and left border marks give the
     * stretched column and row (the middle ones when it has none), and the border is cut off.
     */
    public static Drawable getNineDrawableForMainStyleButton(Context context, String path, int height) {
        Bitmap bitmap = load(context, path);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] xs = marks(bitmap, true);
        int[] ys = marks(bitmap, false);
        if (xs != null || ys != null) {
            bitmap = Bitmap.createBitmap(bitmap, 1, 1, w - 2, h - 2);
            w -= 2;
            h -= 2;
        }
        if (xs == null) {
            xs = new int[]{w / 2, w / 2 + 1};
        }
        if (ys == null) {
            ys = new int[]{h / 2, h / 2 + 1};
        }
        float scale = height > 0 ? (float) height / h : 1f;
        int sw = Math.max(1, Math.round(w * scale));
        int sh = Math.max(1, Math.round(h * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, sw, sh, true);
        return ninePatch(context, scaled, Math.round(xs[0] * scale), Math.max(Math.round(xs[0] * scale) + 1, Math.round(xs[1] * scale)),
                Math.round(ys[0] * scale), Math.max(Math.round(ys[0] * scale) + 1, Math.round(ys[1] * scale)));
    }

    /** The first and past-the-last marked pixel of the top row (or left column), inside the border; null when none. */
    private static int[] marks(Bitmap bitmap, boolean top) {
        int length = top ? bitmap.getWidth() : bitmap.getHeight();
        int first = -1;
        int last = -1;
        for (int i = 1; i < length - 1; i++) {
            int pixel = top ? bitmap.getPixel(i, 0) : bitmap.getPixel(0, i);
            if (pixel == BORDER_MARK) {
                if (first < 0) {
                    first = i - 1;
                }
                last = i;
            }
        }
        return first < 0 ? null : new int[]{first, last};
    }

    /** A nine-patch of bitmap stretched in columns x0..x1 and rows y0..y1 (the chunk format that aapt writes). */
    private static Drawable ninePatch(Context context, Bitmap bitmap, int x0, int x1, int y0, int y1) {
        ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * 4 + 9 * 4).order(ByteOrder.nativeOrder());
        chunk.put((byte) 1).put((byte) 2).put((byte) 2).put((byte) 9);
        chunk.putInt(0).putInt(0);
        chunk.putInt(0).putInt(0).putInt(0).putInt(0);
        chunk.putInt(0);
        chunk.putInt(x0).putInt(x1).putInt(y0).putInt(y1);
        for (int i = 0; i < 9; i++) {
            chunk.putInt(1);
        }
        bitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
        return new NinePatchDrawable(context.getResources(), bitmap, chunk.array(), new Rect(), null);
    }

    /** normal, and pressed while pressed. */
    public static StateListDrawable newClickedDrawable(Drawable normal, Drawable pressed) {
        return states(new int[]{android.R.attr.state_pressed}, pressed, normal);
    }

    /** normal, and selected while selected. */
    public static StateListDrawable newSelectedDrawable(Drawable normal, Drawable selected) {
        return states(new int[]{android.R.attr.state_selected}, selected, normal);
    }

    /** normal, and pressed while pressed or selected. */
    public static StateListDrawable newSelector(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        if (pressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
            drawable.addState(new int[]{android.R.attr.state_selected}, pressed);
        }
        if (normal != null) {
            drawable.addState(new int[0], normal);
        }
        return drawable;
    }

    private static StateListDrawable states(int[] state, Drawable inState, Drawable otherwise) {
        StateListDrawable drawable = new StateListDrawable();
        if (inState != null) {
            drawable.addState(state, inState);
        }
        if (otherwise != null) {
            drawable.addState(new int[0], otherwise);
        }
        return drawable;
    }
}
