/*
 * A text dialog with the tip title and the fixed not-shipped message from resources; it takes no
 * data.
 */
package com.melmenia.xmly.dialog;

import android.content.Context;

import com.melmenia.xmly.R;

/**
 * 未发货的兑换记录：请耐心等待发货
 */
public class MallItemDialog2 extends TextDialog {

    public MallItemDialog2(Context context) {
        super(context, R.string.dlg_tip_title, context.getString(R.string.dlg_mall_not_shipped));
    }
}
