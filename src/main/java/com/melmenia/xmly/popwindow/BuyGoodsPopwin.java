/*
 * A bottom popup holding a purchase count that starts at 1: minus lowers it but not below 1, plus
 * raises it with no upper limit, and confirm closes the popup and passes the count to the
 * listener.
 */
package com.melmenia.xmly.popwindow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melmenia.xmly.R;

/**
 * 购买数量: − / + (at least 1) and 确定购买, which closes and reports the count.
 */
public class BuyGoodsPopwin extends BottomPopwin implements View.OnClickListener {
    private OnGoodsBuyListener listener;
    private TextView countView;
    /**
     * Stays at 1 or more, since the only decrement is guarded.
     */
    private int count = 1;

    public BuyGoodsPopwin(Context context) {
        super(context, R.layout.pop_buy_goods);
        countView = (TextView) find(R.id.pop_buy_count);
        // "" + count converts the int, because setText with a bare int would be read as a resource
        // id.
        countView.setText("" + count);
        find(R.id.pop_buy_minus).setOnClickListener(this);
        find(R.id.pop_buy_plus).setOnClickListener(this);
        find(R.id.pop_buy_confirm).setOnClickListener(this);
    }

    public void setListener(OnGoodsBuyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_buy_minus:
                // At 1, a minus tap leaves the count at 1 but still rewrites the text.
                if (count > 1) {
                    count--;
                }
                countView.setText("" + count);
                break;
            case R.id.pop_buy_plus:
                count++;
                countView.setText("" + count);
                break;
            case R.id.pop_buy_confirm:
                // Closes even with no listener, and the count passed on is the one shown at the
                // tap.
                dismiss();
                if (listener != null) {
                    listener.onBuyConfirm(count);
                }
                break;
        }
    }

    public interface OnGoodsBuyListener {
        void onBuyConfirm(int count);
    }
}
