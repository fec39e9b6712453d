package com.melmenia.xmly.dialog;

import android.content.Context;
import android.widget.TextView;

import com.melmenia.xmly.R;

/**
 * A title, a text that scrolls when long, and 我知道了 to close.
 */
abstract class TextDialog extends PlainDialog {

    TextDialog(Context context, int titleId, String text) {
        super(context, R.layout.dialog_text, false);
        ((TextView) findViewById(R.id.dlg_text_title)).setText(titleId);
        ((TextView) findViewById(R.id.dlg_text_content)).setText(text);
        cancelOn(R.id.dlg_text_ok);
    }
}
