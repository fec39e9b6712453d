/*
 * Shows one pay-status tab of the user's route orders as a paged list whose rows have swipe menus,
 * built like the product-order tab but without EventBus. initView reads "status", initData fires
 * the first getDataLine call, and each response appends beans to mRecycleData and raw objects to
 * json, creating the adapter on the first one. Refresh and load-more reuse getDataLine with a
 * reset or incremented page. Adapter callbacks open the route detail screen or post delete and
 * confirm-finish requests, and result code 200 reloads the list.
 */
package com.melmenia.xmly.ui.act.my.fgt_Order;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.PendingPaymentAdapter;
import com.melmenia.xmly.adapter.SpaceItemDecoration;
import com.melmenia.xmly.bean.OrderLineBean;
import com.melmenia.xmly.common.BaseFgt;
import com.melmenia.xmly.ui.act.my.Act_MyOrderLinesDetail;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.SwipeMenuLayout;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 路线订单
 */
public class Order_Line extends BaseFgt implements XRecyclerView.LoadingListener, PendingPaymentAdapter.OnItem {
    private XRecyclerView myRecycler;
    /**
     * 1-based page number in the list query; reset to 1 on refresh and incremented on load-more.
     */
    private int page = 1;
    private PendingPaymentAdapter adapter;
    /**
     * Rows backing the adapter; it shares this list, so edits appear only after
     * notifyDataSetChanged.
     */
    private List<OrderLineBean> mRecycleData = new ArrayList<>();
    private String status;
    private TextView textView;
    /**
     * Raw order objects in the same order as mRecycleData, passed whole to the detail screen and
     * trimmed at the same index on delete.
     */
    private JSONArray json = new JSONArray();


    @Override
    public int initLayoutId() {
        return R.layout.act_order_line;
    }

    @Override
    public void initView() {
        hideHeader();
        myRecycler = getView(R.id.lin_Recycler);
        textView = getView(R.id.nothing_data);
        // "status" must be present and numeric text, since it becomes the pay_status query value
        // and is later parsed to int.
        status = getArguments().getString("status");
    }

