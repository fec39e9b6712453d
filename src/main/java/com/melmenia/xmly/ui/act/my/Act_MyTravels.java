/*
 * Shows the logged-in user's own travel entries in a paged pull-to-refresh list, fetched with the
 * type 0 article request. requestData sends the current page and token. onSuccess parses the JSON
 * array into TravelImageBean rows, appends them to mRecycleData, and then either builds the
 * animated adapter or notifies it. onRefresh and onLoadMore change page after a one-second delay
 * and request again, so page and mRecycleData are the state every callback shares. Item callbacks
 * delete an entry on the server or open its detail screen.
 */
package com.melmenia.xmly.ui.act.my;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.TravelImageAdapter_Tw;
import com.melmenia.xmly.bean.TravelImageBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.ui.act.insc.TravelImageDetailAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的旅游记
 */
public class Act_MyTravels extends BaseAct implements XRecyclerView.LoadingListener, TravelImageAdapter_Tw.OnItemClickListener, ApiCallback {
    private XRecyclerView mListView;
    /**
     * One-based page number sent with each list request; onRefresh resets it to 1 and onLoadMore
     * increments it before requesting, which lets onSuccess tell the first page from later ones.
     */
    private int page = 1;
    /**
     * Backing list shared with the adapter: pages are appended in onSuccess, cleared on refresh
     * and shrunk by delete, each followed by a notify on travelAdapter.
     */
    private List<TravelImageBean> mRecycleData = new ArrayList<>();
    /**
     * Created on the first onSuccess and reused afterwards, so later pages only need
     * notifyDataSetChanged.
     */
    private TravelImageAdapter_Tw travelAdapter;
    private TextView textView;


    @Override
    public int initLayoutId() {
        return R.layout.activity_act__my_travels;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.my_stTravels);
        mListView = getView(R.id.lin_Recycler);
        // Empty-state label, shown in place of the list when page 1 comes back empty or the
        // request fails.
        textView = getView(R.id.nothing_data);
        mListView.setLayoutManager(new LinearLayoutManager(context));
        mListView.setLoadingMoreProgressStyle(17);
        mListView.setLoadingListener(this);
    }

    @Override
    public void initData() {
        showLoading();
        requestData();
    }

    /**
     * 请求列表数据
     */
    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        // Query parameters are the current page, type 0 and the login token read from ACache; the
        // response arrives in this activity's onSuccess or onError.
        apiHttp.putUrl("page", page + "");
        apiHttp.putUrl("type", "0");
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://api.example/index.php/api/user/article?", "0", this);
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void onSuccess(Object resultData) {
        showCView();
        //解析数据
        try {
            JSONObject object = new JSONObject(resultData.toString());
            JSONArray data = object.getJSONArray("data");
            // An empty array on page 1 swaps the list for the empty label; on a later page, e.g.
            // page 3 returning [], only a toast is shown and the rows already loaded stay.
            if (data.length() == 0 || data == null) {
                if (page == 1) {
                    mListView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                } else MyToast.show(context, "暂无更多数据！");
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject ob = data.getJSONObject(i);
                int id = ob.optInt("id");
                String title = ob.optString("title");
                String desc = ob.optString("desc");
                String img = ob.optString("img");
                String created_at = ob.optString("created_at");
                String is_audit = ob.optString("is_audit");
                // Author id, name and avatar are filled from the cached login values rather than
                // from the JSON, and created_at fills both date slots of the bean.
                mRecycleData.add(new TravelImageBean(id, title, img, created_at, Integer.parseInt(ACache.get(context).getAsString("userId")), ACache.get(context).getAsString("name"), ACache.get(context).getAsString("img"), created_at, is_audit));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //刷新列表
        if (travelAdapter == null) {
            travelAdapter = new TravelImageAdapter_Tw(mRecycleData);
            ScaleInAnimationAdapter mAdapter = new ScaleInAnimationAdapter(travelAdapter);
            // The wrapper scales items in over 500 ms with a mild overshoot; setFirstOnly(true)
            // limits this to the first time each position appears, so scrolling back does not
            // replay it.
            mAdapter.setFirstOnly(true);
            mAdapter.setDuration(500);
            mAdapter.setInterpolator(new OvershootInterpolator(.5f));
            mListView.setAdapter(mAdapter);
            travelAdapter.setListener(this);
        } else {
            travelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(String errors) {
        showCView();
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.net_error);
        mListView.setVisibility(View.GONE);
        Debug.e("----onError----onError------" + errors);
    }


    @Override
    public void onRefresh() {
        //刷新
        new Handler().postDelayed(() -> {
            mRecycleData.clear();
            page = 1;
            requestData();
            travelAdapter.notifyDataSetChanged();
            mListView.refreshComplete();
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        //加载更多
        new Handler().postDelayed(() -> {
            // Advances to the next page; onSuccess appends its rows after the existing ones.
            page++;
            requestData();
            mListView.loadMoreComplete();
            travelAdapter.notifyDataSetChanged();
        }, 1000);
    }


    /**
     * 删除数据
     */
    @Override
    public void onItemDelete(int pos) {
        // The listener's position is one higher than the index into mRecycleData, so it is shifted
        // down before deleting; onItemClickListener applies the same shift.
        delete(pos - 1);
    }


    /**
     * 删除的方法
     */
    private void delete(int pos) {
        ApiHttp apihttp = new ApiHttp(context);
        // The row is identified by its bean id and removed locally only after the server reports
        // success; a failed request leaves the list unchanged.
        apihttp.put("id", mRecycleData.get(pos).getId() + "");
        apihttp.put("type", "0");
        apihttp.put("page", "");
        apihttp.postToString("http://api.example/index.php/api/user/delete-article", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                MyToast.show(context, getString(R.string.successfullydeleted));
                // pos is captured when delete is called, so it must still point at the same row
                // when the response arrives.
                mRecycleData.remove(pos);
                travelAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errors) {

            }
        });
    }

    @Override
    public void onItemClickListener(int position) {
        Intent intent = new Intent();
        // The detail screen receives id, title and audit state as string extras, using the same
        // one-position shift as onItemDelete.
        intent.putExtra("id", mRecycleData.get(position - 1).getId() + "");//获取id
        intent.putExtra("title", mRecycleData.get(position - 1).getTitle());
        intent.putExtra("is_audit", mRecycleData.get(position - 1).getIs_audit() + "");
        startAct(intent, TravelImageDetailAct.class);
    }
}
