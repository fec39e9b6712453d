/*
 * A confirm dialog whose OK reports flag 0 to the listener set through setListener; cancel just
 * closes it.
 */
package com.melmenia.xmly.dialog;

import android.content.Context;

/**
 * 退款失败后是否再次退款; confirm reports flag 0.
 */
public class SecondRefundDialog extends ConfirmDialog {
    private OnConfirmListener listener;

    public SecondRefundDialog(Context context, String msg) {
        super(context, msg);
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    void onConfirm() {
        // Without a listener, confirm only closes the dialog.
        if (listener != null) {
            listener.onConfirmListener(0);
        }
    }

    public interface OnConfirmListener {
        void onConfirmListener(int flag);
    }
}
