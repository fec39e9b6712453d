/*
 * A base for full-screen popups: the inflated layout fills the window, and its pop_shade view
 * closes the popup on click. Subclasses look up views with find and appear through showPopWin,
 * which places them at the bottom of the activity's decor view.
 */
package com.melmenia.xmly.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melmenia.xmly.R;

/**
 * The bottom popups: the whole window under a shade, the panel along the bottom edge. A tap on
 * the shade or back closes it.
 */
abstract class BottomPopwin extends PopupWindow {
    /**
     * Package-visible, so subclasses can inflate views, build requests and show toasts with it.
     */
    Context context;

    BottomPopwin(Context context, int layoutId) {
        // true makes the popup focusable, so it takes key events, which lets back close it.
        super(LayoutInflater.from(context).inflate(layoutId, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.context = context;
        // Transparent, so only the layout's own shade and panel are seen.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getContentView().findViewById(R.id.pop_shade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    View find(int id) {
        return getContentView().findViewById(id);
    }

    public void showPopWin(Activity activity) {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
