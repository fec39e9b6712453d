/*
 * Shows a header grid of product categories above a two-column, paged product list, with taps
 * leading to category and detail screens. requestData loads the categories, and its success
 * callback then calls getDataList for the current product page. Each adapter is built on its first
 * successful response and only notified after that. Pull-to-refresh clears both lists and reloads
 * from page one, while load-more raises page and appends the next page to the same list.
 */
package com.melmenia.xmly.ui.act.insc;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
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
import com.melmenia.xmly.adapter.LocalSpecialGridAdapter;
import com.melmenia.xmly.adapter.MerchantGridAdapter;
import com.melmenia.xmly.bean.LocalSpecialGridBean;
import com.melmenia.xmly.bean.MerchantGridBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.MyGridView;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

//本地特产
public class LocalSpecialAct extends BaseAct implements AdapterView.OnItemClickListener, LocalSpecialGridAdapter.OnItemClickListener, XRecyclerView.LoadingListener {
    private String keywords;
    private MyGridView mGridView;
    /**
     * Categories for the header grid, backing gridAdapter; onItemClick indexes it by grid
     * position.
     */
    private List<MerchantGridBean.DataBean> mGridData = new ArrayList<>();
    /**
     * Products gathered across all loaded pages; getDataList appends to it and only onRefresh
     * clears it.
     */
    private List<LocalSpecialGridBean.DataBean> mRecycleData = new ArrayList<>();
    /**
     * Stays null until the first successful product response builds it together with the layout
     * manager and listeners.
     */
    private LocalSpecialGridAdapter recycleAdapter;
    private MerchantGridAdapter gridAdapter;
    private XRecyclerView recyclerView;
    /**
     * One-based page number sent as the "page" parameter; onLoadMore raises it before requesting,
     * onError lowers it again when above 1, and onRefresh sets it back to 1.
     */
    private int page = 1;
    /**
     * Filled in step with mGridData, one id per category.
     */
    private List<Integer> categoryIds = new ArrayList<>();
    /**
     * Filled in step with mRecycleData, one id per product.
     */
    private List<Integer> productIds = new ArrayList<>();

    // layout 布局id
    @Override
    public int initLayoutId() {
        return R.layout.act_local_special;
    }

    // 初始化 view
    @Override
    public void initView() {
        setBackTitle(R.string.scenic_spot_local_specialities);
        recyclerView = getView(R.id.x_grid_view);
        // The header scrolls with the list as its first row, so every product row sits one
        // position after its index in mRecycleData.
        View headView = LayoutInflater.from(context).inflate(R.layout.head_merchat, null);
        mGridView = getView(headView, R.id.head_mer_grid_view);
        mGridView.setOnItemClickListener(this);
        ((TextView) getView(headView, R.id.head_mer_tv)).setText(R.string.local_special_may_like);
        // Clicks on the header search button arrive in onViewClick.
        getViewAndClick(headView, R.id.head_mer_search);
        recyclerView.addHeaderView(headView);
    }


    // 启动 网络
    @Override
    public void initData() {
        showLoading();
        requestData();
    }



