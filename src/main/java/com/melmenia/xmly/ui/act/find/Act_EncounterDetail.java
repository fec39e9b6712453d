/*
 * Shows an encounter article in a web view and offers like, comment and share actions. initData
 * first loads the rendered page, whose finished callback removes the loading overlay. It then
 * separately requests the article JSON, which supplies the title, description, image and author id
 * used for sharing and commenting, and sets the initial like icon. Every action is gated by
 * is_audit from the intent: "1" or an empty value allows it, while "0" or "2" shows a refusal
 * toast. Share outcomes come back through the UMShareListener methods at the end.
 */
package com.melmenia.xmly.ui.act.find;

import android.content.Intent;
import android.text.TextUtils;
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
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName Act_EncounterDetail
 * @Description 邂逅详情
 */

public class Act_EncounterDetail extends BaseAct implements ApiCallback, UMShareListener {

    private String id;
    private WebView webView;
    private ImageView iv_zan;
    private String title;
    private String desc;
    private String img;
    private String user_id;
    /**
     * An empty or missing value allows every action, "1" allows them, and "0" or "2" blocks them
     * with a toast. Any other value does nothing.
     */
    private String is_audit;
    /**
     * Mirrors the like icon. It is set from likes_count in onSuccess and flipped after each
     * successful like request.
     */
    private boolean liked = false;

    @Override
    public int initLayoutId() {
        return R.layout.act_encounter_detail;
    }

    @Override
    public void initView() {
        id = getIntent().getStringExtra("id");
        is_audit = getIntent().getStringExtra("is_audit");
        hideHeader();
        getViewAndClick(R.id.encounter_detail_back);
        getViewAndClick(R.id.encounter_detail_share);
        getViewAndClick(R.id.image_comment);
        iv_zan = getViewAndClick(R.id.encounter_detail_dian_zan);
        webView = getView(R.id.webView);
    }

    @Override
    public void initData() {
        // The overlay is removed by the web view's onPageFinished, not by the JSON response.
        showLoading();
        init();
        requestData();
    }

    private void init() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        // A text zoom of 100 keeps page text at its designed size whatever the system font scale.
        webView.getSettings().setTextZoom(100);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                showCView();
            }
        });
        // The page URL carries the article id and the cached token.
        webView.loadUrl("http://service.example/home/find/find_meet_detail?id=" + id + "&token=" + ACache.get(context).getAsString("token"));
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        // This metadata request runs independently of the page load and answers into onSuccess
        // below.
        apiHttp.getToString("http://service.example/index.php/api/find/meet-article/" + id + "?token=" + ACache.get(context).getAsString("token"), "1", this);
    }

    @Override
    public void onSuccess(Object resultData) {
        try {
            // Stores title, desc, img and user_id for the share and comment actions.
            JSONObject data = new JSONObject(resultData.toString()).optJSONObject("data");
            title = data.optString("title");
            desc = data.optString("desc");
            img = data.optString("img");
            user_id = data.optString("user_id");
            // A count of 0 shows the unliked icon and 1 shows the liked icon. Any other count
            // leaves the icon and liked unchanged.
            int likes_count = data.optInt("likes_count");
            if (likes_count == 0) {
                iv_zan.setImageResource(R.mipmap.icon_encounter_dianzan);
                liked = false;
            } else if (likes_count == 1) {
                iv_zan.setImageResource(R.mipmap.icon_encounter_yizan);
                liked = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onError(String errors) {
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.encounter_detail_back:
                finish();
                break;
            case R.id.image_comment:
                // Comment opens Act_EncounterComment with type "encounter", which selects that
                // activity's encounter endpoints. user_id is null until the metadata request has
                // returned.
                if (!TextUtils.isEmpty(is_audit)) {
                    if (is_audit.equals("0") || is_audit.equals("2")) {
                        MyToast.show(context, getString(R.string.notcomment));
                    }
                    if (is_audit.equals("1")) {
                        Intent intent = new Intent();
                        intent.putExtra("id", id);
                        intent.putExtra("user_id", user_id);
                        intent.putExtra("type", "encounter");
                        startAct(intent, Act_EncounterComment.class);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("id", id);
                    intent.putExtra("user_id", user_id);
                    intent.putExtra("type", "encounter");
                    startAct(intent, Act_EncounterComment.class);
                }
                break;
            case R.id.encounter_detail_dian_zan:
                // Liking follows the same audit gate as commenting.
                if (!TextUtils.isEmpty(is_audit)) {
                    if (is_audit.equals("0") || is_audit.equals("2")) {
                        MyToast.show(context, getString(R.string.notpraise));
                    }
                    if (is_audit.equals("1")) {
                        requestLike();
                    }
                } else {
                    requestLike();
                }
                break;
            case R.id.encounter_detail_share:
                if (!TextUtils.isEmpty(is_audit)) {
                    if (is_audit.equals("0") || is_audit.equals("2")) {
                        MyToast.show(context, getString(R.string.notshare));
                    }
                    if (is_audit.equals("1")) {
                        // The shared link is the detail page without the token.
                        ShareUtils.share(context, img, title, desc,
                                "http://service.example/home/find/find_meet_detail?id=" + id, this);
                    }
                } else {
                    ShareUtils.share(context, img, title, desc,
                            "http://service.example/home/find/find_meet_detail?id=" + id, this);
                }
                break;
            default:
                break;
        }
    }

    private void requestLike() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.getToString("http://service.example/index.php/api/find/meet-article-like?id=" + id + "&token=" + ACache.get(context).getAsString("token"), "1", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                // The same endpoint serves both like and unlike. On success the icon simply flips,
                // and the response body is not read.
                if (liked == true) {
                    iv_zan.setImageResource(R.mipmap.icon_encounter_dianzan);
                    liked = false;
                } else {
                    iv_zan.setImageResource(R.mipmap.icon_encounter_yizan);
                    liked = true;
                }
            }

            @Override
            public void onError(String errors) {
                MyToast.show(context, getResources().getString(R.string.service_net_exc));
            }
        });
    }


    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        // Each share outcome shows a short toast naming the platform; onStart does nothing.
        Debug.e("plat", "platform" + platform);
        Toast.makeText(context, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        Toast.makeText(context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        // The throwable may be null, so its message is logged only when present.
        if (t != null) {
            Debug.e("throw", "throw:" + t.getMessage());
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        Toast.makeText(context, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
    }
}
