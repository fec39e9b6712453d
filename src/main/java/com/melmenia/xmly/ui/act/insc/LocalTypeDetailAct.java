/*
 * Shows one product's detail page in an embedded web view and handles its collect, share and buy
 * controls. initData loads the page by the id from the intent, then getColl asks the server
 * whether the item is already collected and sets the collect icon. A tap on the collect icon flips
 * the local state at once, then asks the server to toggle it. Purchase links inside the page are
 * intercepted and turned into extras for LocalTypeDetailOrderAct.
 */
package com.melmenia.xmly.ui.act.insc;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.popwindow.BuyGoodsPopwin;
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
 * 美食特产 详情
 */

public class LocalTypeDetailAct extends BaseAct implements BuyGoodsPopwin.OnGoodsBuyListener {

    private ImageView  ivCollect;
    private WebView    webView;
    /**
     * Collected state as shown by ivCollect. collect() inverts it on every call, so callers set
     * the opposite of the wanted state first.
     */
    private boolean    isCollect;
    private BuyGoodsPopwin goodsPopwin;
    private String     img;
    private boolean    isExist  = false;
    private int        cate_id;
    private ImageView imageView;
    /**
     * Page address without the token. loadUrl appends the token, and this bare form is the one
     * passed to sharing.
     */
    private String     url;
    private String desc,name;
    /**
     * Each callback only tells the user the outcome, and the error callback also logs the cause;
     * nothing else depends on the share result.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //分享开始的回调
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Debug.e("plat", "platform" + platform);
            Toast.makeText(LocalTypeDetailAct.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(LocalTypeDetailAct.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Debug.e("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(LocalTypeDetailAct.this, " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public int initLayoutId() {
        return R.layout.act_local_type_detail;
    }

    @Override
    public void initView() {
        // The screen's own back, share, buy and collect views take the place of the base header.
        hideHeader();
        webView = getView(R.id.web_view);
        getViewAndClick(R.id.detail_back);
        getViewAndClick(R.id.detail_share);
        getViewAndClick(R.id.detail_buy);
        ivCollect = getViewAndClick(R.id.detail_collect);
    }

    @Override
    public void initData() {
        // Set to -1 if the intent has no cate_id. It serves as the product id in the page address
        // and in both server requests.
        cate_id = getIntent().getIntExtra("cate_id", -1);
        img = getIntent().getStringExtra("img");
         desc= getIntent().getStringExtra("desc");
         name=getIntent().getStringExtra("name");
        showLoading();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示滑动条
        webView.setVerticalScrollBarEnabled(false);
        // Fixed at 100 so the page text ignores the system font scale.
        webView.getSettings().setTextZoom(100);
        url = "http://shop-service.example/home/reserve/goods-detail?id=" + cate_id;
        webView.loadUrl(url + "&token=" + ACache.get(context).getAsString("token"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                boolean result = true;
                Debug.e("------url->" + url);
                // Purchase links are caught here instead of being loaded. String splits cut the
                // values out of the query, for example "...?price=12&product_id=7&num=3" gives fee
                // "12", product_id "7" and num "3", so the link must hold price, product_id and
                // num in that order.
                if (url.contains("http://www.shop-service.example/?price=")) {
                    Intent intent = new Intent();
                    intent.putExtra("cate_id", "" + cate_id);
                    intent.putExtra("product_id", "" + url.split("product_id=")[1].split("&num")[0]);
                    intent.putExtra("fee", url.split("price=")[1].split("&product_id")[0]);
                    intent.putExtra("num", url.split("num=")[1]);
                    intent.putExtra("img", img);
                    intent.putExtra("name",getIntent().getStringExtra("name"));
                    startAct(intent, LocalTypeDetailOrderAct.class);
                } else {
                    // Any other link falls back to the default WebViewClient handling.
                    result = super.shouldOverrideUrlLoading(webView, url);
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                showCView();
            }
        });
        getColl();
    }

    @Override
    public void requestData() {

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
                // collect(0) changes the icon and shows the toast right away. changeCollect then
                // sends the server request, and its reply is only logged.
                collect(0);
                changeCollect();
                break;
            case R.id.detail_share:
                // Shares the image, name and description from the intent together with the page
                // address without the token.
                ShareUtils.share(context,img,name,desc,url,umShareListener);
                break;
            case R.id.detail_buy:
                goodsPopwin = new BuyGoodsPopwin(context);
                goodsPopwin.showPopWin(this);
                goodsPopwin.setListener(this);
                break;
        }
    }

    private void getColl() {
        ApiHttp apiHttp=new ApiHttp(context);
        apiHttp.getToString("http://shop-service.example/index.php/api/reserve/product/"+cate_id, "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                try {
                    JSONObject obj=new JSONObject(String.valueOf(resultData));
                    JSONArray  collects=obj.getJSONObject("data").getJSONArray("collects");
                    Debug.e("--------getColl--------"+collects);
                    // The flag is set to the opposite of the result because collect(1) inverts it
                    // next: non-empty collects ends as collected and an empty array as not
                    // collected. Type 1 keeps this first update silent.
                    if(collects.length()!=0){
                        isCollect = false;
                    }else{
                        isCollect = true;
                    }
                    collect(1);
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

    /**
     * Type 0, used for a tap, shows a toast; any other value updates the icon silently. Moving to
     * not-collected also calls setResult(200), including the call from getColl.
     */
    private void collect(int type) {
        if (isCollect) {
            ivCollect.setImageResource(R.drawable.icon_new_uncollect);
            isCollect = false;
            if(type==0){
                MyToast.show(context,context.getString(R.string.cancel_collection));
            }

            setResult(200);
        } else {
            ivCollect.setImageResource(R.drawable.icon_new_collect);
            isCollect = true;
            if(type==0) {
                MyToast.show(context, context.getString(R.string.collection_success));
            }
        }
    }
    /**
     * The request carries only the id and cached token, not the wanted state, and runs once per
     * tap alongside the local flip in collect.
     */
    private void changeCollect(){
        ApiHttp apihttp=new ApiHttp(context);
        apihttp.putUrl("id",""+cate_id);
        apihttp.putUrl("token",ACache.get(context).getAsString("token"));
        apihttp.getToString("http://shop-service.example/index.php/api/reserve/product-change-collect?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                Debug.e("-----onSuccess------"+resultData);
            }
            @Override
            public void onError(String errors) {
                Debug.e("-----onError------"+errors);
            }
        });
    }
    @Override
    public void onBuyConfirm(int count) {

    }
}
