/*
 * Shows a header with a grid of merchant categories and a search entry above a paged,
 * pull-to-refresh list of merchants. requestData fetches the categories and, on success, chains
 * into getDataList. getDataList fetches one page of merchants using page plus province, city and
 * token values read from ACache. Refresh, visibility changes and String events posted on EventBus
 * reset page to 1 and reload. Load-more advances page only while the last response had entries,
 * and taps on the grid or list open detail screens with the tapped item's fields as Intent extras.
 */
package com.melmenia.xmly.ui.fgt.book;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.MerchantGridAdapter;
import com.melmenia.xmly.adapter.MerchantListAdapter;
import com.melmenia.xmly.bean.MerchantGridBean;
import com.melmenia.xmly.bean.MerchantListBean;
import com.melmenia.xmly.common.BaseFgt;
import com.melmenia.xmly.ui.act.insc.Act_SearchPage;
import com.melmenia.xmly.ui.act.insc.MerchantTypeAct;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fgt_CharacteristicMerchant extends BaseFgt implements AdapterView.OnItemClickListener,
        MerchantListAdapter.OnItemClickListener, XRecyclerView.LoadingListener {
    private MyGridView mGridView;
    private XRecyclerView recyclerView;
    private MerchantGridAdapter gridAdapter;
    private MerchantListAdapter adapter;
    /**
     * Categories in response order; categoryIds holds the same categories' ids at matching
     * indices.
     */
    private List<MerchantGridBean.DataBean> mGridData = new ArrayList<>();
    private List<MerchantListBean> mListData = new ArrayList<>();
    /**
     * One-based page number sent with the next list request.
     */
    private int page = 1;
    /**
     * Set by each list response that parses: false once a page comes back empty, which stops
     * onLoadMore from requesting further pages.
     */
    private boolean hasMore = true;
    private List<Integer> categoryIds = new ArrayList<>();

    @Override
    public int initLayoutId() {
        return R.layout.act_explanation_list;
    }

    @Override
    public void initView() {
        hideHeader();
        recyclerView = getView(R.id.list_view);
        // A one-column grid layout, so the list shows one merchant per row.
        GridLayoutManager manager = new GridLayoutManager(context, 1);
        manager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setLoadingMoreProgressStyle(17);
        recyclerView.setLoadingListener(this);
        // The category grid and search entry live in this inflated header, which is added to the
        // recycler so they scroll with the list.
        View headView = LayoutInflater.from(context).inflate(R.layout.head_merchat, null);
        mGridView = getView(headView, R.id.head_mer_grid_view);
        mGridView.setOnItemClickListener(this);
        getViewAndClick(headView, R.id.head_mer_search);
        recyclerView.addHeaderView(headView);
        //---eventBus---
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCityChangeEvent(String city) {
        if (city.equals("0")) {
            page = 1;
            mListData.clear();
            getDataList();
        } else {
            onRefresh();
        }
    }

    @Override
    public void initData() {
        requestData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible the list restarts at page 1; the adapter is
        // notified of the cleared list first so the old rows disappear before the new page
        // arrives.
        if (isVisibleToUser) {
            page = 1;
            mListData.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            getDataList();
        }
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://app.example/index.php/api/reserve/business-categories?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                MerchantGridBean gridBean = new Gson().fromJson(String.valueOf(resultData),
                        MerchantGridBean.class);
                // Appends without clearing, so calling this twice duplicates the grid unless
                // mGridData was emptied first, as onRefresh does.
                for (int i = 0; gridBean.getData() != null && i < gridBean.getData().size(); i++) {
                    if (gridBean.getData() == null || gridBean.getData().size() == 0)
                        continue;
                    mGridData.add(gridBean.getData().get(i));
                    categoryIds.add(gridBean.getData().get(i).getId());
                }
                if (gridAdapter == null) {
                    gridAdapter = new MerchantGridAdapter(context, mGridData);
                    mGridView.setAdapter(gridAdapter);
                } else
                    gridAdapter.notifyDataSetChanged();
                // The merchant list is requested only after categories load; a failed category
                // request leaves the list unloaded on this path.
                getDataList();
            }

            @Override
            public void onError(String errors) {
            }
        });
    }

    //---获取特色商家列表---
    private void getDataList() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("page", page);
        // Location filters come from ACache under the keys pid and cityId, so the list follows
        // whichever province and city were last stored there.
        apiHttp.putUrl("province_id", ACache.get(context).getAsString("pid"));
        apiHttp.putUrl("city_id", ACache.get(context).getAsString("cityId"));
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://app.example/index.php/api/reserve/business?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                Debug.e("---22---onSuccess------>" + resultData);
                try {
                    JSONObject object = new JSONObject(String.valueOf(resultData));
                    // getJSONArray throws JSONException if the key is missing or not an array; the
                    // catch below then leaves the list and hasMore unchanged.
                    JSONArray data = object.getJSONArray("data");
                    hasMore = data != null && data.length() > 0;
                    // An empty later page stops here with a toast and keeps the rows already
                    // shown; e.g. page 3 returning [] sets hasMore false and returns. An empty
                    // page 1 falls through, clearing the list so it shows no rows.
                    if (data == null || (data.length() == 0 && page > 1)) {
                        MyToast.show(context, getString(R.string.no_more_data));
                        return;
                    }
                    // Page 1 replaces the list; later pages append.
                    if (page == 1)
                        mListData.clear();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject ob = data.getJSONObject(i);
                        MerchantListBean bean = new MerchantListBean();
                        bean.setId(ob.optInt("id"));
                        bean.setImg(ob.optString("img"));
                        bean.setTitle(ob.optString("name"));
                        bean.setDesc(ob.optString("desc"));
                        bean.setAddress(ob.optString("address"));
                        bean.setTel(ob.optString("tel"));
                        bean.setLat(ob.optString("lat"));
                        bean.setLng(ob.optString("lng"));
                        bean.setWant_to_go_num(ob.optString("want_to_go_num"));
                        mListData.add(bean);
                    }
                    // The adapter is built and attached on the first successful response, with
                    // this fragment as its click listener; later responses only notify it.
                    if (adapter == null) {
                        adapter = new MerchantListAdapter(context, mListData);
                        adapter.setListener(Fgt_CharacteristicMerchant.this);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errors) {
                Debug.e("---22---onError------>" + errors);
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
                intent.putExtra("type", "characterist");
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
        intent.putExtra("cate_id", mGridData.get(position).getId());
        startAct(intent, MerchantTypeAct.class);
    }

    @Override
    public void onItemClickListener(int position) {
        Intent intent = new Intent();
        // Adapter positions run two ahead of mListData, so position 2 maps to index 0 for every
        // lookup below; a position under 2 throws IndexOutOfBoundsException.
        intent.putExtra("cate_id", mListData.get(position - 2).getId());
        intent.putExtra("type", 2);
        intent.putExtra("tel", mListData.get(position - 2).getTel());
        intent.putExtra("address", mListData.get(position - 2).getAddress());
        intent.putExtra("lng", mListData.get(position - 2).getLng());
        intent.putExtra("lat", mListData.get(position - 2).getLat());
        intent.putExtra("desc", mListData.get(position - 2).getDesc());
        intent.putExtra("img", mListData.get(position - 2).getImg());
        intent.putExtra("title", mListData.get(position - 2).getTitle());
        startAct(intent, MerchantTypeDetailAct.class);
    }

    @Override
    public void onRefresh() {
        // After a one-second delay, both lists are cleared and categories plus page 1 are
        // requested again; refreshComplete is called right after the request is issued rather than
        // in its callback.
        new Handler().postDelayed(() -> {
            mGridData.clear();
            mListData.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            page = 1;
            requestData();
            recyclerView.refreshComplete();
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // loadMoreComplete runs before the request; when hasMore is false nothing is requested and
        // no toast is shown here, since getDataList already showed one for the empty page.
        new Handler().postDelayed(() -> {
            recyclerView.loadMoreComplete();
            if (hasMore) {
                page++;
                getDataList();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in initView so the bus stops delivering events to this fragment
        // once its view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
