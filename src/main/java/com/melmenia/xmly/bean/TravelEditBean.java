package com.melmenia.xmly.bean;

import android.graphics.Bitmap;

/**
 * 发布旅行圈的一张图; the last one is the "add" icon
 */
public class TravelEditBean {
    private Bitmap bitmap;

    public TravelEditBean(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
