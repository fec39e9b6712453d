/*
 * A centred message dialog with cancel and confirm buttons; subclasses supply onConfirm, which the
 * confirm button runs once the dialog is closed.
 */
package com.melmenia.xmly.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melmenia.xmly.R;

/**
 * A message with 取消 / 确定: cancel just closes, confirm closes and calls onConfirm.
 */
abstract class ConfirmDialog extends PlainDialog {

    ConfirmDialog(Context context, String msg) {
        // false selects the centred frame at 85% of screen width rather than a bottom sheet.
        super(context, R.layout.dialog_confirm, false);
        ((TextView) findViewById(R.id.dlg_confirm_msg)).setText(msg);
        cancelOn(R.id.dlg_confirm_cancel);
        findViewById(R.id.dlg_confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before onConfirm, so the dialog is already closing when the
                // subclass callback starts.
                dismiss();
                onConfirm();
            }
        });
    }

    abstract void onConfirm();
}
