/*
 * Shows the image path stored in the shared MusicService.img full screen in a zoomable PhotoView,
 * and closes on the back button or on any tap, whether on the image or outside it.
 */
package com.melmenia.xmly.ui.act.insc;

import android.view.View;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.view.photoview.PhotoView;
import com.melmenia.aextreme.afinal.view.photoview.PhotoViewAttacher;
import com.melmenia.xmly.R;
import com.melmenia.xmly.audio.MusicService;
import com.melmenia.xmly.common.BaseAct;

/**
 * 景区全景：全屏看景区页当前显示的图片（MusicService.img，景区图或正在讲解的点），可缩放，点一下返回
 */
public class ArFullSpotAct extends BaseAct {

    private PhotoView imageView;

    @Override
    public int initLayoutId() {
        return R.layout.act_ar_full_spot;
    }

    @Override
    public void initView() {
        hideHeader();
        imageView = getView(R.id.ar_full_img);
        getViewAndClick(R.id.ar_full_back);
        // Both tap callbacks finish the activity, so a tap closes the screen and PhotoView's pinch
        // and drag gestures are the only way to look closer.
        imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }

            @Override
            public void onOutsidePhotoTap() {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // The stored path is relative and needs the host in front; if the load fails, the shared
        // placeholder drawable is shown instead.
        Glide.with(context).load("http://scenic.example" + MusicService.img)
                .error(R.drawable.icon_img_load_style1).into(imageView);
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
            case R.id.ar_full_back:
                finish();
                break;
        }
    }
}
