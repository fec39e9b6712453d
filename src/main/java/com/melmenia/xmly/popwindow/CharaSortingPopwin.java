/*
 * A drop-down option list built from the pop_chara_distance array under the anchor; a pick passes
 * its zero-based position to the listener set through setListener, and the list closes.
 */
package com.melmenia.xmly.popwindow;

import android.content.Context;
import android.view.View;

import com.melmenia.xmly.R;

/**
 * 商家距离 (pop_chara_distance); the caller sends distance_num = position+1.
 */
public class CharaSortingPopwin extends OptionPopwin {
    private OnTypeClickListener listener;

    public CharaSortingPopwin(Context context, View anchor) {
        super(context, anchor, R.array.pop_chara_distance);
    }

    public void setListener(OnTypeClickListener listener) {
        this.listener = listener;
    }

    @Override
    void onPick(int position) {
        // Without a listener, a pick only closes the list.
        if (listener != null) {
            listener.onTypeClickListener(position);
        }
    }

    public interface OnTypeClickListener {
        void onTypeClickListener(int position);
    }
}
