/*
 * Static helpers for pixel sizes from dimen resources, two-decimal money strings, and a layout
 * listener that scrolls a root view so a target stays above the soft keyboard.
 */
package com.melmenia.xmly.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.melmenia.xmly.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * View helpers: list divider sizes, money text, keeping a button above the soft keyboard.
 */
public class ViewUtil {

    private ViewUtil() {
        throw new UnsupportedOperationException("u can't fuck me...");
    }

    /** Default list divider (10dp) in px. */
    public static int setDividerHeight(Context context) {
        return setDividerHeight(context, R.dimen.dip_10);
    }

    /** Divider of the given dimen resource in px. */
    public static int setDividerHeight(Context context, int dimenRes) {
        // getDimensionPixelSize rounds to whole pixels, and a nonzero dimension gives at least 1
        // px.
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    /** Two decimals, half up: 12.5 -> "12.50". */
    public static String formatDouble(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "0.00";
        }
        // BigDecimal.valueOf starts from the decimal text of the double, so 2.675 rounds to "2.68"
        // instead of being affected by binary error.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 软键盘弹出时把 root 上移，让 target 露在键盘上方；键盘收起时移回。
     */
    public static void addLayoutListener(final View root, final View target, Context context) {
        if (root == null || target == null) {
            return;
        }
        final float density = context.getResources().getDisplayMetrics().density;
        // Extra space of 10dp kept between the target's bottom and the keyboard.
        final int gap = setDividerHeight(context);
        // The listener runs on every layout pass of the tree, so the offset is recomputed whenever
        // the keyboard opens, closes or the layout changes.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // Height of the window below the visible frame; it is roughly the keyboard height
                // while the keyboard is open.
                int hidden = root.getRootView().getHeight() - visible.bottom;
                int scroll = 0;
                // 被遮住超过 100dp 才当作键盘弹出
                if (hidden > 100 * density) {
                    int[] location = new int[2];
                    target.getLocationInWindow(location);
                    // 去掉已经滚动的距离，算出 target 原本的底部
                    int bottom = location[1] + target.getHeight() + root.getScrollY();
                    // With visible.bottom 1200, a target bottom of 1300 and gap 30, scroll is 130.
                    // A target that is already clear gives a negative value, which becomes 0.
                    scroll = Math.max(0, bottom + gap - visible.bottom);
                }
                // Scrolling only when the offset changes avoids setting the same scroll again on
                // every layout pass.
                if (root.getScrollY() != scroll) {
                    root.scrollTo(0, scroll);
                }
            }
        });
    }
}
