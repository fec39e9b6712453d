package com.melmenia.xmly.dialog;

import android.content.Context;

/**
 * 退出登录与支付结果的提示框; confirm reports flag 0. A dialog with no listener (the failed and
 * cancelled payments) just closes.
 */
public class QuitAndClearDialog extends ConfirmDialog {
    private OnConfirmListener listener;

    public QuitAndClearDialog(Context context, String msg) {
        super(context, msg);
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    void onConfirm() {
        if (listener != null) {
            listener.onConfirmListener(0);
        }
    }

    public interface OnConfirmListener {
        void onConfirmListener(int flag);
    }
}
