/*
 * Sets a view's layout size to the full screen width and half that height, reusing the view's
 * existing layout params when it has them.
 */
package com.melmenia.xmly.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes full-width pictures (list covers, banners) by the screen width.
 */
public class ImgUtil {
    /** 高 = 宽 / 2 */
    private static final int WIDTH_RATIO = 2;
    private static final int HEIGHT_RATIO = 1;

    private ImgUtil() {
        throw new UnsupportedOperationException("u can't fuck me...");
    }

    /** Screen width wide, half of that high. */
    public static void setLayoutWidthAndHeight(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Integer arithmetic: a width of 1080 gives 540, and 1081 also gives 540.
        int height = width * HEIGHT_RATIO / WIDTH_RATIO;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view that has not been added to a parent yet may have no params, so plain
        // ViewGroup.LayoutParams are created.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }
}
