/*
 * Find tab fragment with three entries that start the travel circle, encounter or activity
 * screens. initData can also jump straight to the first two, chosen by a "flag" argument. The flag
 * is removed from the arguments bundle before acting, so each value passed causes one jump even if
 * the view is built again.
 */
package com.melmenia.xmly.ui.fgt;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseFgt;
import com.melmenia.xmly.ui.fgt.findfrg.Frg_Active;
import com.melmenia.xmly.ui.fgt.findfrg.Frg_Encounter;
import com.melmenia.xmly.ui.fgt.findfrg.Frg_TravelCircle;

/**
 * 发现页：旅行圈、邂逅、活动三个入口。
 * 参数 flag：null 只显示入口；"travel" 打开旅行圈，"encounter" 打开邂逅（发布成功后回到这里）
 */
public class Fgt_Find extends BaseFgt {

    @Override
    public int initLayoutId() {
        return R.layout.fgt_find;
    }

    @Override
    public void initView() {
        TextView title = getView(R.id.base_title);
        title.setText(R.string.find_title);
        getViewAndClick(R.id.find_entry_travel);
        getViewAndClick(R.id.find_entry_encounter);
        getViewAndClick(R.id.find_entry_active);
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        // No arguments means the entries are shown with no jump.
        if (bundle == null) {
            return;
        }
        String flag = bundle.getString("flag");
        // 只跳一次：视图重建时不再打开
        bundle.remove("flag");
        // A null or unknown flag opens nothing; only "travel" and "encounter" jump.
        if ("travel".equals(flag)) {
            startAct(Frg_TravelCircle.class);
        } else if ("encounter".equals(flag)) {
            startAct(Frg_Encounter.class);
        }
    }

    @Override
    public void requestData() {

    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        // Same targets as the flag jump, plus the activity screen, which only a click reaches.
        switch (v.getId()) {
            case R.id.find_entry_travel:
                startAct(Frg_TravelCircle.class);
                break;
            case R.id.find_entry_encounter:
                startAct(Frg_Encounter.class);
                break;
            case R.id.find_entry_active:
                startAct(Frg_Active.class);
                break;
        }
    }

    @Override
    public void sendMsg(int flag, Object obj) {

    }
}
