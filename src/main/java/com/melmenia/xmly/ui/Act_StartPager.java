/*
 * Start screen that decides where the app opens. It hides the header and starts a one-shot
 * location lookup once location permission is held. Two seconds later it checks the saved
 * LoginStatus flag. For a logged-in user, the stored phone and password are posted to the login
 * endpoint; since this class is its own ApiCallback, the reply caches the user profile and tokens
 * in ACache before MainActivity opens on the yc tab. Anyone else, or any request error, goes to
 * Act_Login. Location results and fallback defaults share the province, city, lat and lot cache
 * keys.
 */
package com.melmenia.xmly.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.maptool.LocationServer;
import com.melmenia.xmly.maptool.MapLocationCallback;
import com.melmenia.xmly.utils.RequestPermission;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_StartPager extends BaseAct implements ApiCallback {
    private boolean autoLogin = false;
    private LocationServer locationClientServer;
    private ACache aCache;
    private boolean isLocation;

    @Override
    public int initLayoutId() {
        return R.layout.act_startpager;
    }

    @Override
    public void initView() {
        aCache = ACache.get(this);
        hideHeader();
        testPermission();
    }

    @Override
    public void initData() {
        // The two-second pause runs on a worker thread so the start layout can show; the login
        // request and navigation are then started from that thread.
        new Thread(() -> {
            try {
                Thread.sleep(2000);

                // Only the isLogin flag decides the route here; phone and password are read later
                // in requestData.
                SharedPreferences preferences = getSharedPreferences("LoginStatus", Activity.MODE_PRIVATE);
                boolean isLogin = preferences.getBoolean("isLogin", false);
                if (isLogin) {
                    requestData();
                } else {
                    startAct(Act_Login.class);
                    finish();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }


    @Override
    public void requestData() {
        SharedPreferences loginPreferences = getSharedPreferences("LoginStatus", Activity.MODE_PRIVATE);
        SharedPreferences jpushPreferences = getSharedPreferences("jpush", Context.MODE_PRIVATE);
        String jpushId = jpushPreferences.getString("jpushId", "0");

        ApiHttp apiHttp = new ApiHttp(context);
        // Stored credentials default to "0" when missing, so the request is still sent and the
        // server reply decides the route.
        apiHttp.put("phone", loginPreferences.getString("phone", "0"));
        apiHttp.put("password", loginPreferences.getString("password", "0"));
        apiHttp.put("service_type", "1");
        apiHttp.put("service_token", jpushId);
        apiHttp.postToString("http://travel.example/index.php/api/auth/login", "0", this);
    }

    @Override
    public void onSuccess(Object resultData) {

        // Fills default province, city and coordinates when none are cached, for example when
        // location was denied or has not reported yet. These keys are therefore set whenever a
        // login reply arrives, and a later location success overwrites them.
        if (TextUtils.isEmpty(aCache.getAsString("province"))) {
            aCache.put("province", "四川省");
            aCache.put("city", "成都市");
            aCache.put("lat", "30.6574840000");
            aCache.put("lot", "104.0658350000");
        }

        try {
            JSONObject jsonObj = new JSONObject(String.valueOf(resultData));
            // getJSONObject throws if data or user is absent. The exception is printed and no
            // navigation happens, leaving this screen open.
            JSONObject data = jsonObj.getJSONObject("data");
            JSONObject userInfo = data.getJSONObject("user");
            String postToken = data.optString("token");
            // The token is kept twice: URL-encoded under token and raw under post_token.
            final String token = URLEncoder.encode(postToken);

            //存入本地
            aCache.put("token", token);
            aCache.put("post_token", postToken);
            aCache.put("userId", userInfo.optString("id"));
            aCache.put("name", userInfo.optString("nick_name"));
            aCache.put("img", userInfo.optString("img"));
            aCache.put("sex", userInfo.optString("sex"));
            aCache.put("integral", userInfo.optString("integral"));
            aCache.put("check_days", userInfo.optString("check_days"));
            // optInt yields 0 when auth_status is missing, and that is stored as the text 0.
            aCache.put("auth_status", userInfo.optInt("auth_status") + "");
            String openId = userInfo.optString("open_id");
            // An empty open_id or the literal text null from the JSON is stored as -1; otherwise
            // the id is stored as given.
            if (TextUtils.isEmpty(openId) || openId.equals("null")) {
                aCache.put("open_id", "-1");
            } else {
                aCache.put("open_id", openId);
            }

            Intent intent = new Intent();
            // The index value yc makes MainActivity select its first tab.
            intent.putExtra("index", "yc");
            startAct(intent, MainActivity.class);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errors) {
        // Any login failure shows a network-error toast and sends the user to the login screen,
        // with no retry.
        MyToast.show(context, getResources().getString(R.string.service_net_exc));
        startAct(Act_Login.class);
        finish();
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {

    }

    private void testPermission() {
        // Returns true when the permission is already held; otherwise the answer comes back
        // through onRequestPermissionsResult under the same 102 code.
        if (RequestPermission.locationPermission(context, 102)) {
            location();
        }
    }

    /**
     * 定位
     */
    private void location() {

        locationClientServer = new LocationServer(this);
        // The worker thread only registers the one-shot request. Results arrive through the
        // callback, which writes province, city and coordinates under the keys onSuccess also
        // uses. As a daemon thread it does not keep the process alive.
        Thread mThread = new Thread(() -> {
            locationClientServer.setOnceLocation(new MapLocationCallback() {
                @Override
                public void locationSuccess(AMapLocation loc) {
                    aCache.put("province", loc.getProvince());
                    aCache.put("city", loc.getCity());
                    double latitude = loc.getLatitude();
                    double longitude = loc.getLongitude();
                    aCache.put("lat", latitude + "");
                    aCache.put("lot", longitude + "");
                    Debug.e("----LoadActivity--" + loc.getAddress() + "\n----loc.getProvince()----" + loc.getProvince() + "\n----loc.getCity()--------" + loc.getCity() + "\n----经度----" + longitude + "\n----纬度----" + latitude);
                }

                @Override
                public void locationFail(String message) {
                    // A failed fix only logs, leaving the earlier cached values or the defaults
                    // set in onSuccess.
                    Debug.e("------定位失败------");
                }
            });
        });
        mThread.setDaemon(true);
        mThread.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 102:
                // An empty grantResults array, as when the request is cancelled, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    location();
                } else {
                    MyToast.show(this, "权限被拒绝");
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //极光推送
        JPushInterface.onResume(this);
        if (autoLogin) {
            // 自动登录
        }
    }

    @Override
    protected void onPause() {
        // JPush is told of the pause before the base class pauses, the reverse of onResume, where
        // it is told after.
        JPushInterface.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location server exists only if location() ran, so it is null when permission was
        // never granted.
        if (locationClientServer != null) {
            locationClientServer.onDestroyLocation();
        }
    }
}
