/*
 * Shows one travel guide as a web page in a Tencent X5 WebView, with back, collect and share
 * buttons in its own header. initData loads the page and, in parallel, requests the guide's JSON.
 * That reply supplies the title, description and image used for sharing, and the starting
 * collected state. The collect button toggles through a single endpoint, and the local isCollect
 * flag decides which way the icon and message go. isLoading blocks a second toggle until the first
 * reply arrives.
 */
package com.melmenia.xmly.ui.act.insc;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.ShareUtils;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 攻略详情（网页），可收藏、分享；取消收藏时 setResult(200)，收藏列表据此刷新
 */
public class ConquestH5Act extends BaseAct {

    private WebView webView;
    private ImageView collect;
    private String id;
    /**
     * These stay null until requestData's reply fills them.
     */
    private String title, desc, img;
    /**
     * Whether the current user has collected this guide; it is true when the server's collects
     * array is non-empty.
     */
    private boolean isCollect;
    /**
     * True while a collect request is in flight; both callbacks reset it.
     */
    private boolean isLoading;

    @Override
    public int initLayoutId() {
        return R.layout.act_type_detail;
    }

    @Override
    public void initView() {
        hideHeader();
        webView = getView(R.id.web_view);
        collect = getViewAndClick(R.id.detail_collect);
        getViewAndClick(R.id.detail_back);
        getViewAndClick(R.id.detail_share);
    }

    @Override
    public void initData() {
        id = getIntent().getStringExtra("id");
        showLoading();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Text zoom is fixed at 100 so the page ignores the system font scale.
        webView.getSettings().setTextZoom(100);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading state ends when the page finishes, whatever the state of the JSON
                // request.
                showCView();
            }
        });
        // The page URL carries the guide id and the stored token as query parameters.
        webView.loadUrl("http://travel.example/home/travel/raider_detail?id=" + id + "&token=" + ACache.get(context).getAsString("token"));
        requestData();
    }

    /**
     * 攻略信息：标题、简介、图片（分享用）和我是否已收藏
     */
    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.getToString("http://travel.example/index.php/api/travel/raider/" + id + "?token="
                + ACache.get(context).getAsString("token"), "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                try {
                    JSONObject data = new JSONObject(resultData.toString()).optJSONObject("data");
                    if (data != null) {
                        title = data.optString("title");
                        desc = data.optString("desc");
                        img = data.optString("img");
                        JSONArray collects = data.optJSONArray("collects");
                        // A missing or empty collects array counts as not collected.
                        isCollect = collects != null && collects.length() != 0;
                        collect.setImageResource(isCollect ? R.drawable.icon_new_collect : R.drawable.icon_new_uncollect);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errors) {
                Debug.e("-----raider detail onError----->" + errors);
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
            case R.id.detail_collect:
                changeCollect();
                break;
            case R.id.detail_share:
                // The shared link is the same detail page without the token parameter.
                ShareUtils.share(context, img, title, desc,
                        "http://travel.example/home/travel/raider_detail?id=" + id, umShareListener);
                break;
        }
    }

    private void changeCollect() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("id", id);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        // Only the id and token are sent; which way the state changed is taken from isCollect as
        // it stood before the call.
        apiHttp.getToString("http://travel.example/index.php/api/travel/raider/collect?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                isLoading = false;
                if (isCollect) {
                    isCollect = false;
                    collect.setImageResource(R.drawable.icon_new_uncollect);
                    MyToast.show(context, getString(R.string.cancel_collection));
                    // Result code 200 is set only on uncollect. Collecting again later does not
                    // clear it, so after a cancel followed by a re-collect the caller still
                    // receives 200.
                    setResult(200);
                } else {
                    isCollect = true;
                    collect.setImageResource(R.drawable.icon_new_collect);
                    MyToast.show(context, getString(R.string.collection_success));
                }
            }

            @Override
            public void onError(String errors) {
                isLoading = false;
                MyToast.show(context, getString(R.string.operation_failure));
            }
        });
    }

    /**
     * Only tells the user the outcome. onStart does nothing, and a null throwable is skipped
     * before logging.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ConquestH5Act.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ConquestH5Act.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Debug.e("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ConquestH5Act.this, " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
}
