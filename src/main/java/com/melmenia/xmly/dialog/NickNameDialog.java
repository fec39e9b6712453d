/*
 * A centred dialog for editing a nickname: OK trims the input, and a blank result shows a toast
 * and leaves the dialog open; otherwise it closes and passes the name to the listener set through
 * setListener.
 */
package com.melmenia.xmly.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;

/**
 * 修改昵称; an empty name is refused with a toast and the dialog stays open.
 */
public class NickNameDialog extends PlainDialog {
    private OnNameSelectedListener listener;

    public NickNameDialog(Context context) {
        super(context, R.layout.dialog_nick_name, false);
        final EditText input = (EditText) findViewById(R.id.dlg_nick_input);
        cancelOn(R.id.dlg_nick_cancel);
        findViewById(R.id.dlg_nick_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim makes an all-space entry count as empty; for example "  " becomes "" and is
                // refused.
                String name = input.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    MyToast.show(getContext(), getContext().getString(R.string.dlg_nick_empty));
                    // Returning before dismiss lets the user correct the name without reopening
                    // the dialog.
                    return;
                }
                // With a null listener the name is simply dropped after closing.
                dismiss();
                if (listener != null) {
                    listener.onNameSelectedListener(name);
                }
            }
        });
    }

    public void setListener(OnNameSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnNameSelectedListener {
        void onNameSelectedListener(String nickName);
    }
}
