/*
 * Shows a header with a grid of product categories and a search entry above a two-column, paged,
 * pull-to-refresh grid of products. requestData fetches the categories and then chains into
 * getDataList, which fetches one page of products by page and token. Visibility changes (through
 * the isPrepared and isVisible guard in lazyLoad), String events on EventBus and pull-to-refresh
 * reset page to 1 and reload. Load-more advances page only while the last page had entries.
 * Product taps open one of two detail screens depending on each item's type.
 */
package com.melmenia.xmly.ui.fgt.book;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.utils.MyUtil;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.FeaturedProductsGridAdapter;
import com.melmenia.xmly.adapter.LocalSpecialGridAdapter;
import com.melmenia.xmly.bean.LocalSpecialGridBean;
import com.melmenia.xmly.bean.MerchantGridBean;
import com.melmenia.xmly.common.BaseFgt;
import com.melmenia.xmly.ui.act.insc.Act_SearchPage;
import com.melmenia.xmly.ui.act.insc.LocalTypeAct;
import com.melmenia.xmly.ui.act.insc.LocalTypeDetailAct;
import com.melmenia.xmly.ui.act.insc.MerchantTypeDetailAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.MyGridView;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Fgt_FeaturedProducts extends BaseFgt implements AdapterView.OnItemClickListener,
        LocalSpecialGridAdapter.OnItemClickListener, XRecyclerView.LoadingListener {
    private MyGridView mGridView;
    private XRecyclerView recyclerView;
    private FeaturedProductsGridAdapter gridAdapter;
    private LocalSpecialGridAdapter recycleAdapter;
    /**
     * Categories in response order; categoryIds holds their ids at matching indices and is read by
     * onItemClick.
     */
    private List<MerchantGridBean.DataBean> mGridData = new ArrayList<>();
    private List<LocalSpecialGridBean.DataBean> mRecycleData = new ArrayList<>();
    private int page = 1;
    private boolean hasMore = true;
    private List<Integer> categoryIds = new ArrayList<>();
    /**
     * Ids of every product added to mRecycleData, appended across pages.
     */
    private List<Integer> productIds = new ArrayList<>();
    /**
     * True only while setUserVisibleHint handles a visible hint; lazyLoad reads it to decide
     * whether to load.
     */
    protected boolean isVisible;
    /**
     * Set once initLayoutId runs; lazyLoad does nothing before that.
     */
    private boolean isPrepared;

    @Override
    public int initLayoutId() {
        // lazyLoad here returns early unless isVisible is also true at this moment; otherwise the
        // reload comes from setUserVisibleHint.
        isPrepared = true;
        lazyLoad();
        return R.layout.act_local_special;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible is raised only around onVisible and lowered right after, so it does not stay
        // true between calls.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        }
        isVisible = false;
    }

    protected void lazyLoad() {
        // Both flags must be set: the view must be prepared and the call must come from a visible
        // hint. When they are, the product list restarts at page 1, notifying the adapter of the
        // cleared rows before the request.
        if (!isPrepared || !isVisible) {
            return;
        }
        page = 1;
        mRecycleData.clear();
        if (recycleAdapter != null)
            recycleAdapter.notifyDataSetChanged();
        getDataList();
    }

    protected void onVisible() {
        lazyLoad();
    }

    @Override
    public void initView() {
        hideHeader();
        recyclerView = getView(R.id.x_grid_view);
        // Two columns, so products appear in pairs per row below the header.
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        manager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setLoadingMoreProgressStyle(17);
        recyclerView.setLoadingListener(this);
        View headView = LayoutInflater.from(context).inflate(R.layout.head_merchat, null);
        mGridView = getView(headView, R.id.head_mer_grid_view);
        mGridView.setOnItemClickListener(this);
        // The header layout's title text is replaced with the may-like prompt for this screen.
        TextView textView = getView(headView, R.id.head_mer_tv);
        textView.setText(R.string.local_special_may_like);
        getViewAndClick(headView, R.id.head_mer_search);
        recyclerView.addHeaderView(headView);
        //---eventBus---
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBook(String book) {
        page = 1;
        mRecycleData.clear();
        getDataList();
    }

    @Override
    public void initData() {
        // The loading state started here is followed by showCView in either callback of the list
        // request, or in the category request's error callback.
        showLoading();
        requestData();
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://app.example/index.php/api/reserve/product-categories?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                MerchantGridBean gridBean = new Gson().fromJson(String.valueOf(resultData),
                        MerchantGridBean.class);
                // Appends without clearing; onRefresh empties mGridData before calling this so the
                // grid is not duplicated.
                for (int i = 0; gridBean.getData() != null && i < gridBean.getData().size(); i++) {
                    if (gridBean.getData() == null || gridBean.getData().size() == 0)
                        continue;
                    mGridData.add(gridBean.getData().get(i));
                    categoryIds.add(gridBean.getData().get(i).getId());
                }
                if (gridAdapter == null) {
                    gridAdapter = new FeaturedProductsGridAdapter(context, mGridData);
                    mGridView.setAdapter(gridAdapter);
                } else
                    gridAdapter.notifyDataSetChanged();
                getDataList();
            }

            @Override
            public void onError(String errors) {
                showCView();
            }
        });
    }

    //----获取本地特产列表---
    private void getDataList() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("page", page);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://app.example/index.php/api/reserve/product?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                Debug.e("--11----onSuccess------>" + resultData);
                LocalSpecialGridBean bean = new Gson().fromJson(String.valueOf(resultData),
                        LocalSpecialGridBean.class);
                // MyUtil.isEmpty decides both hasMore and the toast. An empty later page, e.g.
                // page 4, shows the no-more-data toast and falls through: the loop adds nothing
                // and the adapter is notified with the rows unchanged. An empty page 1 leaves an
                // empty grid.
                hasMore = !MyUtil.isEmpty(bean.getData());
                if (MyUtil.isEmpty(bean.getData()) && page > 1)
                    MyToast.show(context, getString(R.string.no_more_data));
                // Page 1 replaces the rows; later pages append.
                if (page == 1)
                    mRecycleData.clear();
                for (int i = 0; bean.getData() != null && i < bean.getData().size(); i++) {
                    if (bean.getData() == null || bean.getData().size() == 0)
                        continue;
                    mRecycleData.add(bean.getData().get(i));
                    productIds.add(bean.getData().get(i).getId());
                }
                // First success builds the adapter, sets its type to "2" and this fragment as
                // click listener, and attaches it; later successes only notify it.
                if (recycleAdapter == null) {
                    recycleAdapter = new LocalSpecialGridAdapter(context, mRecycleData);
                    recycleAdapter.setType("2");
                    recycleAdapter.setListener(Fgt_FeaturedProducts.this);
                    recyclerView.setAdapter(recycleAdapter);
                } else {
                    recycleAdapter.notifyDataSetChanged();
                }
                showCView();
            }

            @Override
            public void onError(String errors) {
                showCView();
                Debug.e("--11----onError------>" + errors);
            }
        });
    }

    @Override
    public void updateUI() {
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.head_mer_search:
                Intent intent = new Intent();
                intent.putExtra("type", "LocalSpecialAct");
                startAct(intent, Act_SearchPage.class);
                break;
        }
    }

    @Override
    public void sendMsg(int flag, Object obj) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("title", mGridData.get(position).getName());
        // The category id is read from categoryIds at the tapped grid position, while the name
        // comes from mGridData at the same position.
        intent.putExtra("cate_id", categoryIds.get(position));
        intent.putExtra("type", "2");
        startAct(intent, LocalTypeAct.class);
    }

    /**
     * Adapter positions run one ahead of mRecycleData, so position 1 maps to index 0 for every
     * lookup in this method, including the type read first.
     */
    @Override
    public void onItemClickListener(int position) {
        //获取点击的item的类型
        int type = mRecycleData.get(position - 1).getType();
        Intent intent = new Intent();
        intent.putExtra("tel", mRecycleData.get(position - 1).getTel());
        intent.putExtra("address", mRecycleData.get(position - 1).getAddress());
        intent.putExtra("lng", mRecycleData.get(position - 1).getLng());
        intent.putExtra("lat", mRecycleData.get(position - 1).getLat());
        // Items of type 2 open MerchantTypeDetailAct with detail type 1 and the price as fee;
        // every other type opens LocalTypeDetailAct, which receives the title under the key name
        // instead of title. Contact and location extras are set for both.
        if (type == 2) {
            intent.putExtra("cate_id", mRecycleData.get(position - 1).getId());
            intent.putExtra("type", 1);
            intent.putExtra("fee", mRecycleData.get(position - 1).getPrice());
            intent.putExtra("title", mRecycleData.get(position - 1).getTitle());
            intent.putExtra("desc", mRecycleData.get(position - 1).getDesc());
            intent.putExtra("img", mRecycleData.get(position - 1).getImg());
            startAct(intent, MerchantTypeDetailAct.class);
        } else {
            intent.putExtra("cate_id", mRecycleData.get(position - 1).getId());
            intent.putExtra("img", mRecycleData.get(position - 1).getImg());
            intent.putExtra("name", mRecycleData.get(position - 1).getTitle());
            intent.putExtra("desc", mRecycleData.get(position - 1).getDesc());
            startAct(intent, LocalTypeDetailAct.class);
        }
    }

    @Override
    public void onRefresh() {
        // After one second, both lists are cleared and categories plus page 1 are requested again;
        // refreshComplete runs right after the request is issued, not when it finishes.
        new Handler().postDelayed(() -> {
            mGridData.clear();
            mRecycleData.clear();
            if (recycleAdapter != null)
                recycleAdapter.notifyDataSetChanged();
            page = 1;
            requestData();
            recyclerView.refreshComplete();
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // loadMoreComplete runs first; with hasMore false a toast is shown instead of requesting,
        // and the adapter is notified in both branches.
        new Handler().postDelayed(() -> {
            recyclerView.loadMoreComplete();
            if (hasMore) {
                page++;
                getDataList();
            } else {
                MyToast.show(context, getString(R.string.no_more_data));
            }
            if (recycleAdapter != null)
                recycleAdapter.notifyDataSetChanged();
        }, 1000);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the guarded registration in initView so events stop reaching this fragment
        // after its view is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
