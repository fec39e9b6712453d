/*
 * Lists the signed-in user's points exchange orders, one page at a time. initData shows the
 * loading view and calls requestData, which sends the current page number and the cached token.
 * The response arrives in onSuccess, which appends rows to mData. On the first response it also
 * creates the adapter; on later responses it only notifies it. Pull-to-refresh clears mData and
 * resets page to 1, while load-more increments page, so each page's rows follow the earlier ones.
 * Tapping a row opens a dialog chosen by that row's status.
 */
package com.melmenia.xmly.ui.act.my;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.ScoreExchangeAdapter;
import com.melmenia.xmly.bean.ScoreExchangeBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.dialog.MallItemDialog;
import com.melmenia.xmly.dialog.MallItemDialog2;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换记录
 */
public class ScoreExchangeActivity extends BaseAct implements ScoreExchangeAdapter.OnItemClickListener, ApiCallback, XRecyclerView.LoadingListener {
    /**
     * Rows from every loaded page, in request order; handed to the adapter when it is first
     * created and read back by position on item clicks.
     */
    private List<ScoreExchangeBean> mData = new ArrayList<>();
    private XRecyclerView mListView;
    private ScoreExchangeAdapter adapter;
    /**
     * id, express_company, express_num and status are reassigned for each parsed row, so after
     * onSuccess they hold the last row's values; click handling reads from mData instead.
     */
    private int id;
    private String express_company;
    private String express_num;
    private int status;
    /**
     * 1-based page number sent to the server; onRefresh resets it to 1 and each onLoadMore adds
     * one, so two load-mores after the first page request page 3.
     */
    private int page = 1;
    private TextView textView;


    @Override
    public int initLayoutId() {
        return R.layout.act_explanation_list;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.score_exchange_record);
        textView = getView(R.id.nothing_data);
        mListView = getView(R.id.list_view);
        mListView.setLayoutManager(new LinearLayoutManager(context));
        mListView.setLoadingMoreProgressStyle(17);
        mListView.setLoadingListener(this);
    }

    @Override
    public void initData() {
        showLoading();
        requestData();
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("page", page);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://api.example/index.php/api/user/integral-orders?", "0", this);
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {

    }

    /**
     * 点击查看物流
     */
    @Override
    public void onItemClickListener(int position) {
        // Status 2 opens MallItemDialog2 with no row data, status 1 opens MallItemDialog with that
        // row's express company and number, and any other status opens nothing.
        if (mData.get(position).getStatus() == 2) {
            new MallItemDialog2(context).show();
        }
        if (mData.get(position).getStatus() == 1) {
            new MallItemDialog(context,mData.get(position).getExpress_company(),mData.get(position).getExpress_num()).show();
        }
    }

    @Override
    public void onSuccess(Object resultData) {
        showCView();
        Debug.e("------onSuccess--------" + resultData);
        try {
            JSONArray data = new JSONObject(String.valueOf(resultData)).getJSONArray("data");
            // An empty first page replaces the list with the empty-data text and returns; an empty
            // later page only shows a no-more-data toast, after which the loop adds nothing.
            if (data.length() == 0 || data == null) {
                if (page == 1) {
                    mListView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    MyToast.show(context, getResources().getString(R.string.no_more_data));
                }
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                id = object.optInt("id");
                String title = object.optString("goods_title");
                String img = object.optString("goods_img");
                int fee = object.optInt("fee");
                status = object.optInt("status");
                int is_pinkage = object.optInt("is_pinkage");
                int express_fee = object.optInt("express_fee");
                express_company = object.optString("express_company");
                express_num = object.optString("express_num");
                String created_at = object.optString("created_at");
                mData.add(new ScoreExchangeBean(id, title, img, fee, status, is_pinkage, express_fee, express_company, created_at, express_num));
            }
            // The adapter is created on the first successful response, so the listener and list
            // binding happen once; later pages only need a notify.
            if (adapter == null) {
                adapter = new ScoreExchangeAdapter(mData, this);
                mListView.setAdapter(adapter);
                adapter.setListener(this);
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errors) {
        Debug.e("------onError--------" + errors);
        showCView();
        // Any failed request, including a refresh or load-more, hides the list and shows the
        // network error text in the same view used for empty data.
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.net_error);
        mListView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // After a one-second delay, clears the rows and restarts at page 1; requestData only sends
        // the request, so the new rows are appended later in onSuccess, after refreshComplete has
        // already run.
        new Handler().postDelayed(() -> {
            mData.clear();
            page = 1;
            requestData();
            adapter.notifyDataSetChanged();
            mListView.refreshComplete();
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Increments page before requesting so the response is the next page; loadMoreComplete is
        // called as soon as the request is sent, not when it returns.
        new Handler().postDelayed(() -> {
            page++;
            requestData();
            mListView.loadMoreComplete();
            adapter.notifyDataSetChanged();
        }, 1000);
    }
}
