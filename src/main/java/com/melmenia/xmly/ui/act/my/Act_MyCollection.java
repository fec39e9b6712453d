/*
 * Hosts the user's collections as four swipeable tabs: lines, travel notes, guides and goods.
 * initData builds one fragment per tab, each given a "states" argument from "1" to "4" in tab
 * order. It then attaches a pager adapter and binds the tab strip, choosing Chinese or English
 * titles by the locale's country code.
 */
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
import com.melmenia.xmly.ui.act.my.fgt_collection.Collection_Commodity;
import com.melmenia.xmly.ui.act.my.fgt_collection.Collection_Line;
import com.melmenia.xmly.ui.act.my.fgt_collection.Collection_Raiders;
import com.melmenia.xmly.ui.act.my.fgt_collection.Collection_Travels;

import java.util.ArrayList;

/**
 * 我的收藏
 */

public class Act_MyCollection extends BaseAct {
    private ViewPager vp;
    public MyPagerAdapter mAdapter;
    /**
     * List order defines tab order and must match both title arrays, which are read at the same
     * position.
     */
    private ArrayList<BaseFgt> mFragments = new ArrayList<>();
    private final String[] mTitles = {"线路", "游记", "攻略", "商品"};
    /**
     * English titles are used whenever the locale country is not "CN", including when the country
     * is empty.
     */
    private final String[] mTitlesUs = {"Line", "Travels", "Raiders", "Commodity"};

    @Override
    public int initLayoutId() {
        return R.layout.activity_act__my_collection;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.myCollection_title);
        vp = getView(R.id.boo_vp);

    }

    @Override
    public void initData() {

        Collection_Line line = new Collection_Line();
        Bundle bundle_line = new Bundle();
        // Each fragment receives its category through the "states" argument. Line collections get
        // "1", travels "2", guides "3", goods "4".
        bundle_line.putString("states","1");
        line.setArguments(bundle_line);
        mFragments.add(line);



        Collection_Travels travels = new Collection_Travels();
        Bundle bundle_travels = new Bundle();
        bundle_travels.putString("states","2");
        travels.setArguments(bundle_travels);
        mFragments.add(travels);

        Collection_Raiders raiders = new Collection_Raiders();
        Bundle bundle_raiders = new Bundle();
        bundle_raiders.putString("states","3");
        raiders.setArguments(bundle_raiders);
        mFragments.add(raiders);


        Collection_Commodity commodity = new Collection_Commodity();
        Bundle bundle_commodity = new Bundle();
        bundle_commodity.putString("states","4");
        commodity.setArguments(bundle_commodity);
        mFragments.add(commodity);

        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(mAdapter);
        SlidingTabLayout tabLayout = getView(R.id.book_Tab);
        // Only country "CN" selects the Chinese titles. For example, a zh_TW locale yields "TW"
        // and shows the English ones.
        if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
            tabLayout.setViewPager(vp, mTitles);
        } else {
            tabLayout.setViewPager(vp, mTitlesUs);
        }
        // A limit of 4 covers the at most three other pages a four-page pager has, so every tab
        // stays loaded once created.
        vp.setOffscreenPageLimit(4);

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
     * Serves the prebuilt fragments from mFragments rather than creating new ones. Its titles
     * repeat the locale check so they match the tab strip.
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
            return getResources().getConfiguration().locale.getCountry().equals("CN") ? mTitles[position] : mTitlesUs[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

}
