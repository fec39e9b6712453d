/*
 * Shows a paged list of travel-essential articles and opens a tapped one in the web-page mode of
 * Act_WeatherQuery. initData binds the adapter to the shared mData list and requests page 1. Each
 * reply is parsed with Gson and appended to mData, so the adapter draws every page loaded so far.
 * Pull-to-refresh clears mData and resets page to 1, while load-more increments page before
 * requesting; both act only after a one-second Handler delay. An empty first page swaps the list
 * for the no-data text, and an empty later page only shows a toast.
 */
package com.melmenia.xmly.ui.act.my;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.utils.MyUtil;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.SpaceItemDecoration;
import com.melmenia.xmly.adapter.TraEssentialAdapter;
import com.melmenia.xmly.bean.TravelEssentialBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 旅行必备：文章列表，点开是文章网页
 */
public class Act_TravelEssential extends BaseAct implements ApiCallback, XRecyclerView.LoadingListener, TraEssentialAdapter.OnItem {
    private XRecyclerView mListView;
    private TextView textView;
    private TraEssentialAdapter adapter;
    private List<TravelEssentialBean.DataBean> mData = new ArrayList<>();
    /**
     * Page number sent as the "page" parameter; it starts at 1, grows only in onLoadMore and
     * returns to 1 on refresh.
     */
    private int page = 1;

    @Override
    public int initLayoutId() {
        return R.layout.act_travel_essential;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.essential_title);
        textView = getView(R.id.nothing_data);
        mListView = getView(R.id.lin_Recycler);
        mListView.setLayoutManager(new GridLayoutManager(context, 1));
        mListView.setLoadingMoreProgressStyle(17);
        mListView.setLoadingListener(this);
        mListView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.dip_10)));
    }

    @Override
    public void initData() {
        adapter = new TraEssentialAdapter(mData, context);
        adapter.setOnitem(this);
        // The adapter was built on mData itself, so later addAll or clear calls on mData appear
        // after notifyDataSetChanged without setting a new adapter.
        mListView.setAdapter(adapter);
        showLoading();
        requestData();
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("page", page);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://travel.app.example/index.php/api/tool/essentials?", "0", this);
    }

    @Override
    public void onSuccess(Object resultData) {
        showCView();
        TravelEssentialBean bean = new Gson().fromJson(String.valueOf(resultData), TravelEssentialBean.class);
        // page tells "nothing at all" apart from "no more": an empty page 1 hides the list, while
        // an empty page 3 only toasts and keeps the first two pages on screen.
        if (MyUtil.isEmpty(bean.getData())) {
            if (page == 1) {
                mListView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            } else {
                MyToast.show(context, getString(R.string.no_more_data));
            }
        } else {
            // Appends instead of replacing so pages accumulate; only onRefresh empties the list.
            mData.addAll(bean.getData());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String errors) {
        Debug.e("------旅行必备-----" + errors);
        showCView();
        // Only a failure on the first page replaces the list with the network-error text; a failed
        // later page leaves the loaded items visible with no message.
        if (page == 1) {
            mListView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.net_error);
        }
    }

    @Override
    public void onRefresh() {
        // Runs 1000 ms later. The list is cleared and page reset before requestData so that the
        // page-1 reply lands in an empty list.
        new Handler().postDelayed(() -> {
            mData.clear();
            page = 1;
            requestData();
            adapter.notifyDataSetChanged();
            mListView.refreshComplete();
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(() -> {
            // Raised before the request so it asks for the next page, e.g. 2 after the first load.
            page++;
            requestData();
            mListView.loadMoreComplete();
        }, 1000);
    }

    /**
     * 文章详情用网页打开
     */
    @Override
    public void backItem(int position) {
        Intent intent = new Intent();
        // Flag "1" makes Act_WeatherQuery hide its weather views and load "pathImg" as a web page
        // titled by "title".
        intent.putExtra("flag", "1");
        // position indexes mData directly, which matches the adapter's rows because both use the
        // same list.
        intent.putExtra("title", mData.get(position).getTitle());
        intent.putExtra("pathImg", "http://travel.app.example/home/tool/essential-detail?id=" + mData.get(position).getId()
                + "&token=" + ACache.get(context).getAsString("token"));
        startAct(intent, Act_WeatherQuery.class);
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {

    }
}
