package com.melmenia.xmly;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.lzy.okgo.OkGo;
import com.umeng.socialize.PlatformConfig;

/**
 * Library set-up: HTTP client, push (its registration id kept in prefs "jpush"/"jpushId",
 * which login and register send as service_token) and share keys.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        OkGo.init(this);

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        String jpushId = JPushInterface.getRegistrationID(this);
        if (!TextUtils.isEmpty(jpushId)) {
            getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("jpushId", jpushId).apply();
        }

        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
    }
}
