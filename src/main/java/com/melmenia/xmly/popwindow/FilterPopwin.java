/*
 * A drop-down option list built from the pop_line_filter array under the anchor; a pick passes its
 * zero-based position to the listener set through setListener, and the list closes.
 */
package com.melmenia.xmly.popwindow;

import android.content.Context;
import android.view.View;

import com.melmenia.xmly.R;

/**
 * 线路分类 (pop_line_filter); the caller sends cate_id = position+1.
 */
public class FilterPopwin extends OptionPopwin {
    private OnDateClickListener listener;

    public FilterPopwin(Context context, View anchor) {
        super(context, anchor, R.array.pop_line_filter);
    }

    public void setListener(OnDateClickListener listener) {
        this.listener = listener;
    }

    @Override
    void onPick(int position) {
        // Without a listener, a pick only closes the list.
        if (listener != null) {
            listener.onDateClickListener(position);
        }
    }

    public interface OnDateClickListener {
        void onDateClickListener(int position);
    }
}
