package com.melmenia.xmly.ui.act.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.common.BaseFgt;
import com.melmenia.xmly.ui.act.my.fgt_Order.Order_Commodity;
import com.melmenia.xmly.ui.act.my.fgt_Order.Order_Line;

import java.util.ArrayList;

/**
 * 我的订单：待付款、已预订、已完成分页
 * states "0" 线路订单（Order_Line），"1" 商品订单（Order_Commodity）
 */
public class Act_MyOrder extends BaseAct {
    private ViewPager vp;
    private MyPagerAdapter mAdapter;
    private ArrayList<BaseFgt> mFragments = new ArrayList<>();
    private String states;
    // pay_status 1 待付款 2 已预订 3 已完成
    private final String[] mStatus = {"1", "2", "3"};
    private final String[] mTitles = {"待付款", "已预订", "已完成"};
    private final String[] mTitlesUs = {"Pending payment", "Reserved", "Completed"};

    @Override
    public int initLayoutId() {
        return R.layout.activity_act__my_collection;
    }

    @Override
    public void initView() {
        states = getIntent().getStringExtra("states");
        if (states == null) {
            states = "0";
        }
        setBackTitle(states.equals("1") ? R.string.mine_order_goods : R.string.mine_order_line);
        vp = getView(R.id.boo_vp);
    }

    @Override
    public void initData() {
        for (String status : mStatus) {
            BaseFgt fgt = states.equals("1") ? new Order_Commodity() : new Order_Line();
            Bundle bundle = new Bundle();
            bundle.putString("status", status);
            bundle.putString("states", states);
            fgt.setArguments(bundle);
            mFragments.add(fgt);
        }
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(mAdapter);

        SlidingTabLayout tabLayout = getView(R.id.book_Tab);
        if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
            tabLayout.setViewPager(vp, mTitles);
        } else {
            tabLayout.setViewPager(vp, mTitlesUs);
        }
        vp.setOffscreenPageLimit(2);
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

    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getConfiguration().locale.getCountry().equals("CN") ? mTitles[position] : mTitlesUs[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
