/*
 * Shows the user's refund orders as a paged list and lets the user delete an order or ask again
 * for its refund. Each page is fetched as JSON, and every record's nested order, mate and user
 * objects are flattened into one WalkMyBean row in mData, which the adapter displays. A refresh
 * clears mData and goes back to page 1, while load-more moves on to the next page; both run after
 * a one-second delay. The adapter reports positions one higher than the mData index, so each
 * handler subtracts one before it reads a row. A refund is a two-step flow: onReturnMoney stores
 * the row index in pos and opens a confirm dialog, and that dialog's confirm callback sends the
 * request for the stored row.
 */
package com.melmenia.xmly.ui.act.my.fgt_walk;

import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.WalkMyAdapter_Return;
import com.melmenia.xmly.bean.WalkMyBean;
import com.melmenia.xmly.common.BaseFgt;
import com.melmenia.xmly.dialog.SecondRefundDialog;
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
 * Acts as the adapter's item, delete and refund listener, the recycler's refresh and load-more
 * listener, and the dialog's confirm listener, so every callback lands on this instance.
 */
public class Fgt_MyRefund extends BaseFgt implements WalkMyAdapter_Return.OnitenClick, XRecyclerView.LoadingListener, WalkMyAdapter_Return.OnDeleteClick, SecondRefundDialog.OnConfirmListener, WalkMyAdapter_Return.OnReturnMoney {
    private WalkMyAdapter_Return adapter;
    private XRecyclerView recyclerView;
    /**
     * Rows from every loaded page build up here, and only onRefresh clears them.
     */
    private ArrayList<WalkMyBean> mData = new ArrayList<>();
    /**
     * A 1-based page number that requestData puts into the query, so it must be set before each
     * request.
     */
    private int page = 1;
    private TextView textView;
    /**
     * The mData index (already shifted by one) of the row awaiting refund confirmation, written by
     * onReturnMoney and read by onConfirmListener.
     */
    private int pos;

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
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        // The page value is read when the URL is built, so a load-more request asks for whatever
        // page holds at that moment.
        apiHttp.getToString("http://travel.example/index.php/api/user/mate-refund-orders?page="+page, "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                Debug.e("-----成功-11-----" + resultData);
                try {
                    JSONObject object = new JSONObject(String.valueOf(resultData));
                    JSONArray data = object.getJSONArray("data");
                    // An empty array leaves the list as it is; the empty-data view is shown only
                    // when page 1 comes back empty, so running out of later pages shows no
                    // placeholder.
                    if (data != null && data.length() != 0) {
                        textView.setVisibility(View.GONE);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject ob = data.getJSONObject(i);
                            int id = ob.optInt("id");
                            String pay_status = ob.optString("pay_status");
                            String refund_id = ob.optString("refund_id");
                            // getJSONObject throws if order, mate or user is missing, which jumps
                            // to the catch; rows parsed before that record stay in mData, but the
                            // adapter block below is skipped for this response.
                            JSONObject order = ob.getJSONObject("order");
                            String order_id = order.optString("id");
                            JSONObject mate = order.getJSONObject("mate");
                            String title = mate.optString("title");
                            String desc = mate.optString("desc");
                            String created_at = mate.optString("created_at");
                            String price = mate.optString("price");
                            String img = mate.optString("img");
                            JSONObject user = mate.getJSONObject("user");
                            String img_head = user.optString("img");
                            // The numeric id is stored as a string so that delete can send it back
                            // as refund_id.
                            mData.add(new WalkMyBean(pay_status, id+"", img, img_head, title, desc, created_at, price, 0,order_id));
                        }
                        // The first non-empty page creates the adapter and wires the three click
                        // callbacks to this fragment, and later pages reuse the same adapter.
                        if (adapter == null) {
                            adapter = new WalkMyAdapter_Return();
                            adapter.addDatas(mData);
                            adapter.setDeleteClick(Fgt_MyRefund.this);
                            adapter.setOnReturn(Fgt_MyRefund.this);
                            adapter.setOnItemClick(Fgt_MyRefund.this);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.addDatas(mData);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (page==1){
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errors) {
                Debug.e("-----失败------" + errors);
            }
        });
    }

    @Override
    public void initData() {
        requestData();
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void sendMsg(int flag, Object obj) {

    }

    @Override
    public void onDeleteClick(int pos) {
        // adapter positions are offset by one for the list header
        if (mData.get(pos - 1).getFlag().equals("1")) {
            delete(pos-1);
        } else {
            com.melmenia.aextreme.afinal.utils.MyToast.show(context, "订单正在处理中");
        }
    }

    /**
     * pos is already an mData index. The request carries the token cached under "post_token" as a
     * header and the row's id as refund_id.
     */
    private void delete(int pos) {
        OkGo.<String>delete("http://travel.example/index.php/api/user/mate-refund-order")
                .headers("token", ACache.get(context).getAsString("post_token"))
                .params("refund_id", mData.get(pos).getId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Debug.e("-------onSuccess-------"+s);
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            // The row is removed only when status is 1, and any other status shows
                            // a failure toast.
                            if (jsonObject.optInt("status")==1){
                                mData.remove(pos);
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
        // After one second the rows are cleared and the adapter is notified before page goes back
        // to 1 and the fetch starts; refreshComplete runs as soon as the request is sent, without
        // waiting for its reply.
        new Handler().postDelayed(() -> {
            mData.clear();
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
            // page is incremented before the fetch, so after page 1 the next request asks for page
            // 2.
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


    }

    @Override
    public void onConfirmListener(int flag) {
        ApiHttp apiHttp = new ApiHttp(context);
        // Reads the row chosen in onReturnMoney through the pos field, so this only works after
        // that method has run.
        apiHttp.put("refund_id", mData.get(pos).getRefund_count());
        apiHttp.postToString("http://travel.example/index.php/api/mate/refund", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                try {
                    JSONObject object = new JSONObject(String.valueOf(resultData));
                    JSONObject data = object.getJSONObject("data");
                    // is_success is compared as a string, and on any other value the server's msg
                    // is shown instead.
                    if (data.optString("is_success").equals("1")) {
                        MyToast.show(context, "退款成功");
                    } else {
                        MyToast.show(context, data.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errors) {

            }
        });

    }

    @Override
    public void onReturnMoney(int pos) {
        // Stores the shifted index for onConfirmListener; a tap at position 1 refers to mData
        // index 0.
        this.pos = pos - 1;
        SecondRefundDialog dialog = new SecondRefundDialog(context, "由于不可预料的原因，导致退款失败，是否继续退款？");
        dialog.show();
        dialog.setListener(this);
    }
}
