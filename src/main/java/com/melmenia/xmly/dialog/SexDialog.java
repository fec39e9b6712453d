/*
 * A bottom sheet with male, female and cancel; a choice closes the sheet, then passes the
 * localized label and its number code to the listener.
 */
package com.melmenia.xmly.dialog;

import android.content.Context;
import android.view.View;

import com.melmenia.xmly.R;

/**
 * 选择性别: reports the text shown and 1为男 2为女.
 */
public class SexDialog extends PlainDialog implements View.OnClickListener {
    private OnSexSelectedListener listener;

    public SexDialog(Context context) {
        super(context, R.layout.dialog_sex, true);
        findViewById(R.id.dlg_sex_male).setOnClickListener(this);
        findViewById(R.id.dlg_sex_female).setOnClickListener(this);
        cancelOn(R.id.dlg_sex_cancel);
    }

    public void setListener(OnSexSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Closes before checking the listener, so the sheet shuts even when nobody listens.
        dismiss();
        if (listener == null) {
            return;
        }
        // Only the male and female views use this listener, so every click that is not male is
        // female: male gives (setmale text, 1), female gives (setfemale text, 2).
        if (v.getId() == R.id.dlg_sex_male) {
            listener.onSexSelectedListener(getContext().getString(R.string.setmale), 1);
        } else {
            listener.onSexSelectedListener(getContext().getString(R.string.setfemale), 2);
        }
    }

    public interface OnSexSelectedListener {
        void onSexSelectedListener(String sex, int num);
    }
}
