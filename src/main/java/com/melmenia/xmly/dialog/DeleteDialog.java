/*
 * A confirm dialog for deleting one row: it keeps the row position given at construction and on
 * confirm passes flag 0 with that position to the listener.
 */
package com.melmenia.xmly.dialog;

import android.content.Context;

/**
 * 确认删除第 pos 行; confirm reports flag 0 and hands pos back unchanged.
 */
public class DeleteDialog extends ConfirmDialog {
    private OnConfirmListener listener;
    /**
     * Index into the caller's list; never changed here.
     */
    private int pos;

    public DeleteDialog(Context context, String msg, int pos) {
        super(context, msg);
        this.pos = pos;
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    void onConfirm() {
        // Without a listener, confirm only closes the dialog.
        if (listener != null) {
            listener.onConfirmListener(0, pos);
        }
    }

    public interface OnConfirmListener {
        void onConfirmListener(int flag, int pos);
    }
}
