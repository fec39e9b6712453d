/*
 * Shows a paged list of travel lines for the cached city and the scenic spot passed in the
 * launching intent, loaded from the line API. Every request is built from shared state (city_id,
 * scenic_id, cate_id, sort_type, page). Pull-to-refresh, load-more and the sort and filter popups
 * change that state and call requestData, whose onSuccess callback appends the results to datas.
 * Tapping a row opens the line detail screen with that row's fields as extras.
 */
package com.melmenia.xmly.ui.act.insc;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.utils.MyUtil;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.LinAdapter;
import com.melmenia.xmly.bean.LinBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.popwindow.FilterPopwin;
import com.melmenia.xmly.popwindow.SortPopwin;
import com.melmenia.xmly.ui.act.lin.Act_LineDetails;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RouteAct extends BaseAct implements LinAdapter.OnItem, SortPopwin.OnTypeClickListener, FilterPopwin.OnDateClickListener, PopupWindow.OnDismissListener, ApiCallback {


    /**
     * The adapter holds this same list instance, so clearing or appending here and then calling
     * notifyDataSetChanged is how the rows on screen change.
     */
    List<LinBean.DataBean> datas = new ArrayList<>();

    String city_id = "";
    /**
     * Pages are 1-based; cate_id stays 0 until a filter option is picked, and sort_type starts at
     * the first sort option.
     */
    int page = 1;
    int cate_id = 0;
    int sort_type = 1;


    XRecyclerView recyclerView;
    LinAdapter linAdapter;
    private TextView routeSort, routeFilter;
    private SortPopwin sortPopwin;
    private FilterPopwin filterPopwin;
    private View emptyLayout;
    private View header;
    private String scenic_id;

    @Override
    public int initLayoutId() {
        return R.layout.act_route;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.route);
        recyclerView = getView(R.id.lin_Recycler);
        getViewAndClick(R.id.relative_sort);
        getViewAndClick(R.id.relative_screen);
        routeSort = getView(R.id.lin_tvSort);
        routeFilter = getView(R.id.lin_tvScreent);
        emptyLayout = getView(R.id.layout1);
        header = getView(R.id.header);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        recyclerView.setLoadingMoreProgressStyle(17);    //设置上拉刷新Progress的样式

        // Both ids are read once here and used unchanged by every later request.
        city_id = ACache.get(context).getAsString("cityId");
        scenic_id = getIntent().getStringExtra("id");


        // The first page is requested here, before initData registers the refresh and load-more
        // listeners.
        showLoading();
        requestData();
    }

    @Override
    public void initData() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // After a one-second delay the list is reset to page 1 and emptied before
                // reloading, so fresh results are not appended after stale rows.
                new Handler().postDelayed(() -> {
                    recyclerView.refreshComplete();
                    page = 1;
                    datas.clear();
                    linAdapter.notifyDataSetChanged();
                    requestData();
                }, 1000);

            }

            @Override
            public void onLoadMore() {
                // Only the page number advances; onSuccess appends the new page after the rows
                // already shown.
                new Handler().postDelayed(() -> {
                    recyclerView.loadMoreComplete();
                    page++;
                    requestData();
                }, 1000);

            }
        });
    }

    @Override
    public void requestData() {
        // A new ApiHttp is built on every call, and each value is sent as a query parameter; this
        // activity receives the result through onSuccess or onError.
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("city_id", city_id);
        apiHttp.putUrl("scenic_id", scenic_id);
        apiHttp.putUrl("cate_id", cate_id);
        apiHttp.putUrl("sort_type", sort_type);
        apiHttp.putUrl("page", page);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://travel.example/index.php/api/line?", "0", this);
        Debug.e("------routeAct-----city_id->" + city_id + "--scenic_id--" + scenic_id + "\n--cate_id--" + cate_id + "--sort_type--" + sort_type + "--page--" + page);
    }


    @Override
    public void onSuccess(Object resultData) {
        LinBean bean = new Gson().fromJson(resultData.toString(), LinBean.class);
        // The toast appears only when a later page comes back empty; an empty first page is shown
        // through the empty layout below.
        if (page != 1 && MyUtil.isEmpty(bean.getData())) {
            MyToast.show(context, getString(R.string.no_more_data));
        }
        for (int i = 0; i < bean.getData().size(); i++) {
            datas.add(bean.getData().get(i));
        }
        // The adapter is created on the first successful response and bound to datas; later
        // responses only notify it.
        if (linAdapter == null) {
            linAdapter = new LinAdapter();
            linAdapter.setOnitem(this);
            linAdapter.setMyContext(context, datas);
            recyclerView.setAdapter(linAdapter);
        } else {
            linAdapter.notifyDataSetChanged();
        }
        // Visibility depends on this response alone, not on the rows already in datas.
        if (MyUtil.isEmpty(bean.getData())) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        showCView();
    }

    @Override
    public void onError(String errors) {

    }


    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.relative_sort:
                // A new popup is built on each click and anchored to the header; the label stays
                // highlighted until an option is chosen or the popup is dismissed.
                sortPopwin = new SortPopwin(context, header);
                sortPopwin.show();
                sortPopwin.setListener(this);
                sortPopwin.setOnDismissListener(this);
                routeSort.setSelected(true);
                break;
            case R.id.relative_screen:
                filterPopwin = new FilterPopwin(context, header);
                filterPopwin.show();
                filterPopwin.setListener(this);
                filterPopwin.setOnDismissListener(this);
                routeFilter.setSelected(true);
                break;
        }
    }

    @Override
    public void onTypeClickListener(int position) {
        routeSort.setSelected(false);
        Debug.e(position);
        // Popup positions are 0-based, so position 0 gives sort_type 1 and position 2 gives 3; the
        // list restarts from page 1 under the new order.
        sort_type = position + 1;
        page = 1;
        datas.clear();
        linAdapter.notifyDataSetChanged();
        requestData();
    }

    @Override
    public void onDateClickListener(int position) {
        routeFilter.setSelected(false);
        // Same mapping as sorting: position 2 gives cate_id 3, and the results restart from page
        // 1.
        cate_id = position + 1;
        page = 1;
        datas.clear();
        linAdapter.notifyDataSetChanged();
        requestData();
    }

    @Override
    public void onDismiss() {
        // Both labels are cleared because either popup may be the one that closed.
        routeSort.setSelected(false);
        routeFilter.setSelected(false);
    }

    @Override
    public void backItem(int position) {
        // The position indexes datas directly; the lowest copies value is sent as a String by
        // concatenating it with an empty string.
        Intent intent = new Intent();
        intent.putExtra("id", datas.get(position).getId());
        intent.putExtra("price", datas.get(position).getPrice());
        intent.putExtra("title", datas.get(position).getTitle());
        intent.putExtra("img", datas.get(position).getImg());
        intent.putExtra("desc", datas.get(position).getDesc());
        intent.putExtra("copies", "" + datas.get(position).getLowest_copies());
        startAct(intent, Act_LineDetails.class);
    }
}
