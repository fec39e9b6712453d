/*
 * ViewPager adapter that builds one zoomable PhotoView per page and loads that page's relative
 * image path into it with Glide. The PhotoView itself serves as the page's key object, and it is
 * removed from the container when the pager destroys the page.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.view.photoview.PhotoView;
import com.melmenia.xmly.R;

import java.util.ArrayList;

/**
 * 商品大图浏览，每页一张可缩放的图；图片地址是相对路径
 */
public class PhotoShopAdapter extends PagerAdapter {

    private ArrayList<String> imgUrls;
    private Context context;

    public PhotoShopAdapter(ArrayList<String> imgUrls, Context context) {
        this.imgUrls = imgUrls;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager.
        return imgUrls == null ? 0 : imgUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object returned by instantiateItem is the page view itself, so identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(context);
        Glide.with(context)
                .load("http://api.example" + imgUrls.get(position))
                .placeholder(R.drawable.icon_img_load_style1)
                .error(R.drawable.icon_img_load_style1)
                .into(photoView);
        // The view is added at full size so the PhotoView fits the image to the whole page. Its
        // attacher refits when the size changes and again when Glide sets the drawable.
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
