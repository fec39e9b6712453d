/*
 * A centred progress dialog whose message is set each time through show(String).
 */
package com.melmenia.xmly.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.melmenia.xmly.R;

/**
 * 压缩、上传时的转圈提示; back closes it, a touch outside does not.
 */
public class LoadingDialog extends PlainDialog {
    private TextView msgView;

    public LoadingDialog(Context context) {
        super(context, R.layout.dialog_loading, false);
        msgView = (TextView) findViewById(R.id.dlg_loading_msg);
        // This replaces the 85% width set by the base frame, so the dialog shrinks to fit the
        // spinner and message.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    public void show(String msg) {
        msgView.setText(msg);
        show();
    }
}
