package com.melmenia.xmly.ui.act.book;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.common.BaseFgt;
import com.melmenia.xmly.ui.fgt.book.Fgt_CharacteristicMerchant;
import com.melmenia.xmly.ui.fgt.book.Fgt_FeaturedProducts;
import com.melmenia.xmly.ui.fgt.book.Fgt_More;

import java.util.ArrayList;

/**
 * 预订：特色商品、特色商户、更多分页
 */
public class Act_Book extends BaseAct {
    private ViewPager vp;
    private MyPagerAdapter mAdapter;
    private ArrayList<BaseFgt> mFragments = new ArrayList<>();
    private final String[] mTitles = {"特色商品", "特色商户", "更多"};
    private final String[] mTitlesUs = {"Products", "Merchants", "More"};

    @Override
    public int initLayoutId() {
        return R.layout.activity_act__my_collection;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.mine_book);
        vp = getView(R.id.boo_vp);
    }

    @Override
    public void initData() {
        mFragments.add(new Fgt_FeaturedProducts());
        mFragments.add(new Fgt_CharacteristicMerchant());
        mFragments.add(new Fgt_More());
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

    /**
     * 商品和商户页在 setUserVisibleHint(true) 时用 context 加载列表，而 context 要到 onAttach 才有。
     * 所以只对已附加的页面通知"可见"；第一次显示的当前页还没附加，它在 initData 里自己加载。
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private Fragment current;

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

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (fragment == current) {
                return;
            }
            if (current != null) {
                current.setMenuVisibility(false);
                current.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            if (fragment.isAdded()) {
                fragment.setUserVisibleHint(true);
            }
            current = fragment;
        }
    }
}
