/*
 * Shows a merchant detail page in a WebView, with native back, collect/want and share buttons on
 * top of it. The intent extras read in initView choose the page (type 1 or any other type) and
 * supply the phone, map and share data. initData loads the page with the cached token and fetches
 * the current collect or want state. The WebViewClient catches three URL patterns from the page:
 * it dials the phone, opens a map route, or starts HotelOrderAct with values cut from the URL. The
 * button's icon state lives in isCollect and isWant, which collect() and want() flip on every
 * call.
 */
package com.melmenia.xmly.ui.act.insc;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.JumpMapUtil;
import com.melmenia.xmly.utils.RequestPermission;
import com.melmenia.xmly.utils.ShareUtils;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantTypeDetailAct extends BaseAct {
    private WebView mWebView;
    private String cate_id;
    private ImageView ivCollect;
    /**
     * Flipped by every collect() call. When it is true, the next call shows the collected icon.
     * getColl resets it from the server before the first call.
     */
    private boolean isCollect = true;
    /**
     * Works like isCollect, but for want(). getWant resets it from the want_to_go_count field.
     */
    private boolean isWant = true;
    private String url = "";
    private String tel;
    private String address;
    private String lng;
    private String lat;
    private String title;
    private String desc;
    private String img;
    private int type;

    @Override
    public int initLayoutId() {
        return R.layout.act_type_detail;
    }

    @Override
    public void initView() {
        hideHeader();
        mWebView = getView(R.id.web_view);
        ivCollect = getViewAndClick(R.id.detail_collect);
        getViewAndClick(R.id.detail_back);
        getViewAndClick(R.id.detail_share);
        // The id is read as an int and turned into text, so a missing extra becomes "-1" here and
        // in every request and URL.
        cate_id = getIntent().getIntExtra("cate_id", -1) + "";
        // Type 1 chooses the collect flow and the stay page. Any other value, including the -1
        // default, chooses the hotel-detail page, but the collect button reacts only to 1 or 2.
        type = getIntent().getIntExtra("type", -1);
        title = getIntent().getStringExtra("title");
        tel = getIntent().getStringExtra("tel");
        address = getIntent().getStringExtra("address");
        lng = getIntent().getStringExtra("lng");
        lat = getIntent().getStringExtra("lat");
        desc = getIntent().getStringExtra("desc");
        img = getIntent().getStringExtra("img");
        Debug.e("--------address-->" + address);
    }

    @Override
    public void requestData() {

    }

    @Override
    public void initData() {
        // showCView is called when the page finishes and also when the state request returns,
        // whether it succeeds or fails.
        showLoading();
        if (type == 1) {
            getColl();
            url = "http://app-server.example/home/reserve/stay?id=" + cate_id;
        } else {
            getWant();
            url = "http://app-server.example/home/reserve/hotel-detail?id=" + cate_id;
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // A fixed 100% text zoom stops page text from following the system font size.
        mWebView.getSettings().setTextZoom(100);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Debug.e("------url->" + url);
                // Each handled pattern returns true, so the WebView does not navigate to the
                // intercepted URL.
                if (url.contains("http://www.app-server.example/home?tel")) {
                    // From API 23 on, CALL_PHONE is a runtime permission, so it is requested
                    // first. Older versions go straight to call().
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        askPermission();
                    } else {
                        call();
                    }
                    return true;
                } else if (url.contains("http://www.app-server.example/home?position")) {
                    // The route starts at the cached user position under the keys "lat" and "lot".
                    // It ends at this merchant's lat/lng from the intent.
                    new JumpMapUtil(context).starMap(ACache.get(context).getAsString("lat"),
                            ACache.get(context).getAsString("lot"), lat, lng, address);
                    Debug.e("-----s_lat--->" + ACache.get(context).getAsString("lat") + "---s_lng--->" + ACache.get(context).getAsString("lot")
                            + "\n---e_lat-->" + lat + "---e_lng->" + lng);
                    return true;

                } else if (url.contains("http://www.http//app-server.example/home?id=")) {
                    // relation_id and fee are split from the raw URL, and the room name from the
                    // decoded copy. Example:
                    // "...?id=12&product...&price=88&ticket...&room_name=Twin" gives relation_id
                    // 12, fee 88 and sub "Twin". If a URL lacks one of these markers, the split
                    // has no second element and indexing it throws.
                    String decodeUrl = URLDecoder.decode(url);
                    Intent intent = new Intent();
                    intent.putExtra("cate_id", cate_id);
                    intent.putExtra("relation_id", url.split("\\?id=")[1].split("&product")[0]);
                    intent.putExtra("fee", url.split("&price=")[1].split("&ticket")[0]);
                    intent.putExtra("title", title);
                    intent.putExtra("sub", decodeUrl.split("room_name=")[1]);
                    startAct(intent, HotelOrderAct.class);
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                showCView();
            }
        });
        // The token is appended with "&", which relies on url already carrying "?id=".
        mWebView.loadUrl(url + "&token=" + ACache.get(context).getAsString("token"));
    }

    private void askPermission() {
        // When this returns false, call() is left to onRequestPermissionsResult, which handles
        // request code 103.
        if (RequestPermission.callPhonePermission(context, 103)) {
            call();
        }
    }



    private void call() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + tel));
        // The dial intent starts only when CALL_PHONE is granted; otherwise the denied toast is
        // shown.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            MyToast.show(this, getString(R.string.permission_denied));
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 103) {
            // An empty result array, as returned when the request is cancelled, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                call();
            } else {
                MyToast.show(this, getString(R.string.permission_denied));
            }
        }
    }

    /**
     * A non-empty collects array sets isCollect to true before collect(1), so the collected icon
     * shows and the flag ends false. An empty array shows the uncollected icon and leaves the flag
     * true. Because it passes 1, no toast appears.
     */
    private void getColl() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.getToString("http://app-server.example/index.php/api/reserve/product/" + cate_id, "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                try {
                    JSONObject object = new JSONObject(resultData + "");
                    JSONArray array = object.getJSONObject("data").getJSONArray("collects");
                    Debug.e("--------getColl--------" + array);
                    if (array.length() != 0) {
                        isCollect = true;
                        collect(1);
                    }
                    if (array.length() == 0) {
                        isCollect = false;
                        collect(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showCView();
            }

            @Override
            public void onError(String errors) {
                showCView();
            }
        });
    }

    private void getWant() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.getToString("http://app-server.example/index.php/api/reserve/business/" + cate_id, "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                try {
                    JSONObject object = new JSONObject(resultData + "");
                    String wantCount = object.getJSONObject("data").optString("want_to_go_count");
                    Debug.e("--------getWant--------" + wantCount);
                    // Only "1" and "0" are handled. Any other value, or a missing field that
                    // optString returns as "", leaves the icon and isWant as they were.
                    if (wantCount.equals("1")) {
                        isWant = true;
                        want(1);
                    }
                    if (wantCount.equals("0")) {
                        isWant = false;
                        want(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showCView();
            }

            @Override
            public void onError(String errors) {
                showCView();
            }
        });
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.detail_back:
                finish();
                break;
            // The icon flips locally before the change request is sent, and the request's result
            // never reverts it.
            case R.id.detail_collect:
                if (type == 1) {
                    collect(0);
                    changeCollect();
                } else if (type == 2) {
                    want(0);
                    changeWant();
                }
                break;
            case R.id.detail_share:
                if (type == 1) {
                    url = "http://app-server.example/home/reserve/stay?id=" + cate_id;
                    // Shares the same page address that initData builds, without the token added
                    // at load.
                    ShareUtils.share(context, img, title, desc, url, umShareListener);
                } else {
                    url = "http://app-server.example/home/reserve/hotel-detail?id=" + cate_id;

                    ShareUtils.share(context, img, title, desc, url, umShareListener);
                }
                Debug.e("----" + img + "---" + title + "------" + desc);
                break;
        }
    }

    /**
     * The parameter hides the type field. 0 means a user tap and shows a toast; 1 means syncing
     * from the server and stays silent. Switching to the uncollected icon also sets result code
     * 200 for the caller.
     */
    private void collect(int type) {
        if (isCollect) {
            ivCollect.setImageResource(R.drawable.icon_new_collect);
            isCollect = false;
            if (type == 0) {
                MyToast.show(context, context.getString(R.string.collection_success));
            }
        } else {
            ivCollect.setImageResource(R.drawable.icon_new_uncollect);
            isCollect = true;
            if (type == 0) {
                MyToast.show(context, context.getString(R.string.cancel_collection));
            }
            setResult(200);
        }
    }

    /**
     * Does the same flip as collect(), but for the want icons. Result 200 is set when switching to
     * the unwanted icon.
     */
    private void want(int type) {
        if (isWant) {
            ivCollect.setImageResource(R.drawable.icon_new_go);
            isWant = false;
            if (type == 0) {
                MyToast.show(context, context.getString(R.string.collection_success));
            }
        } else {
            ivCollect.setImageResource(R.drawable.icon_new_ungo);
            isWant = true;
            setResult(200);
            if (type == 0) {
                MyToast.show(context, context.getString(R.string.cancel_collection));
            }
        }
    }

    private void changeCollect() {
        // Sends the toggle as URL query parameters on a GET. The response is ignored and errors
        // are only logged.
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("id", cate_id);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://app-server.example/index.php/api/reserve/product-change-collect?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {

            }

            @Override
            public void onError(String errors) {
                Debug.e("-----------" + errors);
            }
        });
    }

    private void changeWant() {
        // Unlike changeCollect, this posts form fields and sends the cached "post_token" value as
        // the token.
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.put("id", cate_id);
        apiHttp.put("token", ACache.get(context).getAsString("post_token"));
        apiHttp.postToString("http://app-server.example/index.php/api/reserve/business-change-want", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {

            }

            @Override
            public void onError(String errors) {
                Debug.e("-----------" + errors);
            }
        });
    }

    /**
     * Shows a toast for success, failure and cancel; a share that is starting needs no action.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //分享开始的回调
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Debug.e("plat", "platform" + platform);
            Toast.makeText(MerchantTypeDetailAct.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MerchantTypeDetailAct.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Debug.e("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MerchantTypeDetailAct.this, " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
}
