/*
 * Find screen with three entries, each starting the travel circle, encounter or activity screen
 * through startAct. It loads no data, so the other lifecycle hooks stay empty.
 */
package com.melmenia.xmly.ui.fgt;

import android.view.View;

import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.ui.fgt.findfrg.Frg_Active;
import com.melmenia.xmly.ui.fgt.findfrg.Frg_Encounter;
import com.melmenia.xmly.ui.fgt.findfrg.Frg_TravelCircle;

/**
 * 发现：底部中间按钮打开，进入旅行圈、邂逅、活动
 */
public class Act_Add extends BaseAct {

    @Override
    public int initLayoutId() {
        return R.layout.act_add;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.find_title);
        // The three ids made clickable here are exactly the cases handled in onViewClick.
        getViewAndClick(R.id.add_travel);
        getViewAndClick(R.id.add_encounter);
        getViewAndClick(R.id.add_active);
    }

    @Override
    public void initData() {

    }

    @Override
    public void requestData() {

    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        // Each case opens its screen without extras; an unknown id does nothing.
        switch (v.getId()) {
            // 旅行圈
            case R.id.add_travel:
                startAct(Frg_TravelCircle.class);
                break;
            // 邂逅
            case R.id.add_encounter:
                startAct(Frg_Encounter.class);
                break;
            // 活动
            case R.id.add_active:
                startAct(Frg_Active.class);
                break;
        }
    }
}
