/*
 * Shows a paged list of items for one category, or for a search keyword, in a one- or two-column
 * grid, and opens the matching detail screen when an item is tapped. initView reads the category
 * and layout type from the launching intent and registers for sticky search events. initData or
 * onSearchProducts then sends the first request. Every query path appends its results to the
 * shared mRecycleData list, which the adapter reads directly, so later loads only need to notify
 * it. The sort and filter popups, refresh and load-more each reset or advance page and the query
 * fields before calling getData again.
 */
package com.melmenia.xmly.ui.act.insc;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyUtil;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.LocalSpecialGridAdapter;
import com.melmenia.xmly.bean.EvenBusBean;
import com.melmenia.xmly.bean.LocalSpecialGridBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.popwindow.ProductScreenPopwin;
import com.melmenia.xmly.popwindow.ProductSortingPopwin;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 特产(酒店)
 */

public class LocalTypeAct extends BaseAct implements LocalSpecialGridAdapter.OnItemClickListener,
        XRecyclerView.LoadingListener, ProductSortingPopwin.OnTypeClickListener,
        ProductScreenPopwin.OnDateClickListener, PopupWindow.OnDismissListener {

    /**
     * Holds "1" for the one-column layout and "2" otherwise. The value is copied into the adapter
     * when the adapter is created.
     */
    private String                          type;
    private XRecyclerView                   recyclerView;
    private TextView                        tvFilter;
    private TextView                        tvSort;
    /**
     * Backing list shared with the adapter. It is cleared before any fresh query, and each
     * successful response appends to it.
     */
    private List<LocalSpecialGridBean.DataBean> mRecycleData = new ArrayList<>();

    private LocalSpecialGridAdapter recycleAdapter;
    private View                    header;
    /**
     * Page number sent to the server, starting at 1. Every new query resets it to 1, and
     * onLoadMore increments it.
     */
    private int                     page     = 1;
    /**
     * Set to -1 when the intent has no cate_id; getData then leaves the parameter out of the
     * request.
     */
    private int                     cate_id;
    /**
     * Price bounds sent with every getData call. They are 0/0 after onRefresh and otherwise set by
     * setPriceRange.
     */
    private int                     minPrice = 0;
    private int                     maxPrice = 0;
    /**
     * Starts at 0 and returns to 0 after onRefresh; onDateClickListener sets it to the chosen
     * position plus one.
     */
    private int                     sort_type=0;
    /**
     * Open state of the sort and filter headers. sortClick toggles it, and onDismiss and the popup
     * callbacks clear it.
     */
    private boolean                 isSort;
    private boolean                 isFilter;
    private RelativeLayout          emptyLayout;
    /**
     * Search keyword set by onSearchProducts. When it is non-empty, getData sends it as keyword;
     * onRefresh clears it.
     */
    private String key;

    @Override
    public int initLayoutId() {
        return R.layout.act_local_type;
    }

    @Override
    public void initView() {
        // Value 1 gives the hotel title and 2 the product title; any other value sets no title
        // here.
        cate_id = getIntent().getIntExtra("cate_id", -1);//一级分类
        if (cate_id == 1) {
            setBackRightTitle(R.string.hotel, R.drawable.icon_yc_index_search);
        }if (cate_id == 2) {
            setBackRightTitle(R.string.product, R.drawable.icon_yc_index_search);
        }
        recyclerView = getView(R.id.x_grid_view);
        emptyLayout = getView(R.id.layout1);
        getViewAndClick(R.id.head_mer_sort);
        getViewAndClick(R.id.head_mer_filter);
        tvSort = getView(R.id.head_mer_sort_tv);
        tvFilter = getView(R.id.head_mer_filter_tv);
        header = getView(R.id.header);
        // The check avoids a second registration, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        // The launching intent must carry a type extra. "1" gives a one-column list and anything
        // else a two-column grid.
        if (getIntent().getStringExtra("type").equals("1")){
            recyclerView.setLoadingMoreProgressStyle(17);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
            type ="1";
        }
        else{
            recyclerView.setLoadingMoreProgressStyle(17);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            type ="2";
        }
        recyclerView.setLoadingListener(this);
    }

    /**
     * Sticky subscriber on the main thread, so a search event posted before this screen registered
     * is still delivered. It replaces the list with keyword results from getDataList.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSearchProducts(EvenBusBean product) {
        setBackTitle(getString(R.string.Searchlist));
        mRecycleData.clear();
        // the sticky event can arrive on register, before the adapter exists
        if (recycleAdapter != null) {
            recycleAdapter.notifyDataSetChanged();
        }
        key=product.getMsg();
        getDataList();
    }

    @Override
    public void requestData() {

    }

    @Override
    public void initData() {
        // Loads the category list only when no keyword is set yet, so keyword results from
        // onSearchProducts are not mixed with category results.
        if(TextUtils.isEmpty(key)){
            showLoading();
            getData();
        }
    }

    /**
     * 根据类型获取商品
     */
    private void getData() {
        // Builds one request from the current state: page, the optional cate_id and keyword,
        // sort_type, the price range and the cached token.
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("page", page);
        if (cate_id!=-1) {
            apiHttp.putUrl("cate_id", cate_id);
        }
        if (!TextUtils.isEmpty(key)){
            apiHttp.putUrl("keyword", key);
        }
        apiHttp.putUrl("sort_type", sort_type);
        apiHttp.putUrl("min_price", minPrice);
        apiHttp.putUrl("max_price", maxPrice);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        Debug.e("------key-----" + key + "---" + page + "---" + cate_id + "---" + sort_type + "---" + maxPrice + "---" + minPrice);
        apiHttp.getToString("http://shop-service.example/index.php/api/reserve/product?", "0",
                new ApiCallback() {
                    @Override
                    public void onSuccess(Object resultData) {
                        LocalSpecialGridBean bean = new Gson().fromJson(String.valueOf(resultData), LocalSpecialGridBean.class);
                        // Only the first page decides whether the empty view shows, so an empty
                        // later page leaves the earlier rows visible.
                        if (page == 1) {
                            if (MyUtil.isEmpty(bean.getData())) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                            }
                        }
                        // Results are appended, not replaced; callers that want a fresh list clear
                        // mRecycleData first.
                        for (int i = 0; bean.getData() != null && i < bean.getData().size(); i++) {
                            if(bean.getData()!=null){
                                mRecycleData.add(bean.getData().get(i));
                            }
                        }
                        // The adapter is created once, on the first successful response, around
                        // mRecycleData itself. Later responses only notify it.
                        if (recycleAdapter == null) {
                            recycleAdapter = new LocalSpecialGridAdapter(context, mRecycleData);
                            recycleAdapter.setListener(LocalTypeAct.this);
                            if(type.equals("1")){
                                recycleAdapter.setType("1");
                            }else{
                                recycleAdapter.setType("2");
                            }
                            recyclerView.setAdapter(recycleAdapter);
                        } else {
                            recycleAdapter.notifyDataSetChanged();
                        }
                        showCView();
                    }

                    @Override
                    public void onError(String errors) {
                        Debug.e("------onError------>" + errors);
                        showCView();
                    }
                });

    }
    /**
     * 根据关键词获取商品
     */
    private void getDataList() {
        // Sends only the keyword and token, so this query carries no page, category, sort or price
        // values.
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("keyword",key);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://shop-service.example/index.php/api/reserve/product?", "0",
                new ApiCallback() {
                    @Override
                    public void onSuccess(Object resultData) {
                        Debug.e("--11----onSuccess------>" + resultData);
                        LocalSpecialGridBean bean = new Gson().fromJson(String.valueOf(resultData),LocalSpecialGridBean.class);
                        // Uses whatever value page holds at that moment; it is 1 unless load-more
                        // has advanced it.
                        if (page == 1) {
                            if (MyUtil.isEmpty(bean.getData())) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                            }
                        }
                        for (int i = 0; bean.getData() != null && i < bean.getData().size(); i++) {
                            if(bean.getData()==null || bean.getData().size()==0) continue;
                            mRecycleData.add(bean.getData().get(i));
                        }
                        if (recycleAdapter == null) {
                            recycleAdapter = new LocalSpecialGridAdapter(context, mRecycleData);
                            recycleAdapter.setListener(LocalTypeAct.this);
                            if(type.equals("1")){
                                recycleAdapter.setType("1");
                            }else{
                                recycleAdapter.setType("2");
                            }
                            recyclerView.setAdapter(recycleAdapter);
                        } else {
                            recycleAdapter.notifyDataSetChanged();
                        }
                        showCView();
                    }

                    @Override
                    public void onError(String errors) {
                        Debug.e("--11----onError------>" + errors);
                    }
                });

    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Opens the search screen for products with the category id as a string, for example
        // cate_id 2 becomes "2" and -1 becomes "-1".
        Intent  intent=new Intent();
        intent.putExtra("type","products");
        intent.putExtra("c_id",""+cate_id);
        startAct(intent,Act_SearchPage.class);
    }
    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.head_mer_sort:
                sortClick(tvSort);
                // A new popup is built on each click, anchored to the header view. When it closes,
                // onDismiss resets both headers.
                ProductSortingPopwin sortPopwin = new ProductSortingPopwin(context, header);
                sortPopwin.show();
                sortPopwin.setListener(this);
                sortPopwin.setOnDismissListener(this);
                tvSort.setSelected(true);
                break;
            case R.id.head_mer_filter:
                sortClick(tvFilter);
                ProductScreenPopwin filterPopwin = new ProductScreenPopwin(context, header);
                filterPopwin.show();
                filterPopwin.setListener(this);
                filterPopwin.setOnDismissListener(this);
                tvFilter.setSelected(true);
                break;
        }
    }

    /**
     * Toggles the open look of the given header. tvSort uses isSort, and any other view uses
     * isFilter. For example, a first tap on sort with isSort false opens it and sets isSort to
     * true.
     */
    private void sortClick(TextView tv) {
        if (tv == tvSort) {
            if (isSort) {
                tvClose(tv);
                isSort = false;
                Debug.e("-----tvClose------");
            } else {
                tvOpen(tv);
                isSort = true;
                Debug.e("-----tvOpen------");
            }
        } else {
            if (isFilter) {
                tvClose(tv);
                isFilter = false;
            } else {
                tvOpen(tv);
                isFilter = true;
            }
        }
    }

    /**
     * Applies the highlight colour with the green arrow icon. setBounds is needed because
     * setCompoundDrawables draws a drawable only within bounds already set.
     */
    private void tvOpen(TextView tv) {
        tv.setTextColor(Color.parseColor("#00d3aa"));
        Drawable drawable = getResources().getDrawable(R.drawable.icon_conquest_open_green);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Restores the default dark text and the plain arrow icon, with bounds set for the same reason
     * as in tvOpen.
     */
    private void tvClose(TextView tv) {
        tv.setTextColor(Color.parseColor("#333333"));
        Drawable drawable = getResources().getDrawable(R.drawable.icon_conquest_open);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, drawable, null);
    }


    /**
     * Items whose type is 2 open MerchantTypeDetailAct with id, price and title; all others open
     * LocalTypeDetailAct with id, image and name. Both screens receive the phone, address and
     * coordinates.
     */
    @Override
    public void onItemClickListener(int position) {
        // This local shadows the type field: it is the tapped item's type, not the layout type.
        int type = mRecycleData.get(position).getType();
        Intent intent = new Intent();
        intent.putExtra("tel",mRecycleData.get(position).getTel());
        intent.putExtra("address",mRecycleData.get(position).getAddress());
        intent.putExtra("lng",mRecycleData.get(position).getLng());
        intent.putExtra("lat",mRecycleData.get(position).getLat());
        if(type==2){
            intent.putExtra("cate_id",mRecycleData.get(position).getId());
            Debug.e("-------------"+mRecycleData.get(position).getId());
            intent.putExtra("type", 1);
            intent.putExtra("fee", mRecycleData.get(position).getPrice());
            intent.putExtra("title",mRecycleData.get(position).getTitle() );
            startAct(intent, MerchantTypeDetailAct.class);
        }else{
            intent.putExtra("cate_id", mRecycleData.get(position).getId());
            intent.putExtra("img",mRecycleData.get(position).getImg());
            intent.putExtra("name",mRecycleData.get(position).getTitle());
            startAct(intent, LocalTypeDetailAct.class);
        }
    }

    @Override
    public void onRefresh() {
        // After a 1000 ms delay, drops all rows and resets sort, price, page and keyword, so a
        // refresh returns to the unfiltered category list. refreshComplete is called right after
        // the request is sent, not when the response arrives.
        new Handler().postDelayed(() -> {
            mRecycleData.clear();
            recycleAdapter.notifyDataSetChanged();
            sort_type=0;
            minPrice=0;
            maxPrice=0;
            page=1;
            key="";
            getData();
            recyclerView.refreshComplete();
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // After 1000 ms, requests the next page with the same query values. getData's success
        // handler appends those rows to the existing list.
        new Handler().postDelayed(() -> {
            page++;
            getData();
            recyclerView.loadMoreComplete();
            recycleAdapter.notifyDataSetChanged();
        }, 1000);
    }

    @Override
    public void onDismiss() {
        isSort = false;
        isFilter = false;
        tvSort.setSelected(false);
        tvFilter.setSelected(false);
        tvClose(tvSort);
        tvClose(tvFilter);
    }

    /**
     * This choice changes only sort_type, for example position 0 gives sort_type 1 and position 2
     * gives 3. It then reloads from page 1 with the current price range and keyword.
     */
    @Override
    public void onDateClickListener(int position) {
        isFilter = false;
        tvFilter.setSelected(false);
        page=1;
        sort_type = position + 1;
        mRecycleData.clear();
        if (recycleAdapter != null) {
            recycleAdapter.notifyDataSetChanged();
        }
        showLoading();
        getData();
    }

    @Override
    public void onTypeClickListener(int position) {
        isSort = false;
        tvSort.setSelected(false);
        switch (position) {
            case 0:
                setPriceRange(0, 100);
                break;
            case 1:
                setPriceRange(100, 200);
                break;
            case 2:
                setPriceRange(200, 300);
                break;
            case 3:
                setPriceRange(300, 400);
                break;
            case 4:
                setPriceRange(400, 500);
                break;
            case 5:
                setPriceRange(500,Integer.MAX_VALUE);
                break;
        }
    }

    /**
     * Stores the bounds, restarts at page 1 with an empty list and reloads. sort_type and the
     * keyword are kept.
     */
    private void setPriceRange(int minPrice, int maxPrice) {
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        page = 1;
        mRecycleData.clear();
        if (recycleAdapter != null) {
            recycleAdapter.notifyDataSetChanged();
        }
        showLoading();
        getData();
    }

    @Override
    public void onDestroy() {
        // removeAllStickyEvents clears every sticky event on the default bus, so a search event is
        // not replayed to a later instance of this screen.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeAllStickyEvents();
        super.onDestroy();
    }
}
