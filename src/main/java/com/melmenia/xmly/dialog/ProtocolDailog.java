/*
 * A centred text dialog showing the given agreement text under the protocol title, with one close
 * button.
 */
package com.melmenia.xmly.dialog;

import android.content.Context;

import com.melmenia.xmly.R;

/**
 * 身份认证的服务协议
 */
public class ProtocolDailog extends TextDialog {

    public ProtocolDailog(Context context, String text) {
        super(context, R.string.dlg_protocol_title, text);
    }
}
