/*
 * Tabbed screen of places the user wants to go, with one page for activities and one for
 * merchants.
 */
package com.melmenia.xmly.ui.act.my;

import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseTabAct;
import com.melmenia.xmly.ui.act.my.fgt_want.MyActive;
import com.melmenia.xmly.ui.act.my.fgt_want.MyMerchant;

/**
 * 我想去：活动与商户分页
 */
public class Act_MyWanting extends BaseTabAct {

    @Override
    public int titleId() {
        return R.string.mine_wanting;
    }

    @Override
    public void addPages() {
        addPage(new MyActive(), "活动", "Activity");
        addPage(new MyMerchant(), "商户", "Merchant");
    }
}
