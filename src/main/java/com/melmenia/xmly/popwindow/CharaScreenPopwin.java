/*
 * A drop-down option list built from the pop_chara_sort array under the anchor; a pick passes its
 * zero-based position to the listener set through setListener, and the list closes.
 */
package com.melmenia.xmly.popwindow;

import android.content.Context;
import android.view.View;

import com.melmenia.xmly.R;

/**
 * 商家排序 (pop_chara_sort); the caller sends sort_type = position+1.
 */
public class CharaScreenPopwin extends OptionPopwin {
    private OnDateClickListener listener;

    public CharaScreenPopwin(Context context, View anchor) {
        super(context, anchor, R.array.pop_chara_sort);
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
