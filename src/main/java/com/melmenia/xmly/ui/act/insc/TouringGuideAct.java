/*
 * Shows a scenic-area guide page in a WebView for the id extra and adds the stored login token to
 * the query. The loading view stays up until onPageFinished shows the content view.
 */
package com.melmenia.xmly.ui.act.insc;

import android.view.View;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 景区导览（网页）
 */
public class TouringGuideAct extends BaseAct {

    private WebView webView;

    @Override
    public int initLayoutId() {
        return R.layout.act_touring_guide;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.insc_touring_guide);
        webView = getView(R.id.web_view);
    }

    @Override
    public void initData() {
        showLoading();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // A fixed 100% text zoom stops the page from scaling with the system font size.
        webView.getSettings().setTextZoom(100);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showCView();
            }
        });
        // If either the id or the token is null, string concatenation puts the word null into the
        // URL.
        webView.loadUrl("http://scenic.example/home/city/guide?id=" + getIntent().getStringExtra("id")
                + "&token=" + ACache.get(context).getAsString("token"));
    }

    @Override
    public void requestData() {

    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {

    }
}
