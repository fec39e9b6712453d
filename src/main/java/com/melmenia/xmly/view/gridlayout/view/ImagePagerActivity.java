/*
 * Shows a list of image urls full screen in a ViewPager, with one zoomable PhotoView per page.
 * startImagePagerActivity packs the urls, the start position and the thumbnail size into the
 * intent. initData unpacks them, uses page 0 when the position is out of range, attaches the
 * adapter and this page listener, and sets the first indicator. Each page change rewrites the
 * indicator, and a tap on or beside a photo closes the screen.
 */
package com.melmenia.xmly.view.gridlayout.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.view.photoview.PhotoView;
import com.melmenia.aextreme.afinal.view.photoview.PhotoViewAttacher;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 全屏看图：左右滑动，可缩放，点图片返回，底部显示“当前/总数”。
 * 用 startImagePagerActivity 打开；ImageSize 是列表里缩略图的大小，大图出来之前先按这个大小显示
 */
public class ImagePagerActivity extends BaseAct implements ViewPager.OnPageChangeListener {

    public static final String INTENT_IMGURLS = "imgurls";
    public static final String INTENT_POSITION = "position";
    public static final String INTENT_IMAGESIZE = "imagesize";

    private ViewPager viewPager;
    private TextView tv_indicator;
    private List<String> imgUrls = new ArrayList<>();
    private ImageSize imageSize;

    public static void startImagePagerActivity(Context context, List<String> imgUrls, int position, ImageSize imageSize) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        // The urls are copied into an ArrayList because the extra needs one, and a null imgUrls
        // throws here.
        intent.putStringArrayListExtra(INTENT_IMGURLS, new ArrayList<>(imgUrls));
        intent.putExtra(INTENT_POSITION, position);
        // ImageSize is Serializable, so it travels as a serializable extra; a null one comes back
        // as null.
        intent.putExtra(INTENT_IMAGESIZE, imageSize);
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int initLayoutId() {
        return R.layout.act_image_pager;
    }

    @Override
    public void initView() {
        hideHeader();
        viewPager = (ViewPager) getView(R.id.image_pager);
        tv_indicator = (TextView) getView(R.id.image_pager_indicator);
    }

    @Override
    public void initData() {
        List<String> urls = getIntent().getStringArrayListExtra(INTENT_IMGURLS);
        if (urls != null) {
            imgUrls.addAll(urls);
        }
        imageSize = (ImageSize) getIntent().getSerializableExtra(INTENT_IMAGESIZE);
        int position = getIntent().getIntExtra(INTENT_POSITION, 0);
        // For example, position 5 with three urls becomes 0. An empty list also gives 0, with an
        // adapter that has no pages.
        if (position < 0 || position >= imgUrls.size()) {
            position = 0;
        }
        viewPager.setAdapter(new ImageAdapter());
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(position);
        // When the start page is 0 it is already current, so setCurrentItem brings no
        // onPageSelected; that is why the indicator is set directly here for every start page.
        updateIndicator(position);
    }

    private void updateIndicator(int position) {
        // A single image, or none, hides the count. Otherwise the format gets the 1-based page and
        // the total; for example, index 2 of 5 passes 3 and 5.
        if (imgUrls.size() > 1) {
            tv_indicator.setVisibility(View.VISIBLE);
            tv_indicator.setText(getString(R.string.image_pager_indicator, position + 1, imgUrls.size()));
        } else {
            tv_indicator.setVisibility(View.GONE);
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

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the PhotoView itself as the page key, so the check is
            // identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(context);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    finish();
                }

                @Override
                public void onOutsidePhotoTap() {
                    finish();
                }
            });
            DrawableRequestBuilder<String> request = Glide.with(context).load(imgUrls.get(position))
                    .error(R.drawable.icon_img_load_style1);
            // A missing size, or either side at 0 or below, skips the thumbnail and shows the
            // placeholder drawable instead.
            if (imageSize != null && imageSize.getWidth() > 0 && imageSize.getHeight() > 0) {
                // 先显示缩略图大小的图（列表里通常已有缓存）
                request = request.thumbnail(Glide.with(context).load(imgUrls.get(position)).override(imageSize.getWidth(), imageSize.getHeight()));
            } else {
                request = request.placeholder(R.drawable.icon_img_load_style1);
            }
            request.into(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the view itself, so it is removed directly when the pager drops the page.
            container.removeView((View) object);
        }
    }

    /**
     * 列表里点到的缩略图大小
     */
    public static class ImageSize implements Serializable {
        /**
         * These are the sizes the caller passes, in pixels; the adapter uses them only when both
         * are above 0.
         */
        private int width;
        private int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
