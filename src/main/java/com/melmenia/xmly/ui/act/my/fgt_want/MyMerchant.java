/*
 * Shows a paged list of merchants the user wants to visit, loaded from the server and parsed into
 * MyWantingBean rows. The list request sends this fragment as its callback, so every response
 * reaches onSuccess or onError here. Rows whose merchant object is missing become placeholders
 * marked with flag 1. Tapping a row and deleting a row both branch on that flag. Pull-to-refresh
 * and load-more change the shared page counter and request again. The first successful response
 * builds the adapter over mRecycleData, and later responses only notify it.
 */
package com.melmenia.xmly.ui.act.my.fgt_want;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.SpaceItemDecoration;
import com.melmenia.xmly.adapter.WantingAdapter;
import com.melmenia.xmly.bean.MyWantingBean;
import com.melmenia.xmly.common.BaseFgt;
import com.melmenia.xmly.ui.act.insc.MerchantTypeDetailAct;
import com.melmenia.xmly.utils.ViewUtil;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.SwipeMenuLayout;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMerchant extends BaseFgt implements WantingAdapter.OnItem, XRecyclerView.LoadingListener,ApiCallback {
    /**
     * Page number sent with each list request, starting at 1. onSuccess clears the list only when
     * this is 1, so a refresh must reset it before requesting.
     */
    private int page=1;
    private XRecyclerView mListView;
    private WantingAdapter adapter;
    /**
     * The adapter is built over this same list, and the positions passed to backItem and
     * onItemDelete index into it.
     */
    private List<MyWantingBean> mRecycleData = new ArrayList<>();
    private TextView textView;
    private String id;
    private int flag;

    @Override
    public int initLayoutId() {
        return R.layout.activity_act__wanting;
    }

    @Override
    public void initView() {
        hideHeader();
        textView = getView(R.id.nothing_data);
        mListView = getView(R.id.lin_Recycler);
        mListView.setLayoutManager(new GridLayoutManager(context, 1));
        mListView.setLoadingMoreProgressStyle(17);
        mListView.setLoadingListener(this);
        mListView.addItemDecoration(new SpaceItemDecoration(ViewUtil.setDividerHeight(context)));
        // On finger down, closes the swipe menu that is currently open, if any. Returning false
        // lets the event go on to the list for scrolling and item taps.
        mListView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                if (viewCache != null) {
                    viewCache.smoothClose();
                }
            }
            return false;
        });
    }

    @Override
    public void initData() {
        // The loading view shown here is replaced by showCView in both onSuccess and onError.
        showLoading();
        requestData();
    }

    @Override
    public void updateUI() {
    }

    @Override
    public void onViewClick(View v) {
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("page", page + "");
        apiHttp.putUrl("type", 0);
        // The list request reads the cached "token", while deleteWant and changeWant read
        // "post_token".
        apiHttp.putUrl("token",ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://travel.example/index.php/api/user/want-to-go?", "0", this);
    }

    @Override
    public void backItem(int position) {
        // Flag 1 marks a placeholder built when the response had no "business" object, so there is
        // no merchant detail to open.
        if (mRecycleData.get(position).getFlag() == 1){
            MyToast.show(context,"该商户已被删除");
        }else {
            Intent intent=new Intent(context, MerchantTypeDetailAct.class);
            intent.putExtra("cate_id",mRecycleData.get(position).getId());
            intent.putExtra("type",2);
            // Request code 100 is matched in onActivityResult to reload the list when the detail
            // screen returns.
            startActivityForResult(intent,100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 from request 100 triggers a refresh, and any other result leaves
        // the list as it is.
        if (requestCode ==100&&resultCode==200){
            mListView.refresh();
        }
    }

    @Override
    public void onItemDelete(int pos) {
        // Live entries go through the POST change endpoint, and placeholders go through the DELETE
        // endpoint. A flag other than 0 or 1 does nothing.
        if (mRecycleData.get(pos).getFlag()==0){
            changeWant(pos);
        }else if (mRecycleData.get(pos).getFlag()==1){
            deleteWant(pos);
        }
    }
    /**
     * Used for placeholders, whose id is the record's own id because no business id exists. The
     * row is removed only when the response status is "1".
     */
    private void deleteWant(final int pos){
        OkGo.delete("http://travel.example/index.php/api/user/want-to-go")
                .headers("token", ACache.get(context).getAsString("post_token"))
                .params("id", mRecycleData.get(pos).getId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject jObject=new JSONObject(String.valueOf(s));
                            // optString gives "" when status is missing, so a missing status
                            // removes nothing.
                            if (jObject.optString("status").equals("1")){
                                mRecycleData.remove(pos);
                                adapter.notifyDataSetChanged();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Used for live entries, whose id is the business id. The row is removed on any success
     * callback, without reading the response body.
     */
    private void changeWant(final int pos) {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.put("id", mRecycleData.get(pos).getId() + "");
        apiHttp.put("token",ACache.get(context).getAsString("post_token"));
        apiHttp.postToString("http://travel.example/index.php/api/reserve/business-change-want", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                mRecycleData.remove(pos);
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onError(String errors) {
                Debug.e("-----------" + errors);
            }
        });

    }

    @Override
    public void onSuccess(Object resultData) {
        showCView();
        Debug.e("--------onSuccess------" + resultData);
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(resultData.toString());
            JSONArray data = jObject.optJSONArray("data");
            // An empty or missing array on page 1 shows the empty-text view. On a later page it
            // only shows a toast, for example when page 3 returns [] and the list keeps its rows.
            if (data == null || data.length() == 0) {
                if (page==1){
                    textView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }else {
                    MyToast.show(context, getString(R.string.no_more_data));
                }
            } else {
                textView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
            // Page 1 replaces the list contents, and later pages append to them.
            if (page==1){
                mRecycleData.clear();
            }
            // The null check in the loop condition skips parsing when "data" is absent.
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject jo = data.optJSONObject(i);
                id = jo.optString("id");
                JSONObject business = jo.optJSONObject("business");
                // A present business object gives a flag 0 row filled with the business fields.
                // Otherwise the row holds the record id, a deleted-merchant title and flag 1.
                if (business!=null){
                    mRecycleData.add(new MyWantingBean(
                            business.optInt("id"),
                            business.optString("title"),
                            business.optString("desc"),
                            business.optString("img"),
                            business.optString("address"),0
                    ));
                }else {
                    mRecycleData.add(new MyWantingBean(
                            jo.optInt("id"),"该商户已被删除","","","",1
                    ));
                    flag=1;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The first response wraps the adapter in a scale-in animation that runs once per item,
        // for 500 ms with an overshoot of 0.5. Later responses reuse the same adapter.
        if (adapter == null) {
            adapter = new WantingAdapter(context, mRecycleData);
            final ScaleInAnimationAdapter mAdapter = new ScaleInAnimationAdapter(adapter);
            mAdapter.setFirstOnly(true);
            mAdapter.setDuration(500);
            mAdapter.setInterpolator(new OvershootInterpolator(.5f));
            adapter.setOnitem(this);
            mListView.setAdapter(mAdapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(String errors) {
        showCView();
        Debug.e("--------onError------" + errors);
        // The empty-text view is reused to show the network error, and the list is hidden.
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.net_error);
        mListView.setVisibility(View.GONE);
    }
    @Override
    public void onRefresh() {
        // After a one-second delay, clears the rows and resets to page 1 before requesting. notify
        // and refreshComplete run right after the request is sent, and onSuccess notifies again
        // when the data arrives.
        new Handler().postDelayed(() -> {
            mRecycleData.clear();
            page = 1;
            requestData();
            adapter.notifyDataSetChanged();
            mListView.refreshComplete();
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // load more data here
        new Handler().postDelayed(() -> {
            // Moves to the next page, for example from 2 to 3, and onSuccess appends that page's
            // rows because page is no longer 1.
            page++;
            requestData();
            mListView.loadMoreComplete();
            adapter.notifyDataSetChanged();
        }, 1000);
    }

    @Override
    public void sendMsg(int flag, Object obj) {

    }
}
