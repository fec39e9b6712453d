/*
 * A menu screen of travel tools. initView registers the four tool entries as click targets, and
 * onViewClick maps each tapped id to the screen it opens. The data lifecycle hooks are left empty
 * because the screen loads nothing.
 */
package com.melmenia.xmly.ui.act.my;

import android.content.Intent;
import android.view.View;

import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;

/**
 * 工具
 */

public class Act_Gadget extends BaseAct {


    @Override
    public int initLayoutId() {
        return R.layout.act_gadget;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.gadget_title);

        setOnClickListener(R.id.gadget_translate);
        setOnClickListener(R.id.gadget_weather);
        setOnClickListener(R.id.gadget_currency_exchange);
        setOnClickListener(R.id.gadget_travel_essential);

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
        switch (v.getId()) {
            case R.id.gadget_translate://翻译
                startAct(Act_Translate.class);
                break;


            case R.id.gadget_weather://天气查询
                // Only the weather entry passes an extra. Its intent carries flag "0" and is
                // handed to startAct along with the target class.
                Intent intent = new Intent();
                intent.putExtra("flag", "0");
                startAct(intent,Act_WeatherQuery.class);
                break;


            case R.id.gadget_currency_exchange://汇率兑换
                startAct(Act_CurrencyExchange.class);
                break;


            case R.id.gadget_travel_essential://旅行必备
                startAct(Act_TravelEssential.class);
                break;
        }



    }
}
