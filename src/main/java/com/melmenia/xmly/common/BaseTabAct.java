package com.melmenia.xmly.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.melmenia.xmly.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of tabs over a pager of fragments, as Act_MyCollection lays them out
 * (activity_act__my_collection). Subclasses give the title and add the pages.
 */
public abstract class BaseTabAct extends BaseAct {
    private final List<BaseFgt> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private ViewPager vp;

    /** The title bar's text. */
    public abstract int titleId();

    /** Adds the pages with addPage. */
    public abstract void addPages();

    /** A page and its tab title, in Chinese and in English. */
    public void addPage(BaseFgt fgt, String title, String titleUs) {
        fragments.add(fgt);
        titles.add(getResources().getConfiguration().locale.getCountry().equals("CN") ? title : titleUs);
    }

    @Override
    public int initLayoutId() {
        return R.layout.activity_act__my_collection;
    }

    @Override
    public void initView() {
        setBackTitle(titleId());
        vp = getView(R.id.boo_vp);
    }

    @Override
    public void initData() {
        addPages();
        vp.setAdapter(newAdapter());
        SlidingTabLayout tabLayout = getView(R.id.book_Tab);
        tabLayout.setViewPager(vp, titles.toArray(new String[0]));
        vp.setOffscreenPageLimit(fragments.size() - 1);
    }

    /** The pager's adapter: one page a fragment. */
    public TabAdapter newAdapter() {
        return new TabAdapter();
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

    public class TabAdapter extends FragmentPagerAdapter {
        public TabAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
