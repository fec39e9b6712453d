/*
 * Shows a grid of merchant categories above a paged, pull-to-refresh list of merchants.
 * requestData fetches the categories with the cached token and fills mGridData and categoryIds.
 * Only then, inside that reply, does it call getDataList, so merchants are always loaded after a
 * category reply. getDataList appends each page of merchants to mListData and creates the list
 * adapter on its first success; later pages only notify it. Refresh and load-more rerun these
 * requests after a one-second delay and share the page counter. Taps open MerchantTypeAct for a
 * category, MerchantTypeDetailAct for a merchant, or the search page.
 */
package com.melmenia.xmly.ui.act.insc;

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
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.MyGridView;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家
 */
public class MerchantAct extends BaseAct implements AdapterView.OnItemClickListener,
        MerchantListAdapter.OnItemClickListener, XRecyclerView.LoadingListener {


    private MyGridView mGridView;
    private XRecyclerView mListView;
    private MerchantGridAdapter gridAdapter;
    /**
     * Category rows, appended on each category reply and cleared only by onRefresh; the grid
     * adapter is built over this list, so grid positions index it directly.
     */
    private List<MerchantGridBean.DataBean> mGridData = new ArrayList<>();

    private MerchantListAdapter adapter;
    /**
     * Merchants from every page loaded so far, in load order; the list adapter holds this same
     * list, so new rows appear by appending and then notifying.
     */
    private List<MerchantListBean> mListData = new ArrayList<>();

    private int page = 1;//页数

    private String lat, lng,keyword;
    /**
     * Category ids collected in step with mGridData, in the same order.
     */
    private List<Integer> categoryIds=new ArrayList<>();

    @Override
    public int initLayoutId() {
        return R.layout.act_explanation_list;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.scenic_spot_merchant);
        mListView = getView(R.id.list_view);
        //添加头布局
        final View headView = LayoutInflater.from(context).inflate(R.layout.head_merchat, null);
        mGridView = getView(headView, R.id.head_mer_grid_view);
        mGridView.setOnItemClickListener(this);
        getViewAndClick(headView, R.id.head_mer_search);
        // The category grid sits in the list's header, so it scrolls together with the merchants.
        mListView.addHeaderView(headView);
    }

    @Override
    public void initData() {
        showLoading();
        // These coordinates are only passed on to MerchantTypeAct when a category is tapped.
        lat = getIntent().getStringExtra("lat");
        lng = getIntent().getStringExtra("lng");
        requestData();
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://travel.example/index.php/api/reserve/business-categories?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                MerchantGridBean gridBean = new Gson().fromJson(String.valueOf(resultData), MerchantGridBean.class);
                // The loop condition already stops on a null data list, so a missing or empty
                // category list adds nothing but still goes on to load merchants.
                for (int i = 0; gridBean.getData() != null && i < gridBean.getData().size(); i++) {
                    if (gridBean == null || gridBean.getData() == null || gridBean.getData().size() == 0) {
                        continue;
                    }
                    mGridData.add(gridBean.getData().get(i));
                    categoryIds.add(gridBean.getData().get(i).getId());
                }
                // The merchant request is made from inside the category callback, and onError
                // below does nothing, so merchants load only after a successful category reply.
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
            }
        });
    }

    private void getDataList() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("page", page);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://travel.example/index.php/api/reserve/business?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                try {
                    JSONObject jso = new JSONObject(String.valueOf(resultData));
                    // getJSONArray throws JSONException when the reply has no data array; the
                    // catch only prints it, and showCView is not reached.
                    JSONArray data = jso.getJSONArray("data");
                    // An empty array on page 1 falls through to the else branch, so the adapter is
                    // still created and the content shown. Only later pages get the toast: for
                    // example, page 3 returning [] leaves mListData unchanged and shows
                    // no-more-data.
                    if (data == null || (data.length() == 0 && page > 1)) {
                        MyToast.show(context, getString(R.string.no_more_data));
                    } else {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject ob = data.getJSONObject(i);
                            MerchantListBean bean = new MerchantListBean();
                            // optInt and optString return 0 and an empty string for missing
                            // fields, so a partial merchant entry still adds a row.
                            bean.setId(ob.optInt("id"));
                            bean.setImg(ob.optString("img"));
                            bean.setTitle(ob.optString("title"));
                            bean.setDesc(ob.optString("desc"));
                            mListData.add(bean);
                        }
                        if (adapter == null) {
                            adapter = new MerchantListAdapter(context, mListData);
                            // A one-column GridLayoutManager lays the merchants out as a plain
                            // vertical list.
                            GridLayoutManager manager = new GridLayoutManager(context, 1);
                            mListView.setLoadingMoreProgressStyle(17);
                            manager.setOrientation(OrientationHelper.VERTICAL);
                            mListView.setLayoutManager(manager);
                            // Refresh and load-more are wired only once the first merchant reply
                            // has arrived.
                            mListView.setLoadingListener(MerchantAct.this);
                            adapter.setListener(MerchantAct.this);
                            mListView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        showCView();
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // position indexes mGridData directly; the title, category id and coordinates are the
        // extras MerchantTypeAct reads.
        intent.putExtra("title", mGridData.get(position).getName());
        intent.putExtra("cate_id", mGridData.get(position).getId());
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        startAct(intent, MerchantTypeAct.class);
    }

    @Override
    public void onItemClickListener(int position) {
        Intent intent = new Intent();
        // Positions arrive offset by two, so position 2 opens mListData[0]; the merchant id is
        // sent under the cate_id key, together with type 2.
        intent.putExtra("cate_id", mListData.get(position - 2).getId());
        intent.putExtra("type", 2);
        startAct(intent, MerchantTypeDetailAct.class);
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.head_mer_search:
                Intent intent = new Intent();
                // The type extra tells the search page which screen opened it.
                intent.putExtra("type", "MerchantAct");
                startAct(intent, Act_SearchPage.class);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // After one second, categories are re-fetched, and their reply reloads the merchants; both
        // lists are emptied and page goes back to 1 in the same pass.
        new Handler().postDelayed(() -> {//lambda方式
            mGridData.clear();
            requestData();
            page = 1;
            mListData.clear();
            adapter.notifyDataSetChanged();
            mListView.refreshComplete();
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(() -> {//lambda方式
            mListView.loadMoreComplete();
            // page is raised before getDataList, so after page 1 a load-more asks for page 2 and
            // appends it; loadMoreComplete is called first, ahead of the request.
            page++;
            getDataList();
            adapter.notifyDataSetChanged();
        }, 1000);
    }

}
