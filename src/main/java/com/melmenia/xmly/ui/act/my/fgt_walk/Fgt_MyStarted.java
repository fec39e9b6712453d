/*
 * Shows the trips the current user has started as a paged list, fetched with the cached userId and
 * the current page number. Each record in the response's nested data.data array becomes a
 * WalkMyBean whose first value is the owning user's id and whose id is the record id. initData
 * shows a loading state that both request callbacks dismiss. Refresh and load-more work as in the
 * refund list: refresh clears the rows and goes back to page 1, load-more moves to the next page,
 * and both run after a one-second delay. Tapping a row opens WalkOrderDetails with that record's
 * id.
 */
package com.melmenia.xmly.ui.act.my.fgt_walk;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.WalkStratMyAdapter;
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
 * The adapter reports item positions one higher than the mData index, so the click handler
 * subtracts one.
 */
public class Fgt_MyStarted extends BaseFgt implements WalkStratMyAdapter.OnDeleteClick, XRecyclerView.LoadingListener, WalkStratMyAdapter.OnitenClick {
    private WalkStratMyAdapter adapter;
    private XRecyclerView recyclerView;
    private ArrayList<WalkMyBean> mData = new ArrayList<>();
    private int page = 1;
    private TextView textView;
    /**
     * refund_count and mate_id are overwritten on every pass of the parse loop, so after a page
     * they hold the last record's values.
     */
    private String refund_count;
    private int mate_id;
    /**
     * The loop's local id shadows this field, so parsing never assigns it; it is read only by
     * delete().
     */
    private String id;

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
        Debug.e("---------" + ACache.get(context).getAsString("post_token"));
        ApiHttp apiHttp = new ApiHttp(context);
        // The user id is read from the cache on every request, so the list follows whichever user
        // id is cached at that moment.
        apiHttp.getToString("http://travel.example/index.php/api/mate?user_id=" + ACache.get(context).getAsString("userId") + "&page=" + page, "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                // showCView runs first in both success and error, so the loading state set in
                // initData ends on every reply.
                showCView();
                Debug.e("-----成功------" + resultData);
                try {
                    JSONObject object = new JSONObject(String.valueOf(resultData));
                    // Here the rows sit one level deeper than in the refund response, at
                    // data.data.
                    JSONObject data = object.getJSONObject("data");
                    JSONArray array = data.getJSONArray("data");
                    if (array != null && array.length() != 0) {
                        textView.setVisibility(View.GONE);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject ob = array.getJSONObject(i);
                            refund_count = ob.optString("refund_count");
                            mate_id = ob.optInt("id");
                            String title = ob.optString("title");
                            String desc = ob.optString("desc");
                            String created_at = ob.optString("created_at");
                            String price = ob.optString("price");
                            String img = ob.optString("img");
                            JSONObject user = ob.getJSONObject("user");
                            String id = user.optString("id");
                            String img_head = user.optString("img");
                            // The mate_id that was just parsed becomes the bean id, which
                            // onItemClick later parses back to an int; the order id is left empty.
                            mData.add(new WalkMyBean(id, mate_id + "", img, img_head, title, desc, created_at, price, 0, ""));
                        }
                        if (adapter == null) {
                            adapter = new WalkStratMyAdapter();
                            adapter.addDatas(mData);
                            adapter.setDeleteClick(Fgt_MyStarted.this);
                            recyclerView.setAdapter(adapter);
                            adapter.setOnItemClick(Fgt_MyStarted.this);
                        } else {
                            adapter.addDatas(mData);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty page shows the placeholder only on page 1, so reaching the end
                        // of the list keeps the rows already shown.
                        if (page == 1) {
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
                showCView();
            }
        });
    }

    @Override
    public void initData() {
        // The loading state is shown only for the first load; refresh and load-more do not show
        // it.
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
    public void sendMsg(int flag, Object obj) {

    }

    @Override
    public void onDeleteClick(int pos) {
    }

    /**
     * Sends a DELETE with the cached token and the id field as order_id, and ignores the reply.
     */
    private void delete() {
        OkGo.<String>delete("http://travel.example/index.php/api/user/mate-order")
                .headers("token", ACache.get(context).getAsString("post_token"))
                .params("order_id", id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                    }
                });
    }

    @Override
    public void onRefresh() {
        // After one second the list is cleared, page goes back to 1 and the fetch starts;
        // refreshComplete runs without waiting for the reply.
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
            // page++ comes before the fetch, so the request asks for the next page.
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
        Intent intent = new Intent();
        // Moves back from the adapter position to the mData index: a tap at position 1 reads index
        // 0, and a record with id 42 is sent as the int extra "id" = 42. The parse cannot fail
        // because the id was built from optInt.
        intent.putExtra("id", Integer.parseInt(mData.get(pos - 1).getId()));
        startAct(intent, WalkOrderDetails.class);
    }
}
