/*
 * Hosts three tabs in a ViewPager with a sliding tab bar: entries the user started, ones they
 * joined, and refunds. initData builds the fragments, attaches MyPagerAdapter and picks Chinese or
 * English titles by the locale's country, so fragments and both title arrays must stay in the same
 * order.
 */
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
import com.melmenia.xmly.ui.act.my.fgt_walk.Fgt_MyRefund;
import com.melmenia.xmly.ui.act.my.fgt_walk.Fgt_MyStarted;
import com.melmenia.xmly.ui.act.my.fgt_walk.Fgt_MyWalk;

import java.util.ArrayList;

/**
 * 我发起的、我参与的与退款分页
 */
public class Act_MyWalk extends BaseAct {
    private ViewPager vp;
    private ArrayList<BaseFgt> mFragments = new ArrayList<>();
    private MyPagerAdapter mAdapter;
    /**
     * Chinese tab titles in the same order as mFragments: started, involved, refund.
     */
    private final String[] mTitles = {
            "我发起的", "我参与的", "退款"
    };
    /**
     * English titles used when the locale country is not CN; each index must match mTitles and
     * mFragments.
     */
    private final String[] mTitlesUs = {
            "I started", "I am involved", "refund"
    };

    @Override
    public int initLayoutId() {
        return R.layout.activity_act__my_collection;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.myCollection_walk);
        vp = getView(R.id.boo_vp);
    }

    @Override
    public void initData() {
        // This order fixes the page index: 0 started, 1 involved, 2 refund, matching both title
        // arrays.
        mFragments.add(new Fgt_MyStarted());
        mFragments.add(new Fgt_MyWalk());
        mFragments.add(new Fgt_MyRefund());
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(mAdapter);

        SlidingTabLayout tabLayout = getView(R.id.book_Tab);
        // Country code CN picks the Chinese titles; any other country gets the English ones.
        if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
            tabLayout.setViewPager(vp, mTitles);
        } else {
            tabLayout.setViewPager(vp, mTitlesUs);
        }

        // With three pages a limit of 2 keeps every page's view alive: from page 0, pages 1 and 2
        // are both within two steps, so switching tabs does not rebuild them.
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

    /**
     * Serves the prebuilt fragments from mFragments by index and repeats the locale check for page
     * titles.
     */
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
            if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
                return mTitles[position];
            } else {
                return mTitlesUs[position];
            }
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
