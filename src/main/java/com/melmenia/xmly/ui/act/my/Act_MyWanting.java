package com.melmenia.xmly.ui.act.my;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.common.BaseFgt;
import com.melmenia.xmly.ui.act.my.fgt_want.MyActive;
import com.melmenia.xmly.ui.act.my.fgt_want.MyMerchant;

import java.util.ArrayList;

/**
 * 我想去：活动与商户分页
 */
public class Act_MyWanting extends BaseAct {
    private ViewPager vp;
    private MyPagerAdapter mAdapter;
    private ArrayList<BaseFgt> mFragments = new ArrayList<>();
    private final String[] mTitles = {"活动", "商户"};
    private final String[] mTitlesUs = {"Activity", "Merchant"};

    @Override
    public int initLayoutId() {
        return R.layout.activity_act__my_collection;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.mine_wanting);
        vp = getView(R.id.boo_vp);
    }

    @Override
    public void initData() {
        mFragments.add(new MyActive());
        mFragments.add(new MyMerchant());
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(mAdapter);

        SlidingTabLayout tabLayout = getView(R.id.book_Tab);
        if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
            tabLayout.setViewPager(vp, mTitles);
        } else {
            tabLayout.setViewPager(vp, mTitlesUs);
        }
        vp.setOffscreenPageLimit(1);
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
