/*
 * Shares a web link with a title, a description and an optional thumbnail to the WEIXIN platform
 * through the Umeng share API. A context that is not an Activity is reported to the listener as an
 * error instead.
 */
package com.melmenia.xmly.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melmenia.aextreme.afinal.utils.Debug;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 分享网页到微信
 */
public class ShareUtils {

    private ShareUtils() {
        throw new UnsupportedOperationException("u can't fuck me...");
    }

    /**
     * @param img   缩略图地址，可为空
     * @param title 标题
     * @param desc  描述
     * @param url   网页地址
     */
    public static void share(Context context, String img, String title, String desc, String url,
                             UMShareListener listener) {
        if (!(context instanceof Activity)) {
            // 分享要从界面发起
            Debug.e("ShareUtils", "share needs an Activity: " + context);
            if (listener != null) {
                // The listener still gets an error callback, so a caller waiting for a result is
                // not left hanging.
                listener.onError(SHARE_MEDIA.WEIXIN, new Throwable("no activity"));
            }
            return;
        }
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(desc);
        if (!TextUtils.isEmpty(img)) {
            // A thumbnail is attached only when an image address is given.
            web.setThumb(new UMImage(context, img));
        }
        new ShareAction((Activity) context)
                .withMedia(web)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(listener)
                .share();
    }
}
