/*
 * A drop-down option list over the pop_product_price string array. OptionPopwin is given the
 * anchor and the array, and onPick passes the raw picked position to the OnTypeClickListener, so
 * the price bounds live only with the caller.
 */
package com.melmenia.xmly.popwindow;

import android.content.Context;
import android.view.View;

import com.melmenia.xmly.R;

/**
 * 特产价格区间 (pop_product_price, 6 档); the caller maps position to min/max price.
 */
public class ProductSortingPopwin extends OptionPopwin {
    private OnTypeClickListener listener;

    public ProductSortingPopwin(Context context, View anchor) {
        super(context, anchor, R.array.pop_product_price);
    }

    public void setListener(OnTypeClickListener listener) {
        this.listener = listener;
    }

    @Override
    void onPick(int position) {
        // A pick made before setListener, or after it is set to null, is ignored.
        if (listener != null) {
            listener.onTypeClickListener(position);
        }
    }

    public interface OnTypeClickListener {
        void onTypeClickListener(int position);
    }
}
