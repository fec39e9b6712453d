/*
 * Full-screen pager over the image URLs handed over by ScoreMallDetailActivity, with a
 * current/total counter. initData must read the currentNum and imgs extras before requestData.
 * requestData then builds the adapter, the counter and the starting page from them, and
 * onPageSelected keeps the counter in step as the user swipes.
 */
package com.melmenia.xmly.ui.act.my;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.PhotoShopAdapter;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.view.NewsViewPager;

import java.util.ArrayList;

public class ScoreMallDetailDetailPhotoAct extends BaseAct implements ViewPager.OnPageChangeListener {

    private NewsViewPager viewPager;
    private TextView currentNum, totalNum;
    private int position;
    private ArrayList<String> imgUrls = new ArrayList<>();

    @Override
    public int initLayoutId() {
        return R.layout.act_detail_photo;
    }

    @Override
    public void initView() {
        hideHeader();
        viewPager = getView(R.id.view_pager);
        currentNum = getView(R.id.photo_current_num);
        totalNum = getView(R.id.photo_total_num);
        getViewAndClick(R.id.back);
    }

    @Override
    public void initData() {
        position = getIntent().getIntExtra("currentNum", 0);
        // The imgs extra is required, because requestData calls size() on this list.
        imgUrls = getIntent().getStringArrayListExtra("imgs");
        requestData();
    }

    @Override
    public void requestData() {
        totalNum.setText("/" + imgUrls.size());
        // The counter is 1-based: with 5 images and starting index 0 it reads 1 and /5.
        currentNum.setText("" + (position + 1));
        viewPager.setAdapter(new PhotoShopAdapter(imgUrls, context));
        viewPager.addOnPageChangeListener(this);
        // A limit equal to the image count keeps every page alive instead of recreating pages on
        // swipe.
        viewPager.setOffscreenPageLimit(imgUrls.size());
        viewPager.setCurrentItem(position);
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentNum.setText("" + (position + 1));
        // Stores the new index, although only the counter text reads it.
        this.position = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
