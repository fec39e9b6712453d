/*
 * Shows one travel note as a web page, with collect, share and comment buttons in the layout's own
 * header. initData starts the page load and, at the same time, requestData, which fills the share
 * text, the author and the collect state. Until that reply arrives those fields are null and the
 * collect icon keeps its layout default. Each button first passes through isBlocked. Collecting
 * sends one toggle request, and its success flips the local isCollect.
 */
package com.melmenia.xmly.ui.act.insc;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.ui.act.find.Act_EncounterComment;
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
 * 游记详情（网页）：收藏、分享、评论。
 * is_audit 从“我的游记”带来："0"（未通过）/"2"（审核中）时不能评论、收藏、分享（同邂逅详情），"1" 或没有时都可以。
 * 取消收藏时 setResult(200)，收藏列表据此刷新。
 */
public class TravelImageDetailAct extends BaseAct {

    private WebView webView;
    private ImageView collect;
    /**
     * Extras from the caller. title may be empty, and it is then taken from the server reply.
     */
    private String id, title, is_audit;
    /**
     * Filled by requestData: desc, img and title feed the share, and user_id and name feed the
     * comment screen.
     */
    private String desc, img, user_id, name;
    /**
     * The last known collect state; changeCollect flips it only after a successful request.
     */
    private boolean isCollect;
    /**
     * Stops changeCollect from starting a second request while one is pending.
     */
    private boolean isLoading;

    @Override
    public int initLayoutId() {
        return R.layout.act_travel_image_detail;
    }

    @Override
    public void initView() {
        // The layout supplies its own back, title and action buttons, so the base header is
        // hidden.
        hideHeader();
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        is_audit = getIntent().getStringExtra("is_audit");
        webView = getView(R.id.web_view);
        collect = getViewAndClick(R.id.detail_collect);
        getViewAndClick(R.id.detail_back);
        getViewAndClick(R.id.detail_share);
        getViewAndClick(R.id.detail_comment);
        ((TextView) getView(R.id.detail_title)).setText(title);
    }

    @Override
    public void initData() {
        showLoading();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setTextZoom(100);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showCView();
            }
        });
        // The loaded page carries the token, while the link shared later leaves it out.
        webView.loadUrl("http://api.example/home/travel/note_detail?id=" + id + "&token=" + ACache.get(context).getAsString("token"));
        requestData();
    }

    /**
     * 游记信息：分享用的标题、简介、图片，作者（评论用）和我是否已收藏
     */
    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.getToString("http://api.example/index.php/api/travel/note/" + id + "?token="
                + ACache.get(context).getAsString("token"), "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                try {
                    JSONObject data = new JSONObject(resultData.toString()).optJSONObject("data");
                    if (data != null) {
                        // A title passed in by the caller takes precedence over the server's
                        // title.
                        if (TextUtils.isEmpty(title)) {
                            title = data.optString("title");
                            ((TextView) getView(R.id.detail_title)).setText(title);
                        }
                        desc = data.optString("desc");
                        img = data.optString("img");
                        user_id = data.optString("user_id");
                        JSONObject user = data.optJSONObject("user");
                        if (user != null) {
                            name = user.optString("nick_name");
                        }
                        JSONArray collects = data.optJSONArray("collects");
                        // Any entry in collects marks the note as collected; a missing or empty
                        // array means not collected.
                        isCollect = collects != null && collects.length() != 0;
                        collect.setImageResource(isCollect ? R.drawable.icon_new_collect : R.drawable.icon_new_uncollect);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errors) {
                Debug.e("-----note detail onError----->" + errors);
            }
        });
    }

    @Override
    public void updateUI() {

    }

    /**
     * 审核中（或未通过）的游记：提示并拦下操作
     */
    private boolean isBlocked(int msgRes) {
        // Only "0" and "2" block an action; null, empty, "1" or any other value lets it through.
        if (!TextUtils.isEmpty(is_audit) && (is_audit.equals("0") || is_audit.equals("2"))) {
            MyToast.show(context, getString(msgRes));
            return true;
        }
        return false;
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.detail_back:
                finish();
                break;
            case R.id.detail_comment:
                if (!isBlocked(R.string.notcomment)) {
                    Intent intent = new Intent();
                    intent.putExtra("id", id);
                    // user_id and name come from requestData and are null if it has not returned
                    // or has failed.
                    intent.putExtra("user_id", user_id);
                    intent.putExtra("name", name);
                    intent.putExtra("type", "yj");
                    startAct(intent, Act_EncounterComment.class);
                }
                break;
            case R.id.detail_collect:
                if (!isBlocked(R.string.insc_notcollect)) {
                    changeCollect();
                }
                break;
            case R.id.detail_share:
                if (!isBlocked(R.string.notshare)) {
                    ShareUtils.share(context, img, title, desc,
                            "http://api.example/home/travel/note_detail?id=" + id, umShareListener);
                }
                break;
        }
    }

    private void changeCollect() {
        // Taps are ignored while a toggle request is pending.
        if (isLoading) {
            return;
        }
        isLoading = true;
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("id", id);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        // The request carries only the note id and no target state, and the reply body is not
        // read.
        apiHttp.getToString("http://travel.example/index.php/api/travel/note-change-collect?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                isLoading = false;
                // The new icon, toast and state follow from the previous local state, not from the
                // reply.
                if (isCollect) {
                    isCollect = false;
                    collect.setImageResource(R.drawable.icon_new_uncollect);
                    MyToast.show(context, getString(R.string.cancel_collection));
                    // Set only when uncollecting; collecting sets no result.
                    setResult(200);
                } else {
                    isCollect = true;
                    collect.setImageResource(R.drawable.icon_new_collect);
                    MyToast.show(context, getString(R.string.collection_success));
                }
            }

            @Override
            public void onError(String errors) {
                // Clearing the flag on failure lets the user retry; isCollect and the icon stay
                // unchanged.
                isLoading = false;
                MyToast.show(context, getString(R.string.operation_failure));
            }
        });
    }

    /**
     * Reports each share outcome as a toast; onStart does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(TravelImageDetailAct.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(TravelImageDetailAct.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                // The throwable's message goes only to the log.
                Debug.e("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(TravelImageDetailAct.this, " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
}
