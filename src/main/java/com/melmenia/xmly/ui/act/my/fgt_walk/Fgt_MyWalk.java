/*
 * Lists the user's travel-companion orders one page at a time in a pull-to-refresh list and lets
 * the user open or delete an order. requestData fetches the page held in page and parses each
 * order, with its nested mate and user objects, into WalkMyBean rows appended to mData. The
 * adapter is created on the first page that has rows. onRefresh resets page to 1 and clears mData,
 * and onLoadMore increments page; both run after a one-second delay. Item and delete callbacks
 * from the adapter receive positions one above the matching mData index, so both subtract one.
 */
package com.melmenia.xmly.ui.act.my.fgt_walk;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.WalkMyAdapter;
import com.melmenia.xmly.bean.WalkMyBean;
import com.melmenia.xmly.common.BaseFgt;
import com.melmenia.xmly.ui.act.walk.WalkOrderDetails;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的结伴
 */

public class Fgt_MyWalk extends BaseFgt implements WalkMyAdapter.OnDeleteClick, XRecyclerView.LoadingListener, WalkMyAdapter.OnitenClick {

    private WalkMyAdapter adapter;

    /**
     * Rows from every loaded page pile up here in arrival order; onRefresh empties it and delete
     * removes single entries by index.
     */
    private ArrayList<WalkMyBean> mData = new ArrayList<>();

    private XRecyclerView recyclerView;

    private TextView textView;

    /**
     * Page number sent in the page query parameter, starting at 1; onRefresh sets it back to 1 and
     * onLoadMore increments it.
     */
    private int page = 1;

    @Override
    public int initLayoutId() {
        return R.layout.fgt_my_walk;
    }

    @Override
    public void initView() {
        hideHeader();
        recyclerView = getView(R.id.recycle_view);
        textView = getView(R.id.nothing_data);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        recyclerView.setLoadingMoreProgressStyle(17);
        recyclerView.setLoadingListener(this);
    }

    @Override
    public void initData() {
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
        Debug.e("---------" + ACache.get(context).getAsString("post_token"));
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.getToString("http://api.example/index.php/api/user/mate-orders?page="+page, "0",
                new ApiCallback() {
                    @Override
                    public void onSuccess(Object resultData) {
                        showCView();
                        Debug.e("-----成功------" + resultData.toString());
                        try {
                            JSONObject object = new JSONObject(String.valueOf(resultData));
                            JSONArray data = object.getJSONArray("data");
                            // An empty array shows the placeholder only on the first page, so an
                            // empty later page leaves the list as it was. A missing data key makes
                            // getJSONArray throw, which lands in the catch below and changes
                            // nothing on screen.
                            if (data == null || data.length() == 0){
                                if (page == 1){
                                    textView.setVisibility(View.VISIBLE);
                                }
                            }else {
                                textView.setVisibility(View.GONE);
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject order = data.getJSONObject(i);
                                    int id = order.optInt("id");
                                    String refund_count = order.optString("refund_count");
                                    // mate and its user are required: getJSONObject throws if
                                    // either is absent, which stops the loop for the rest of this
                                    // page while rows already added stay in mData.
                                    JSONObject mate = order.getJSONObject("mate");
                                    int mate_id  = mate.optInt("id");
                                    String title = mate.optString("title");
                                    String desc = mate.optString("desc");
                                    String created_at = mate.optString("created_at");
                                    String price = mate.optString("price");
                                    String img = mate.optString("img");
                                    JSONObject user = mate.getJSONObject("user");
                                    String img_head = user.optString("img");
                                    int isSure  = order.optInt("is_sure");
                                    // Numeric ids become strings, so an order with id 12 and mate
                                    // id 5 is stored as "12" and "5". optInt and optString fall
                                    // back to 0 and an empty string when a key is missing.
                                    mData.add(new WalkMyBean(""+ id, ""+ mate_id, img, img_head, title, desc, created_at
                                            , price, isSure, refund_count));
                                }

                                // The adapter is built on the first page that has rows, because an
                                // empty first page only shows the placeholder; click listeners are
                                // wired once here.
                                if (adapter == null) {
                                    adapter = new WalkMyAdapter();
                                    adapter.addDatas(mData);
                                    adapter.setDeleteClick(Fgt_MyWalk.this);
                                    recyclerView.setAdapter(adapter);
                                    adapter.setOnItemClick(Fgt_MyWalk.this);
                                } else {
                                    adapter.addDatas(mData);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errors) {
                        Debug.e("-----失败------" + errors);
                        showCView();
                    }
                });
    }

    @Override
    public void onDeleteClick(int pos) {
        // pos counts one above the mData index. Only orders whose refund_count is exactly the
        // string "0" may be deleted; any other value shows a toast instead.
        if (mData.get(pos-1).getRefund_count().equals("0")){
            delete(pos-1);
        }else {
            MyToast.show(context,"不能删除此订单");
        }
    }

    /**
     * 删除订单
     * */
    private void delete(int position) {
        // Sends the row's flag value as order_id with the stored post_token header; the local row
        // is removed only when the reply carries status 1, so a failed request leaves mData as it
        // is.
        OkGo.delete("http://api.example/index.php/api/user/mate-order")
                .headers("token", ACache.get(context).getAsString("post_token"))
                .params("order_id", mData.get(position).getFlag())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Debug.e("------s--->" + s);
                        try {
                            JSONObject object = new JSONObject(s);
                            if (object.optInt("status") == 1){
                                mData.remove(position);
                                adapter.notifyDataSetChanged();
                            }else{
                                MyToast.show(context,"删除失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Runs one second later on a Handler bound to the current thread's Looper. The list is
        // emptied and the adapter notified before page 1 comes back through requestData's
        // callback, and refreshComplete runs as soon as the request is sent rather than when the
        // reply arrives.
        new Handler().postDelayed(() -> {
            mData.clear();
            // 首页无数据时适配器尚未创建
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            page = 1;
            requestData();
            recyclerView.refreshComplete();
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(() -> {
            // Advances to the next page; requestData appends its rows to mData, and an empty later
            // page changes nothing.
            page++;
            requestData();
            recyclerView.loadMoreComplete();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    @Override
    public void onItemClick(int pos) {
        Intent intent =new Intent();
        // The id was built from an int in requestData, so parseInt gets that number back, for
        // example "12" becomes 12.
        intent.putExtra("id",Integer.parseInt(mData.get(pos-1).getId()));
        intent.putExtra("is_sure",mData.get(pos-1).getIs_sure());
        startAct(intent,WalkOrderDetails.class);
    }

    @Override
    public void sendMsg(int flag, Object obj) {

    }
}