    // 请求数据
    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        // The cached token is sent as a URL parameter on both the category and the product
        // request.
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("https://travel.example/index.php/api/reserve/product-categories?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                MerchantGridBean gridBean = new Gson().fromJson(String.valueOf(resultData), MerchantGridBean.class);
                // The null check in the loop condition ends the loop at once when the response has
                // no data; with three categories, mGridData and categoryIds each gain entries 0 to
                // 2.
                for (int i = 0; gridBean.getData() != null && i < gridBean.getData().size(); i++) {
                    if (gridBean.getData() != null && gridBean.getData().size() != 0) {
                        mGridData.add(gridBean.getData().get(i));
                        categoryIds.add(gridBean.getData().get(i).getId());
                    }
                }
                // Products are requested only after categories succeed; on a category error no
                // product request starts and onError just calls showCView.
                getDataList();
                if (gridAdapter == null) {
                    gridAdapter = new MerchantGridAdapter(context, mGridData);
                    mGridView.setAdapter(gridAdapter);
                } else {
                    gridAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String errors) {
                showCView();
            }
        });
    }

    // 加载产品列表
    private void getDataList() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("page", page);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("https://travel.example/index.php/api/reserve/product?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                LocalSpecialGridBean bean = new Gson().fromJson(String.valueOf(resultData), LocalSpecialGridBean.class);
                // An empty first page shows no toast; only an empty later page reports that there
                // is no more data.
                if (MyUtil.isEmpty(bean.getData()) && page != 1) {
                    MyToast.show(context, getString(R.string.no_more_data));
                }
                for (int i = 0; bean.getData() != null && i < bean.getData().size(); i++) {
                    if (bean.getData() != null && bean.getData().size() != 0) {
                        mRecycleData.add(bean.getData().get(i));
                        productIds.add(bean.getData().get(i).getId());
                    }
                }
                if (recycleAdapter == null) {
                    recycleAdapter = new LocalSpecialGridAdapter(context, mRecycleData);
                    recycleAdapter.setType("2");
                    // Two columns, scrolling vertically.
                    GridLayoutManager manager = new GridLayoutManager(context, 2);
                    recyclerView.setLoadingMoreProgressStyle(17);
                    manager.setOrientation(GridLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(manager);
                    // From here, refresh and load-more gestures call this activity's onRefresh and
                    // onLoadMore.
                    recyclerView.setLoadingListener(LocalSpecialAct.this);
                    recycleAdapter.setListener(LocalSpecialAct.this);
                    recyclerView.setAdapter(recycleAdapter);
                } else {
                    // Later pages and refreshes reuse the same adapter, which reads the grown
                    // mRecycleData.
                    recycleAdapter.notifyDataSetChanged();
                }
                showCView();
            }

            @Override
            public void onError(String errors) {
                Debug.e("--11----onError------>" + errors);
                // the failed page is asked for again by the next load-more
                if (page > 1) {
                    page--;
                }
                showCView();
            }
        });
    }


    @Override
    public void updateUI() {

    }

    // 监听点击事件
    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.head_mer_search:
                Intent intent = new Intent();
                // Tells the search page which screen opened it.
                intent.putExtra("type", "LocalSpecialAct");
                startAct(intent, Act_SearchPage.class);
                break;
        }
    }

    // MyGridView 监听点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("title", mGridData.get(position).getName());
        // categoryIds is filled in the same order as mGridData, so one position indexes both.
        intent.putExtra("cate_id", categoryIds.get(position));
        intent.putExtra("type", "2");
        startAct(intent, LocalTypeAct.class);
    }

    // XRecyclerView 监听点击（position 含头部，故减一）
    @Override
    public void onItemClickListener(int position) {
        // Contact details and coordinates are passed for every product; type 2 opens
        // MerchantTypeDetailAct with price and title as well, and any other type opens
        // LocalTypeDetailAct. For example, a tap at position 1 reads mRecycleData index 0.
        int type = mRecycleData.get(position - 1).getType();
        Intent intent = new Intent();
        intent.putExtra("tel",mRecycleData.get(position-1).getTel());
        intent.putExtra("address",mRecycleData.get(position-1).getAddress());
        intent.putExtra("lng",mRecycleData.get(position-1).getLng());
        intent.putExtra("lat",mRecycleData.get(position-1).getLat());
        if (type == 2) {
            intent.putExtra("cate_id", mRecycleData.get(position-1).getId());
            intent.putExtra("type",1);
            intent.putExtra("fee",mRecycleData.get(position-1).getPrice());
            intent.putExtra("title", mRecycleData.get(position - 1).getTitle());
            startAct(intent, MerchantTypeDetailAct.class);
        } else {
            intent.putExtra("cate_id", mRecycleData.get(position-1).getId());
            startAct(intent, LocalTypeDetailAct.class);
        }
    }

    // XRecyclerView 刷新
    @Override
    public void onRefresh() {
        // The one-second delay lets the refresh indicator show before the lists are reset.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing the grid list first lets the new category response refill it rather
                // than append to the old entries.
                mGridData.clear();
                requestData();
                page = 1;
                // The product list is emptied here; page one arrives later through the getDataList
                // call in the category callback.
                mRecycleData.clear();
                recycleAdapter.notifyDataSetChanged();
                recyclerView.refreshComplete();
            }
        }, 1000);
    }


    //XRecyclerView 加载更多
    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.loadMoreComplete();
                // If this page fails, onError in getDataList lowers page again so the next
                // load-more asks for it once more.
                page++;
                getDataList();
                // This runs before the response arrives; the new rows appear when the success
                // callback notifies the adapter.
                recycleAdapter.notifyDataSetChanged();
            }
        }, 1000);
    }

}
