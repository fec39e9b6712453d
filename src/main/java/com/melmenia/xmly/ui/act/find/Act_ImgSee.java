/*
 * Shows one image full screen, loading the URL from the launching intent with Glide into a
 * zoomable PhotoView, with a placeholder and an error image. Tapping the photo or the area outside
 * it closes the screen. The save button downloads the image under the last segment of its URL path
 * once storage permission is available. Request code 101 links the permission request to its
 * result handler.
 */
package com.melmenia.xmly.ui.act.find;

import android.content.pm.PackageManager;
import android.view.View;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.view.photoview.PhotoView;
import com.melmenia.aextreme.afinal.view.photoview.PhotoViewAttacher;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.PhotoDownload;
import com.melmenia.xmly.utils.RequestPermission;

//******************************************查看图片界面****************************************************

public class Act_ImgSee extends BaseAct implements PhotoViewAttacher.OnPhotoTapListener {

    private PhotoView imageView;
    private String imgUrl;

    @Override
    public int initLayoutId() {
        return R.layout.act_img_see;
    }

    @Override
    public void initView() {
        hideHeader();
        imgUrl = getIntent().getStringExtra("url");

        imageView = getViewAndClick(R.id.img);
        getViewAndClick(R.id.btn_save);

        imageView.setOnPhotoTapListener(this);
    }

    @Override
    public void initData() {
        Glide.with(context).load(imgUrl).placeholder(R.drawable.icon_img_load_style1).error(R.mipmap.banner_default).into(imageView);
    }

    @Override
    public void requestData() {

    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                saveImage();
                break;
        }
    }

    /**
     * When the permission check returns true the download starts at once; otherwise saving waits
     * for the result with code 101. The file name is the text after the last slash, so a URL
     * ending in /pics/a.jpg saves as a.jpg.
     */
    private void saveImage(){
        if (RequestPermission.storagePermission(context,101)){
            String[] urlParts = imgUrl.split("/");
            new PhotoDownload(context, imgUrl,urlParts[urlParts.length-1]).save();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // An empty results array is treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String[] urlParts = imgUrl.split("/");
                    new PhotoDownload(context, imgUrl,urlParts[urlParts.length-1]).save();
                } else {
                    MyToast.show(this, "权限被拒绝");
                }
                break;
        }
    }

    @Override
    public void onPhotoTap(View view, float v, float v1) {
        finish();
    }

    @Override
    public void onOutsidePhotoTap() {
        finish();
    }
}
