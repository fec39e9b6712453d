/*
 * Shows the points mall home screen: a header with an image banner, the cached points balance and
 * an exchange-records button, above a two-column grid of goods loaded page by page. initData fires
 * two independent requests, getBanner and requestData, and each calls showCView when its response
 * arrives. Banner responses fill three index-aligned lists that setBannerParams and
 * MallImageHolderView read by page position. Goods responses are appended to mData. Tapping a
 * goods cell opens ScoreMallDetailActivity with its id, and tapping a banner image opens
 * Act_WeatherQuery with that banner's path.
 */
package com.melmenia.xmly.ui.act.my;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.MallAdapter;
import com.melmenia.xmly.bean.MallBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.convenientbanner.ConvenientBanner;
import com.melmenia.xmly.view.convenientbanner.holder.CBViewHolderCreator;
import com.melmenia.xmly.view.convenientbanner.holder.Holder;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商城---首页
 */
public class ScoreMallActivity extends BaseAct implements MallAdapter.OnItemClickListener, XRecyclerView.LoadingListener, ApiCallback {
    private XRecyclerView mListView;
    private ConvenientBanner banner;
    private TextView score;
    /**
     * imgData, titleData and pathData are filled in the same loop iteration in getBanner, so index
     * i in each refers to the same banner; the holder relies on this when it looks up a title and
     * path by position.
     */
    private List<String> imgData = new ArrayList<>();
    private List<String> titleData = new ArrayList<>();
    private List<String> pathData = new ArrayList<>();
    private List<MallBean> mData = new ArrayList<>();
    private MallAdapter adapter;
    /**
     * Page number sent as a string; reset to 1 on refresh and incremented on each load-more.
     */
    private int page = 1;


    @Override
    public int initLayoutId() {
        return R.layout.act_score_mall;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.score_shopping_mall);
        mListView = getView(R.id.list_view);
        // The header is inflated on its own and added through addHeaderView, so the banner, points
        // label and exchange button sit above the goods grid.
        View view = LayoutInflater.from(context).inflate(R.layout.head_score_mall, null);
        banner = getView(view, R.id.banner);
        score = getView(view, R.id.mall_score);
        // The exchange button's clicks reach onViewClick, which opens the exchange records screen.
        getViewAndClick(view, R.id.mall_exchange);
        mListView.addHeaderView(view);
        mListView.setLayoutManager(new GridLayoutManager(context, 2));
        //设置底部刷新样式
        mListView.setLoadingMoreProgressStyle(17);
        mListView.setLoadingListener(this);
    }

    @Override
    public void initData() {
        // The balance comes from the local cache under integral, not from a request, so it shows
        // whatever value was last stored there.
        score.setText(ACache.get(context).getAsString("integral"));
        showLoading();
        getBanner();
        requestData();
    }

    private void getBanner() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("type", 5);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://api.example/index.php/api/banner?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                Debug.e("------onSuccess---->" + resultData.toString());
                try {
                    JSONArray data = new JSONObject(String.valueOf(resultData)).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject ob = data.getJSONObject(i);
                        String id = ob.optString("id");
                        String title = ob.optString("title");
                        String img = ob.optString("img");
                        String path = ob.optString("path");
                        String created_at = ob.optString("created_at");
                        String updated_at = ob.optString("updated_at");

                        // All three lists grow together, which keeps them index-aligned.
                        titleData.add(title);
                        imgData.add(img);
                        pathData.add(path);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try/catch, so on a parse error the banner is still built from
                // whatever rows were added before the exception, possibly none.
                setBannerParams();
                showCView();
            }

            @Override
            public void onError(String errors) {
                showCView();
            }
        });
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("page", "" + page);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://api.example/index.php/api/integral-shop?", "0", this);
    }

    @Override
    public void onSuccess(Object resultData) {
        try {
            JSONArray data = new JSONObject(String.valueOf(resultData)).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject ob = data.getJSONObject(i);
                int id = ob.optInt("id");
                String title = ob.optString("title");
                String img = ob.optString("img");
                String price = ob.optString("price");
                mData.add(new MallBean(id, title, price, img));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when parsing failed, so the adapter exists after the first response; on later
        // responses notify picks up the rows appended here.
        if (adapter == null) {
            adapter = new MallAdapter(mData, context);
            adapter.setListener(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        showCView();
    }

    @Override
    public void onError(String errors) {
        showCView();
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.mall_exchange://兑换记录
                startAct(ScoreExchangeActivity.class);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // After one second, clears the goods and banner lists and rebuilds the banner from the
        // now-empty image list before both requests are sent again; the new banner and goods
        // appear only when their responses arrive.
        new Handler().postDelayed(() -> {
            mData.clear();
            titleData.clear();
            imgData.clear();
            pathData.clear();
            setBannerParams();
            page = 1;
            getBanner();
            requestData();
            adapter.notifyDataSetChanged();
            mListView.refreshComplete();
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Increments page before requesting the next page; loadMoreComplete and the notify run
        // right after the request is sent, before its rows are appended.
        new Handler().postDelayed(() -> {
            page++;
            requestData();
            mListView.loadMoreComplete();
            adapter.notifyDataSetChanged();
        }, 1000);
    }

    @Override
    public void onItemClickListener(int position) {
        Intent intent=new Intent();
        // The id is sent as a String because ScoreMallDetailActivity reads it with getStringExtra,
        // which returns null for an int extra.
        intent.putExtra("id",""+mData.get(position).getId());
        Debug.e("----id-id----"+mData.get(position).getId());
        startAct(intent,ScoreMallDetailActivity.class);
    }

    /**
     * Rebinds the banner to the current imgData, restarts auto-turning every 4000 ms and places
     * the indicator at the right.
     */
    private void setBannerParams() {
        //设置 ConvenientBanner参数
        banner.setPages(new CBViewHolderCreator<MallImageHolderView>() {
            @Override
            public MallImageHolderView createHolder() {
                return new MallImageHolderView();
            }
        }, imgData)
                .startTurning(4000)
                .setPageIndicator(new int[]{R.drawable.icon_indicator_nomal, R.drawable.icon_indicator_selected})
                //设置指示器的方向
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
    }

    /**
     * Inner, non-static holder so it can read titleData and pathData and call startAct; position
     * is the page index into those lists.
     */
    public class MallImageHolderView implements Holder<String> {
        private ImageView imageView;
        private TextView content;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item_layout, null);
            imageView = view.findViewById(R.id.img);
            content = view.findViewById(R.id.content);
            return view;
        }

        @Override
        public void UpdateUI(Context context, final int position, String data) {
            // Banner image paths are relative and get the host prefixed; the same drawable is
            // shown while loading and on failure.
            Glide.with(context).load("http://api.example" + data).error(R.drawable.icon_img_load_style1).placeholder(R.drawable.icon_img_load_style1).into(imageView);
            String title = titleData.get(position);
            // An empty title leaves content with whatever text it already had.
            if (!TextUtils.isEmpty(title)) {
                // Titles shorter than 17 characters are shown whole; longer ones are cut to 17
                // characters plus an ellipsis, so a 20-character title shows its first 17
                // characters followed by ..., and a title of exactly 17 characters also gets the
                // ellipsis.
                if (title.length() < 17) {
                    content.setText(title);
                } else {
                    content.setText(title.substring(0, 17) + "...");
                }
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is looked up at click time by the captured position and sent
                    // together with flag 1.
                    String pathImg = pathData.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("pathImg", pathImg);
                    intent.putExtra("flag", "1");
                    startAct(intent, Act_WeatherQuery.class);
                }
            });
        }
    }
}
