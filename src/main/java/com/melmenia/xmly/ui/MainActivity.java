/*
 * Hosts the app's four main tabs as fragments and switches between them by hiding and showing, so
 * each tab keeps its view once added. The tv array and fgtData share indexes: 0 is Fgt_InSiChuan,
 * 1 Fgt_Lin, 2 Fgt_Walk under the book button and 3 Fgt_My. The find button opens Act_Add instead
 * of a tab. The index extra from the starting intent selects the first tab shown, and two back
 * presses within two seconds close the screen.
 */
package com.melmenia.xmly.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.common.BaseFgt;
import com.melmenia.xmly.ui.fgt.Act_Add;
import com.melmenia.xmly.ui.fgt.Fgt_Find;
import com.melmenia.xmly.ui.fgt.Fgt_InSiChuan;
import com.melmenia.xmly.ui.fgt.Fgt_Lin;
import com.melmenia.xmly.ui.fgt.Fgt_My;
import com.melmenia.xmly.ui.fgt.Fgt_Walk;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseAct {

    /**
     * Holds only the four tab labels; the find button is not stored, so these indexes line up with
     * fgtData.
     */
    TextView[] tv = new TextView[4];
    private String index;
    private String flag;

    public MainActivity() {
        fgtData = new ArrayList<>();
    }

    private List<BaseFgt> fgtData;

    @Override
    public int initLayoutId() {
        return R.layout.act_main;
    }

    @Override
    public void initView() {
        hideHeader();
        tv[0] = getViewAndClick(R.id.min_insichuan);
        tv[1] = getViewAndClick(R.id.min_line);
        getViewAndClick(R.id.min_find);
        tv[2] = getViewAndClick(R.id.min_book);
        tv[3] = getViewAndClick(R.id.min_my);
    }

    /**
     * Index of the tab now shown; it starts at 0 because initData adds and shows fgtData's first
     * entry.
     */
    private int currentTabIndex = 0;

    @Override
    public void initData() {
        index = getIntent().getStringExtra("index");
        flag = getIntent().getStringExtra("flag");

        Fgt_Find fragment = new Fgt_Find();
        Bundle bundle = new Bundle();
        bundle.putString("flag", flag);
        fragment.setArguments(bundle);

        Fgt_Walk fgt_walk = new Fgt_Walk();
        Bundle walkBundle = new Bundle();
        walkBundle.putBoolean("isSpot", false);
        fgt_walk.setArguments(walkBundle);

        fgtData.add(new Fgt_InSiChuan());
        fgtData.add(new Fgt_Lin());
        fgtData.add(fgt_walk);
        fgtData.add(new Fgt_My());
        // Only the first tab is added here; setCurrent adds each other tab the first time it is
        // chosen.
        getSupportFragmentManager().beginTransaction().add(R.id.min_Frame, fgtData.get(0)).show(fgtData.get(0)).commit();
        tv[0].setSelected(true);

        if (index != null) {
            // yc reselects tab 0, which is already shown, so only the label state is refreshed.
            // find opens Act_Add while tab 0 stays visible, and unknown values keep tab 0.
            if (index.equals("yc")) {
                setCurrent(0);
            } else if (index.equals("line")) {
                setCurrent(1);
            } else if (index.equals("find")) {
                startAct(Act_Add.class);
            } else if (index.equals("book")) {
                setCurrent(2);
            } else if (index.equals("my")) {
                setCurrent(3);
            }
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
        switch (v.getId()) {
            case R.id.min_insichuan:
                setCurrent(0);
                break;
            case R.id.min_line:
                setCurrent(1);
                break;
            case R.id.min_find:
                startAct(Act_Add.class);
                break;
            case R.id.min_book:
                setCurrent(2);
                break;
            case R.id.min_my:
                setCurrent(3);
                break;
            default:
                break;
        }
    }

    public void setCurrent(int tabIndex) {
        // Re-selecting the shown tab skips the transaction. Otherwise, for example going from 0 to
        // 2, Fgt_InSiChuan is hidden and Fgt_Walk is added on first use and shown, with fade
        // animations. tabIndex must be 0 to 3 or the list and array lookups throw.
        if (currentTabIndex != tabIndex) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            trx.hide(fgtData.get(currentTabIndex));
            if (!fgtData.get(tabIndex).isAdded()) {
                trx.add(R.id.min_Frame, fgtData.get(tabIndex));
            }
            trx.show(fgtData.get(tabIndex)).commit();
        }
        // Label selection is updated even when the tab is unchanged, and the index is recorded for
        // the next switch.
        tv[currentTabIndex].setSelected(false);
        tv[tabIndex].setSelected(true);
        currentTabIndex = tabIndex;
    }

    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        // A press 2000 ms or more after the last recorded one only shows the exit toast and
        // records the time; a quicker second press finishes. For example, presses at 0 ms and 1500
        // ms exit, while a second press at 2500 ms shows the toast again. The first press always
        // shows the toast, since the starting value 0 is far in the past.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastBackPressTime) >= 2000) {
            MyToast.show(this, getString(R.string.exit));
            lastBackPressTime = currentTime;
        } else {
            finish();
        }
    }

}
