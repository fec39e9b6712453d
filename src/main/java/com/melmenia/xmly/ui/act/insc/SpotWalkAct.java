/*
 * Hosts a Fgt_Walk fragment in spot mode for the area whose id the caller passes.
 */
package com.melmenia.xmly.ui.act.insc;

import android.os.Bundle;
import android.view.View;

import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.ui.fgt.Fgt_Walk;

public class SpotWalkAct extends BaseAct{
    @Override
    public int initLayoutId() {
        return R.layout.act_spot_walk;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.scenic_spot_travel);

        Fgt_Walk fgt_walk = new Fgt_Walk();
        Bundle bundle = new Bundle();
        // Arguments are set before the transaction commits. scenic_id comes from the "id" extra
        // and is null when the caller sends no id.
        bundle.putBoolean("isSpot",true);
        bundle.putString("scenic_id",getIntent().getStringExtra("id"));
        fgt_walk.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.spot_walk_fly,fgt_walk).show(fgt_walk)
                .commit();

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

    }

}
