/*
 * A centred text dialog showing the given text under the disclaimer title, with one close button.
 */
package com.melmenia.xmly.dialog;

import android.content.Context;

import com.melmenia.xmly.R;

/**
 * 结伴游报名的免责协议
 */
public class DisclaimerDailog extends TextDialog {

    public DisclaimerDailog(Context context, String text) {
        super(context, R.string.dlg_disclaimer_title, text);
    }
}