    @Override
    public void initData() {
        showLoading();
        getDataLine();
        int space = getResources().getDimensionPixelSize(R.dimen.dip_10);
        myRecycler.addItemDecoration(new SpaceItemDecoration(space));//给RecycleView添加行与行间距
        myRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Each touch-down closes any open swipe menu; returning false lets the list still
                // handle the touch.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                    if (viewCache != null) {
                        viewCache.smoothClose();//当前进行滑动的item 关闭它的SwipeMenuLayout
                    }
                }
                return false;
            }
        });
    }

    void getDataLine() {
        ApiHttp apiHttp = new ApiHttp(Order_Line.this.context);
        // The query is built from status and page, e.g. status "1" and page 2 give
        // pay_status=1&page=2. The response arrives later through the callback.
        apiHttp.getToString("http://api.example/index.php/api/user/line-orders?pay_status=" + status + "&page=" + page + "", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                showCView();
                Debug.e("----onSuccess--------", resultData.toString());
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(String.valueOf(resultData));
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // An empty data array on page 1 hides the list and shows the empty-data text;
                    // on later pages it only shows a toast and the loaded rows stay.
                    if (jsonArray.length() == 0) {
                        if (page == 1) {
                            myRecycler.setVisibility(View.GONE);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            MyToast.show(context, getResources().getString(R.string.no_more_data));
                        }
                    }
                    // Each entry becomes a bean and is also stored raw in json to keep both
                    // aligned; absent fields become empty strings or 0.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject ob = jsonArray.getJSONObject(i);

                        String id = ob.optString("id");
                        String title = ob.optString("title");
                        String copies = ob.optString("copies");
                        String real_price = ob.optString("real_price");
                        String img = ob.optString("img");
                        String created_at = ob.optString("created_at");
                        // Route rows take their type from "pay_type", while the product list reads
                        // "type".
                        int type = ob.optInt("pay_type");

                        OrderLineBean bean = new OrderLineBean(id, title, copies, real_price, img, created_at, type);
                        mRecycleData.add(bean);
                        json.put(ob);

                    }


                } catch (JSONException e) {
                    // A parse error ends appending for this page but still reaches the adapter
                    // setup below.
                    e.printStackTrace();
                }

                // Only the first successful response creates the adapter and attaches the
                // listener; states is read from the "states" argument here and is 0 before that.
                if (adapter == null) {
                    adapter = new PendingPaymentAdapter(mRecycleData, context);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
                    myRecycler.setLoadingMoreProgressStyle(17);

                    myRecycler.setLayoutManager(gridLayoutManager);
                    myRecycler.setLoadingListener(Order_Line.this);
                    states = Integer.parseInt(getArguments().getString("states"));
                    adapter.setStatus(Integer.parseInt(status), states);

                    adapter.setOnitem(Order_Line.this);
                    myRecycler.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onError(String errors) {
                // A failed request hides the list and shows the network-error text in the
                // empty-data view.
                showCView();
                Debug.e("--------onError------" + errors);
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.net_error);
                myRecycler.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void requestData() {
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View view) {

    }

    @Override
    public void sendMsg(int msgType, Object obj) {

    }

    @Override
    public void onRefresh() {
        // 下拉刷新
        new Handler().postDelayed(() -> {
            // After a one-second delay, both parallel collections are cleared and paging returns
            // to 1; the fetch notifies the adapter again when its response arrives.
            mRecycleData.clear();
            json = new JSONArray();
            page = 1;
            getDataLine();
            adapter.notifyDataSetChanged();
            myRecycler.refreshComplete();
        }, 1000); //refresh data here
    }

    @Override
    public void onLoadMore() {
        // 上拉加载
        new Handler().postDelayed(() -> {
            // Moves to the next page, so the first load-more after page 1 fetches page 2.
            page++;
            getDataLine();
            myRecycler.loadMoreComplete();
            adapter.notifyDataSetChanged();
        }, 1000);
    }

    @Override
    public void backItem(int position) {
        // Sends the tab status, all loaded raw orders wrapped as {"data":[...]} and the tapped
        // index, with no type extra; request code 100.
        Intent intent = new Intent(context, Act_MyOrderLinesDetail.class);
        intent.putExtra("status", Integer.parseInt(status));

        intent.putExtra("json", "{\"data\":" + json + "}");
        intent.putExtra("pos", position);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so 200 from any screen started for a result reloads the
        // list.
        switch (resultCode) {
            case 200:
                myRecycler.refresh();//刷新
                break;
        }
    }

    @Override
    public void onClik(int position) {//删除订单
        postDeleteData(position);
    }

    @Override
    public void onSure(int pos) {
        postSureData(pos);
    }

    /**
     * Order type sent with delete and confirm requests, taken from the "states" argument on the
     * first successful response.
     */
    private int states;

    private void postDeleteData(int i) {
        ApiHttp apiHttp = new ApiHttp(context);
        // Posts the row's id, states and the token cached under "post_token"; on success the same
        // index is dropped from both parallel collections.
        apiHttp.put("id", mRecycleData.get(i).getId());
        apiHttp.put("type", states + "");
        apiHttp.put("token", ACache.get(context).getAsString("post_token"));

        apiHttp.postToString("http://api.example/index.php/api/user/delete-order", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                Debug.e("----onSuccess--------", resultData);
                MyToast.show(context, getString(R.string.toa1));
                mRecycleData.remove(i);
                json.remove(i);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errors) {
                Debug.e("----onError--------", errors);

            }
        });
    }

    private void postSureData(int pos) {
        ApiHttp apiHttp = new ApiHttp(context);
        // Confirms the order with the same three fields as delete; success only shows a toast and
        // leaves the row in the list.
        apiHttp.put("id", mRecycleData.get(pos).getId());
        apiHttp.put("type", states + "");
        apiHttp.put("token", ACache.get(context).getAsString("post_token"));

        apiHttp.postToString("http://api.example/index.php/api/user/sure-finish", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                Debug.e("----onSuccess--------", resultData);
                MyToast.show(context, context.getString(R.string.toa1));
            }

            @Override
            public void onError(String errors) {
                Debug.e("----onError--------", errors);
            }
        });
    }
}
