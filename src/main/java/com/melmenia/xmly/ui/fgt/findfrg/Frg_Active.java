/*
 * Shows a paged, pull-to-refresh list of activity articles and opens the detail screen for a
 * tapped item. initData registers the refresh and load-more handlers, shows the loading view and
 * requests page 1. requestData builds the URL from the shared page field and the cached token.
 * onSuccess appends the parsed items to data and switches between the list and the empty-state
 * text. Refresh and load-more each change page before calling requestData, so the order of those
 * steps decides which page is fetched.
 */
package com.melmenia.xmly.ui.fgt.findfrg;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.ActiveAdapter;
import com.melmenia.xmly.adapter.SpaceItemDecoration;
import com.melmenia.xmly.bean.ActiveBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.ui.act.find.Act_ActiveDetail;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frg_Active extends BaseAct implements ActiveAdapter.OnItemClickListener, ApiCallback{
    XRecyclerView xRecyclerView;
    /**
     * Collects items across pages. Only a refresh clears it.
     */
    List<ActiveBean> data = new ArrayList<>();
    ActiveAdapter adapter= null;
    /**
     * A 1-based page number that requestData reads when it builds the URL.
     */
    int page = 1;
    private TextView textView;
    @Override
    public int initLayoutId() {
        return R.layout.fgt_active;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.find_activity);
        textView=getView(R.id.nothing_data);
        xRecyclerView = getView(R.id.active_listview);
        /**
         * 使用RecyclerView
         */
        xRecyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        xRecyclerView.setLoadingMoreProgressStyle(17);
        //左侧滑入的动画效果
        xRecyclerView.setItemAnimator(new SlideInLeftAnimator());
        //间距
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.dip_10);
        // Item spacing is the dip_10 dimension converted to pixels.
        xRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
    }

    @Override
    public void initData() {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // After a 1000 ms delay, the list is cleared and notified before page is reset and
                // the request is sent, so page 1 replaces the old items rather than adding to
                // them. refreshComplete runs as soon as the request is sent, not when the response
                // arrives.
                new Handler().postDelayed(() -> {
                    data.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    requestData();
                    xRecyclerView.refreshComplete();
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(() -> {
                    // Increments before requesting, so after page 1 the next call fetches page 2.
                    page++;
                    requestData();
                    xRecyclerView.loadMoreComplete();
                }, 1000);
            }
        });
        // The loading view stays until onSuccess or onError calls showCView.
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
        // The token is read from ACache on every request, so a changed token is used by the next
        // page.
        String url = "http://api.example/index.php/api/find/activity-article?page=" + page + "&token="+ACache.get(context).getAsString("token");
        apiHttp.getToString(url, "1", this);
    }

    @Override
    public void onItemClickListener(int position) {

        Intent intent = new Intent();
        // Subtracts one, so click position 1 opens data[0]. The id is sent to the detail screen as
        // a string.
        intent.putExtra("id", "" + data.get(position-1).getId());
        startAct(intent, Act_ActiveDetail.class);
    }

    /**
     * 数据加载成功
     */
    @Override
    public void onSuccess(Object o) {
        showCView();
        Debug.e("--------------"+o);
        JSONArray array= null;
        try {
            array = new JSONObject(o.toString()).optJSONArray("data");
            // An empty first page hides the list and shows the nothing_data text. An empty later
            // page keeps the list visible, because the items already loaded are still there.
            if(array.length()==0){
                if(page==1){
                    xRecyclerView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                }else{
                    xRecyclerView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                }
            }


            for (int i=0;i<array.length();i++){
                JSONObject item = array.optJSONObject(i);
                data.add(new ActiveBean(item.optInt("id"),item.optString("img"),item.optString("title"),item.optString("desc")));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter is created on the first response, even an empty one. Later pages only notify
        // it about appended items.
        if (adapter == null) {
            adapter = new ActiveAdapter(context,data,this);
            xRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(String s) {
        // Any failure, on any page, replaces the list with the network-error text.
        Debug.e("-----"+s);
        showCView();
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.net_error);
        xRecyclerView.setVisibility(View.GONE);
    }
}
