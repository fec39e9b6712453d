/*
 * A drop-down option list over the pop_product_sort string array. OptionPopwin is given the anchor
 * and the array, and onPick passes the picked position on unchanged to the one OnDateClickListener
 * held here.
 */
package com.melmenia.xmly.popwindow;

import android.content.Context;
import android.view.View;

import com.melmenia.xmly.R;

/**
 * 特产排序 (pop_product_sort); the caller sends sort_type = position+1.
 */
public class ProductScreenPopwin extends OptionPopwin {
    private OnDateClickListener listener;

    public ProductScreenPopwin(Context context, View anchor) {
        super(context, anchor, R.array.pop_product_sort);
    }

    public void setListener(OnDateClickListener listener) {
        this.listener = listener;
    }

    @Override
    void onPick(int position) {
        // With no listener set, the pick is dropped; setListener replaces any earlier listener.
        if (listener != null) {
            listener.onDateClickListener(position);
        }
    }

    public interface OnDateClickListener {
        void onDateClickListener(int position);
    }
}
