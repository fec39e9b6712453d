/*
 * Lists the user's coupons in a pull-to-refresh list that loads more pages on demand. addData
 * requests the current page with the stored token and appends each entry to datas, which the
 * CouponAdapter shows. When the first page arrives it sets page to 2, requests the second page at
 * once and creates the adapter, so the first load holds two pages. Later pages only notify the
 * adapter. onRefresh and onLoadMore wait one second before resetting or advancing page and calling
 * addData.
 */
package com.melmenia.xmly.ui.act.lin;

import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.CouponAdapter;
import com.melmenia.xmly.adapter.SpaceItemDecoration;
import com.melmenia.xmly.bean.CouponBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.ViewUtil;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Coupon extends BaseAct implements XRecyclerView.LoadingListener {

    private CouponAdapter adapter;
    private XRecyclerView recyclerView;
    private TextView tv_nothing;
    private List<CouponBean> datas = new ArrayList<>();
    /**
     * Page number of the next request; 1 marks a fresh load and controls the empty-state and
     * adapter-creation branches.
     */
    private int page = 1;

    @Override
    public int initLayoutId() {
        return R.layout.act_coupon;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.coupon_title1);
        tv_nothing = getView(R.id.nothing_data);
        recyclerView = getView(R.id.coupon_Recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        recyclerView.setLoadingMoreProgressStyle(17);
        recyclerView.setLoadingListener(this);
        recyclerView.addItemDecoration(new SpaceItemDecoration( ViewUtil.setDividerHeight(context, R.dimen.dip_5)));



    }

    @Override
    public void initData() {
        // The loading view stays up until addData gets a response, when either callback calls
        // showCView.
        showLoading();
        addData();
    }

    @Override
    public void requestData() {

    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {

    }

    public void addData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("page", page);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));

        apiHttp.getToString("http://app.example/index.php/api/user/coupons?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                showCView();
                try {
                    JSONObject object = new JSONObject(String.valueOf(resultData));
                    JSONArray data = object.getJSONArray("data");
                    // An empty page 1 shows the empty view and hides the list; an empty page 2 is
                    // silent; an empty later page shows a no-more-data toast.
                    if (data.length() == 0 || data == null) {
                        if (page == 1) {
                            tv_nothing.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else if(page != 2){
                            MyToast.show(context, getResources().getString(R.string.no_more_data));
                        }
                    }
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject entry = data.getJSONObject(i);
                        JSONObject coupon = entry.getJSONObject("coupon");

                        String id = entry.optString("id");
                        String title = coupon.optString("title");
                        String type = entry.optString("type");
                        String total_fee = entry.optString("total_fee");
                        String fee = entry.optString("fee");
                        String is_used = entry.optString("is_used");
                        String is_limit_time = entry.optString("is_limit_time");
                        String start_at = entry.optString("start_at");
                        String end_at = entry.optString("end_at");
                        String use_type = entry.optString("use_type");
                        // Each entry combines fields of the user-coupon record with the title of
                        // its nested coupon; a missing nested coupon throws and ends parsing for
                        // that page.
                        datas.add(new CouponBean(id, title, type, total_fee, fee, is_used, is_limit_time, start_at, end_at, use_type));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // After the first page, page becomes 2 and the second request is sent before the
                // adapter is created, so the adapter exists before that response arrives.
                if (page == 1) {
                    page = 2;
                    addData();
                    if(page<=2) {
                        adapter = new CouponAdapter(datas, context);
                        recyclerView.setAdapter(adapter);
                    }
                } else {
                    // Pages after the first only append to datas and refresh the existing adapter.
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onError(String errors) {
                // A failed request replaces the list with the empty view showing a network error
                // text.
                showCView();
                tv_nothing.setVisibility(View.VISIBLE);
                tv_nothing.setText(R.string.net_error);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRefresh() {
        // After one second, clears datas, restarts from page 1 and refreshes the adapter on the
        // emptied list. refreshComplete is called right after the request is sent, not when its
        // response arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                datas.clear();
                page=1;
                addData();
                adapter.notifyDataSetChanged();
                recyclerView.refreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Advances to the next page, so the response is appended to datas and shown
                // through notifyDataSetChanged in addData.
                page++;
                addData();
                adapter.notifyDataSetChanged();
                recyclerView.loadMoreComplete();
            }
        }, 1000);
    }
}
