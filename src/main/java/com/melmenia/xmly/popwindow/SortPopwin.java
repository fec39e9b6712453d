/*
 * A drop-down option list over the pop_line_sort string array, built like the product pickers.
 * OptionPopwin receives the anchor and the array, and onPick passes the picked position to the
 * OnTypeClickListener.
 */
package com.melmenia.xmly.popwindow;

import android.content.Context;
import android.view.View;

import com.melmenia.xmly.R;

/**
 * 线路排序 (pop_line_sort); the caller sends sort_type = position+1.
 */
public class SortPopwin extends OptionPopwin {
    private OnTypeClickListener listener;

    public SortPopwin(Context context, View anchor) {
        super(context, anchor, R.array.pop_line_sort);
    }

    public void setListener(OnTypeClickListener listener) {
        this.listener = listener;
    }

    @Override
    void onPick(int position) {
        // With no listener set, the pick is ignored.
        if (listener != null) {
            listener.onTypeClickListener(position);
        }
    }

    public interface OnTypeClickListener {
        void onTypeClickListener(int position);
    }
}
