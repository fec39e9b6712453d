/*
 * Shows a headerless screen with one complete button, which reopens MainActivity on a tab chosen
 * by the "tag" intent extra; key presses get no default handling.
 */
package com.melmenia.xmly.ui.act.insc;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.ui.MainActivity;

public class Act_UserPay extends BaseAct{

    /**
     * Read from the intent in initData, default 0; only 0, 1 and 2 lead anywhere.
     */
    private int tag;

    @Override
    public int initLayoutId() {
        return R.layout.activity_act__user_pay;
    }

    @Override
    public void initView() {
        hideHeader();
        getViewAndClick(R.id.btn_complete);
    }

    @Override
    public void initData() {
        tag = getIntent().getIntExtra("tag", 0);
    }

    @Override
    public void requestData() {

    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        Intent intent = new Intent();
        // Tag 0 opens the "line" tab, and tags 1 and 2 open the "book" tab; any other value does
        // nothing.
        switch (tag) {
            case 0:
                intent.putExtra("index", "line");
                startActClear(intent, MainActivity.class);
                break;
            case 1:
            case 2:
                intent.putExtra("index", "book");
                startActClear(intent, MainActivity.class);
                break;
        }
    }

    /**
     * super.onKeyDown is never called, so Back and other keys do not get the default Activity
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
