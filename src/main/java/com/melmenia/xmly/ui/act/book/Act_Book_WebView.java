package com.melmenia.xmly.ui.act.book;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 工具网页. Fgt_More opens one of its tools here with the tool's url, title and type ("1".."6",
 * the grid position + 1).
 */
public class Act_Book_WebView extends BaseAct {
    private WebView webView;
    private String url, type;

    @Override
    public int initLayoutId() {
        return R.layout.act_book_webview;
    }

    @Override
    public void initView() {
        String title = getIntent().getStringExtra("title");
        setBackTitle(title == null ? "" : title);
        webView = getView(R.id.web_view);
    }

    @Override
    public void initData() {
        url = getIntent().getStringExtra("url");
        type = getIntent().getStringExtra("type");
        Debug.e("-----tool type-->" + type + "  url-->" + url);
        requestData();
    }

    @Override
    public void requestData() {
        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        set.setTextZoom(100);
        // links open in this page, not in a browser
        webView.setWebViewClient(new WebViewClient());
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // the tool list may hold a path of the api host instead of a full address
        if (!url.startsWith("http")) {
            url = "http://api.example" + (url.startsWith("/") ? "" : "/") + url;
        }
        webView.loadUrl(url);
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back goes back through the pages first
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
