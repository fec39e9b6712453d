/*
 * A text dialog that fills the express-info format with courier and tracking number; a null value
 * is shown as an empty string.
 */
package com.melmenia.xmly.dialog;

import android.content.Context;

import com.melmenia.xmly.R;

/**
 * 已发货的兑换记录：快递公司与单号
 */
public class MallItemDialog extends TextDialog {

    public MallItemDialog(Context context, String expressCompany, String expressNum) {
        super(context, R.string.dlg_express_title, context.getString(R.string.dlg_express_info,
                expressCompany == null ? "" : expressCompany, expressNum == null ? "" : expressNum));
    }
}
