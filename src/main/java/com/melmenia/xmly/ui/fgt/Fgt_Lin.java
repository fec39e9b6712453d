/*
 * Lists travel routes in a paged single-column list, filtered by city, scenic spot, category and
 * sort order. The fields city_id, scenic_id, cate_id, sort_type and page make up the query that
 * requestData sends. The fragment is its own ApiCallback, so onSuccess appends each page to datas.
 * Each filter change clears datas, sets page to 1 and calls requestData; these come from the sort
 * popup, the filter popup, a city search result, a city-change event or a pull to refresh. Load
 * more only moves page forward, and tapping a route opens its details with that row's fields.
 */
package com.melmenia.xmly.ui.fgt;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyUtil;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.LinAdapter;
import com.melmenia.xmly.bean.LinBean;
import com.melmenia.xmly.common.BaseFgt;
import com.melmenia.xmly.popwindow.FilterPopwin;
import com.melmenia.xmly.popwindow.SortPopwin;
import com.melmenia.xmly.ui.act.lin.Act_LineDetails;
import com.melmenia.xmly.ui.act.lin.Act_Search;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Fgt_Lin extends BaseFgt implements LinAdapter.OnItem, SortPopwin.OnTypeClickListener, FilterPopwin.OnDateClickListener, PopupWindow.OnDismissListener, ApiCallback {
    private TextView routeSort, routeFilter, routeCity;
    private XRecyclerView recyclerView;
    private LinearLayout header;
    private LinAdapter linAdapter;
    private List<LinBean.DataBean> datas = new ArrayList<>();
    /**
     * Counts the automatic first-page retries made in onSuccess; starting at 1 with a limit below
     * 3, it allows two.
     */
    private int retryCount = 1;
    /**
     * An empty value stands for the cached city id, which requestData fills in before each
     * request.
     */
    String city_id="";
    int page = 1;
    int cate_id = 0;
    int scenic_id = 0;
    /**
     * The sort popup position plus one; 1 is both the starting value and the value set on refresh.
     */
    int sort_type = 1;
    private RelativeLayout emptyLayout;

    @Override
    public int initLayoutId() {
        return R.layout.fgt_lin;
    }

    @Override
    public void initView() {
        hideHeader();
        recyclerView = getView(R.id.lin_Recycler);
        emptyLayout=getView(R.id.layout1);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        recyclerView.setLoadingMoreProgressStyle(17);

        setOnClickListener(R.id.relative_sort);
        setOnClickListener(R.id.relative_screen);
        routeSort = getView(R.id.lin_tvSort);
        routeFilter = getView(R.id.lin_tvScreent);
        routeCity = getViewAndClick(R.id.lin_switch);
        header = getView(R.id.header);
        showLoading();
        // This runs before city_id is read from the cache below, but requestData fills an empty
        // city_id itself, so the first request still carries the cached city.
        requestData();
        routeCity.setText(ACache.get(context).getAsString("city"));
        city_id=ACache.get(context).getAsString("cityId");
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCityChangeEvent(String city){
        routeCity.setText(ACache.get(context).getAsString("city"));
        // Stops any refresh animation, then restarts from page 1 with the cached city while
        // keeping scenic spot, category and sort.
        recyclerView.refreshComplete();
        page = 1;
        city_id=ACache.get(context).getAsString("cityId");
        datas.clear();
        if (linAdapter != null) {
            linAdapter.notifyDataSetChanged();
        }
        requestData();
    }

    @Override
    public void initData() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                routeCity.setText(ACache.get(context).getAsString("city"));
                // Refresh drops every filter, including a scenic spot chosen through search. The
                // empty city_id makes requestData fall back to the cached city, whose name is put
                // back on the label above.
                city_id="";
                page = 1;
                cate_id = 0;
                sort_type = 1;
                scenic_id = 0;
                datas.clear();
                if (linAdapter != null) {
                    linAdapter.notifyDataSetChanged();
                }
                requestData();
            }

            @Override
            public void onLoadMore() {
                // Sends the same query for the next page; onSuccess appends the results.
                page++;
                requestData();
            }
        });
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        if (TextUtils.isEmpty(city_id)){
            city_id=ACache.get(context).getAsString("cityId");
        }
        apiHttp.putUrl("city_id", city_id);
        apiHttp.putUrl("scenic_id", scenic_id);
        apiHttp.putUrl("cate_id", cate_id);
        apiHttp.putUrl("sort_type", sort_type);
        apiHttp.putUrl("page", page);
        Debug.e("-----city_id->"+city_id+" -scenic_id->"+scenic_id+" -cate_id->"+cate_id+" -sort_type->"+sort_type+" -page->"+page);
        // The fragment is passed as the callback, so the reply arrives in onSuccess or onError.
        apiHttp.getToString("http://api.example/index.php/api/line?","0", this);
    }

    @Override
    public void onSuccess(Object resultData) {
        Gson gson = new Gson();
        LinBean bean = gson.fromJson(resultData.toString(), LinBean.class);
        // Each page is appended; earlier pages are removed only by the callers that reset page to
        // 1.
        for (int i = 0; i < bean.getData().size(); i++) {
            datas.add(bean.getData().get(i));
        }
        if (linAdapter == null) {
            linAdapter = new LinAdapter();
            linAdapter.setOnitem(this);
            linAdapter.setMyContext(context, datas);
            recyclerView.setAdapter(linAdapter);
        } else {
            linAdapter.notifyDataSetChanged();
        }
        // The visibility follows this reply alone, whatever page was asked for.
        if (MyUtil.isEmpty(bean.getData())){
            emptyLayout.setVisibility(View.VISIBLE);
        }else {
            emptyLayout.setVisibility(View.GONE);
        }
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        showCView();
        // retryCount never goes back to 1. Once two empty first pages have been retried, later refreshes
        // no longer retry.
        if (retryCount < 3) {
            // 首页为空时自动重试，最多2次
            if (page == 1 && MyUtil.isEmpty(bean.getData())) {
                // Repeats the same query; the empty reply added nothing to datas, so no duplicates
                // appear. Example: retryCount goes from 1 to 2 to 3, after which the check fails
                // and the empty page stays.
                retryCount++;
                requestData();
            }
        }
    }

    @Override
    public void onError(String errors) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        showCView();
        // Any failure shows the empty layout, whatever page was asked for.
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.relative_sort:
                // The popups anchor on the header. The tab stays highlighted while a popup is open
                // and is cleared in onDismiss or in the pick callback.
                SortPopwin sortPopwin = new SortPopwin(context, header);
                sortPopwin.show();
                sortPopwin.setListener(this);
                sortPopwin.setOnDismissListener(this);
                routeSort.setSelected(true);
                break;
            case R.id.relative_screen:
                FilterPopwin filterPopwin = new FilterPopwin(context, header);
                filterPopwin.show();
                filterPopwin.setListener(this);
                filterPopwin.setOnDismissListener(this);
                routeFilter.setSelected(true);
                break;
            case R.id.lin_switch:
                // The chosen city and scenic spot come back through onActivityResult.
                startActivityForResult(Act_Search.class, 100);
                break;
        }
    }

    @Override
    public void onTypeClickListener(int position) {
        routeSort.setSelected(false);
        Debug.e(position);
        // Popup positions start at zero, so the first option sends sort_type 1.
        sort_type = position + 1;
        datas.clear();
        if (linAdapter != null) {
            linAdapter.notifyDataSetChanged();
        }
        page = 1;
        requestData();
    }

    @Override
    public void onDateClickListener(int position) {
        routeFilter.setSelected(false);
        // The first filter option becomes cate_id 1; 0 is used only before any pick and after a
        // refresh.
        cate_id = position + 1;
        page = 1;
        datas.clear();
        if (linAdapter != null) {
            linAdapter.notifyDataSetChanged();
        }
        requestData();
    }

    @Override
    public void onDismiss() {
        routeSort.setSelected(false);
        routeFilter.setSelected(false);
    }

    @Override
    public void sendMsg(int flag, Object obj) {
    }

    @Override
    public void backItem(int position) {
        Intent intent = new Intent();
        intent.putExtra("id", datas.get(position).getId());
        intent.putExtra("price", datas.get(position).getPrice());
        intent.putExtra("title", datas.get(position).getTitle());
        intent.putExtra("img", datas.get(position).getImg());
        intent.putExtra("desc", datas.get(position).getDesc());
        // Total copies are sent as a string; the other fields keep the types their getters return.
        intent.putExtra("copies", datas.get(position).getTotal_copies() + "");
        startAct(intent, Act_LineDetails.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode and data are checked, not request code 100. A missing cId or sId
        // defaults to 0.
        if (resultCode == 0 && data != null) {
            String name = data.getStringExtra("name");
            int cId = data.getIntExtra("cId", 0);
            int sId = data.getIntExtra("sId", 0);
            routeCity.setText(name);
            // The search result replaces the city and scenic spot but keeps the category and sort.
            city_id = cId + "";
            scenic_id = sId;
            datas.clear();
            if (linAdapter != null) {
                linAdapter.notifyDataSetChanged();
            }
            page = 1;
            requestData();
            Debug.e("--------Result-->" + name + "----->" + cId + "------>" + sId);
        }
    }
    @Override
    public void onDestroy() {
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
