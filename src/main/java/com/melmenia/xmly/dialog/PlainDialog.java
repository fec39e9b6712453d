package com.melmenia.xmly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * The dialogs' common frame: no title, the layout's own background, centred at 85% of the
 * screen width or, for the bottom sheets, along the bottom edge.
 */
abstract class PlainDialog extends Dialog {

    PlainDialog(Context context, int layoutId, boolean bottom) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        if (bottom) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
        } else {
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
            lp.gravity = Gravity.CENTER;
        }
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /** Finds a view and makes it dismiss the dialog when clicked. */
    View cancelOn(int id) {
        View v = findViewById(id);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }
}
