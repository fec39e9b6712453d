/*
 * Shows one line's detail page in a web view and tracks whether the user has collected it.
 * initData reads the line's extras from the launching intent, then requestData starts the page
 * load and updateUI asks the API for the collect state, and both of these run asynchronously. The
 * collect button changes the server state through changeCollect and then flips the icon with
 * toggleCollect, which shares isCollect and showToast with the first lookup. Share sends url, and
 * booking forwards the line's extras to Act_BookDate.
 */
package com.melmenia.xmly.ui.act.lin;

import android.content.Intent;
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
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_LineDetails extends BaseAct {


    private WebView webView;
    private int id;
    private ImageView collect;
    /**
     * These come from the launcher: price, title and copies are passed on to booking, and img,
     * title and desc are used by the share.
     */
    private String price, title, copies, img, desc;

    /**
     * Detail page address without the token, set in requestData; the share link uses this value,
     * so the token is not part of what is shared.
     */
    private String url;

    /**
     * Before the first toggle this holds the state toggleCollect will flip away from; after any
     * toggle it matches the icon, with true meaning the collected icon is shown.
     */
    private boolean isCollect;

    @Override
    public int initLayoutId() {
        return R.layout.act_linedetails;
    }

    @Override
    public void initView() {
        hideHeader();
        webView = getView(R.id.web_view);
        setOnClickListener(R.id.line_detail_back);
        collect=getViewAndClick(R.id.line_detail_collect);
        setOnClickListener(R.id.line_detail_share);
        setOnClickListener(R.id.online_booking);
    }

    @Override
    public void initData() {
        id = getIntent().getIntExtra("id", 0);
        price = getIntent().getStringExtra("price");
        title = getIntent().getStringExtra("title");
        copies = getIntent().getStringExtra("copies");
        img = getIntent().getStringExtra("img");
        desc = getIntent().getStringExtra("desc");
        Debug.e("-----------id-->" + id);
        showLoading();
        // Both calls return before their responses arrive; only onPageFinished dismisses the
        // loading view started here, not the collect lookup.
        requestData();
        updateUI();
    }

    @Override
    public void requestData() {

        /**网络配置*/
        WebSettings settings = webView.getSettings();
        // 启动JavaScript脚本
        settings.setJavaScriptEnabled(true);
        settings.setTextZoom(100);//设置文本缩放比例，相对于原字体大小，原本为100%
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showCView();
            }
        });
        url = "http://app.example/home/line/line_detail?id=" + id;
        // The token is read from ACache at load time and appended only to the loaded address, not
        // kept in url.
        webView.loadUrl(url + "&token=" + ACache.get(context).getAsString("token"));
    }

    @Override
    public void updateUI() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.getToString("http://app.example/index.php/api/line/" + id, Act_LineDetails.this, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                String json = resultData.toString();
                try {
                    // A non-empty collects array means the line is collected, and the flag is set
                    // to the opposite because toggleCollect flips it. For example, one entry gives
                    // isCollect false, and the toggle then shows the collected icon and leaves
                    // isCollect true. showToast is still false here, so this first toggle shows no
                    // toast.
                    JSONArray array = new JSONObject(json).getJSONObject("data").getJSONArray("collects");
                    Debug.e("-----------" + array);
                    if (array.length() > 0) {
                        isCollect = false;
                    } else {
                        isCollect = true;
                    }
                    toggleCollect();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errors) {

            }
        });

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.line_detail_back:
                finish();
                break;
            case R.id.line_detail_collect:
                changeCollect();
                break;
            case R.id.line_detail_share:
                ShareUtils.share(context, img, title, desc, url, umShareListener);
                break;

            case R.id.online_booking:
                Intent intent = new Intent();
                intent.putExtra("id", id);
                intent.putExtra("price", price);
                intent.putExtra("title", title);
                intent.putExtra("copies", copies);
                // Only id, price, title and copies reach Act_BookDate; img and desc are not
                // passed.
                startAct(intent, Act_BookDate.class);
                break;

            default:
                break;
        }
    }

    private UMShareListener umShareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Debug.e("plat", "platform" + platform);
            Toast.makeText(context, " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Debug.e("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context, " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    boolean showToast = false;

    /**
     * Flips both the icon and isCollect. Going from collected to uncollected also sets result code
     * 200 for the launching screen, and this happens on the initial lookup too when the line is
     * not collected. Toasts appear only after changeCollect has set showToast.
     */
    private void toggleCollect() {
        if (isCollect) {
            collect.setImageResource(R.drawable.icon_new_uncollect);
            isCollect = false;
            setResult(200);
            if (showToast) {
                MyToast.show(context, getString(R.string.cancel_collection));
            }
        } else {
            collect.setImageResource(R.drawable.icon_new_collect);
            isCollect = true;
            if (showToast) {
                MyToast.show(context, getString(R.string.collection_success));
            }

        }
    }

    /**
     * 收藏
     */
    private void changeCollect() {
        // The response body is not read: any success flips the local state, on the assumption that
        // the server toggled as well, and a failure leaves the icon and isCollect unchanged.
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("id", id);
        apiHttp.getToString("http://app.example/index.php/api/line/change-collect?", Act_LineDetails.this, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                showToast = true;
                toggleCollect();
            }

            @Override
            public void onError(String errors) {
                MyToast.show(context, getString(R.string.operation_failure));
                Debug.e("---------error--->" + errors);
            }
        });
    }


}
