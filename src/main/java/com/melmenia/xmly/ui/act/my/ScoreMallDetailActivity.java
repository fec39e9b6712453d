/*
 * Shows one points-mall goods item identified by the id string passed in the launching Intent.
 * initData starts two loads at once. requestData fetches the title, price, shipping flag and image
 * list as JSON for onSuccess, while the WebView loads an HTML detail page for the same id and
 * token. Either the API response or a finished page calls showCView to leave the loading state.
 * Banner images open the full-screen photo viewer at the tapped index, and the exchange button
 * shows AddressPopWin for this id.
 */
package com.melmenia.xmly.ui.act.my;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.popwindow.AddressPopWin;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.convenientbanner.ConvenientBanner;
import com.melmenia.xmly.view.convenientbanner.holder.CBViewHolderCreator;
import com.melmenia.xmly.view.convenientbanner.holder.Holder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商城----商品详情页面
 */
public class ScoreMallDetailActivity extends BaseAct implements ApiCallback {
    private ConvenientBanner banner;
    /**
     * Declared as ArrayList because the whole list is passed to the photo viewer with
     * putStringArrayListExtra.
     */
    private ArrayList<String> imgData = new ArrayList<>();
    private WebView webView;
    private TextView tv_title;
    private TextView tv_score;
    private TextView tv_way;
    /**
     * Set from the Intent in initData before requestData and loadUrl use it, so both requests have
     * to come after that read.
     */
    private String id;

    @Override
    public int initLayoutId() {
        return R.layout.act_score_mall_detail;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.mall_detail);
        tv_title = getView(R.id.title);
        tv_score = getView(R.id.score);
        tv_way = getView(R.id.way);
        banner = getView(R.id.banner);
        webView = getView(R.id.web_view);
        getViewAndClick(R.id.exchange);
    }

    @Override
    public void initData() {
        id = getIntent().getStringExtra("id");
        Debug.e("----id----"+id);
        showLoading();
        requestData();
        WebSettings webSettings = webView.getSettings();
        //设置自适应屏幕
        webSettings.setJavaScriptEnabled(true);//允许加载javascript
        webSettings.setUseWideViewPort(true);//使用宽视口
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextZoom(100);// 设置默认为100%

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                // Called each time a page finishes loading, including later navigations inside the
                // WebView.
                showCView();

            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // The token travels in the query string of the page URL, the same way requestData sends
        // it.
        webView.loadUrl("http://api.example/home/user/integral-goodsDetails?id="+id+"&token="+ACache.get(context).getAsString("token"));
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.getToString("http://api.example/index.php/api/integral-shop/"+id+"?token=" +ACache.get(context).getAsString("token"), "0", this);
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.exchange:
                // AddressPopWin receives the goods id and is shown over this activity.
                AddressPopWin popWin=new AddressPopWin(context,id);
                popWin.showPopWin(this);
                break;
        }
    }

    @Override
    public void onSuccess(Object resultData) {
        try {
            JSONObject data = new JSONObject(String.valueOf(resultData)).getJSONObject("data");
            String title = data.optString("title");
            String price = data.optString("price");
            String is_pinkage = data.optString("is_pinkage");
            tv_title.setText(title);
            tv_score.setText(price);
            // is_pinkage is compared as a string: 0 and 1 select the two freight texts, and any
            // other value leaves tv_way as laid out.
            if (is_pinkage.equals("0")) {
                tv_way.setText(getString(R.string.freight));
            }
            if (is_pinkage.equals("1")) {
                tv_way.setText(getString(R.string.freight1));
            }
            // getJSONArray throws if images is missing; this skips setBannerParams but keeps the
            // title and price already set, and showCView below still runs.
            JSONArray images = data.getJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                JSONObject object = images.getJSONObject(i);
                String img = object.optString("img");
                imgData.add(img);
            }
            setBannerParams();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showCView();
        Debug.e("--------onSuccess--------" + resultData);
    }

    @Override
    public void onError(String errors) {
        showCView();
        Debug.e("--------onError--------" + errors);
    }


    private void setBannerParams() {
        //设置 ConvenientBanner参数
        banner.setPages(new CBViewHolderCreator<MallDetailImageHolderView>() {
            @Override
            public MallDetailImageHolderView createHolder() {
                return new MallDetailImageHolderView();
            }
        }, imgData)
                .setPageIndicator(new int[]{R.drawable.icon_indicator_nomal, R.drawable.icon_indicator_selected})
                //设置指示器的方向
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
    }

    /**
     * Private inner holder so the click handler can read imgData and call startAct.
     */
    private class MallDetailImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, String data) {
            // Image paths are relative to the API host; only an error drawable is set, with no
            // placeholder while loading.
            Glide.with(context).load("http://api.example" + data).error(R.drawable.icon_img_load_style1).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The tapped page index and the full image list are handed over so the viewer
                    // opens on the same image.
                    intent.putExtra("currentNum", position);
                    intent.putStringArrayListExtra("imgs", imgData);
                    startAct(intent, ScoreMallDetailDetailPhotoAct.class);
                }
            });
        }
    }
}
