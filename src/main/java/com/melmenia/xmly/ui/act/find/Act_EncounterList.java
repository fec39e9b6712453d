/*
 * Paged list of encounter articles for one category, with a button that starts a new post and item
 * taps that open an article's detail. The activity is its own ApiCallback: requestData fetches the
 * page held in page, and onSuccess appends the returned rows to data, creating the adapter on the
 * first response. Pull-to-refresh clears data and restarts at page 1, while load-more advances
 * page; both act after a one-second delay.
 */
package com.melmenia.xmly.ui.act.find;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.EncounterListAdapter;
import com.melmenia.xmly.adapter.SpaceItemDecoration;
import com.melmenia.xmly.bean.EncounterListBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_EncounterList extends BaseAct implements EncounterListAdapter.OnItemClickListener, ApiCallback {

    XRecyclerView xRecyclerView;
    List<EncounterListBean> data = new ArrayList<EncounterListBean>();
    EncounterListAdapter adapter = null;
    private String title;
    private String cateId;
    private TextView textView;
    /**
     * One-based page number sent with each request; it also decides whether an empty response
     * means an empty list or just the end of the data.
     */
    int page = 1;

    @Override
    public int initLayoutId() {
        return R.layout.act_encounter_list;
    }

    @Override
    public void initView() {
        title = getIntent().getStringExtra("index");
        cateId = getIntent().getStringExtra("cateId");

        textView = getView(R.id.nothing_data);
        getViewAndClick(R.id.encounter_add_comment);
        xRecyclerView = getView(R.id.encounter_list_listview);

        xRecyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        xRecyclerView.setLoadingMoreProgressStyle(17);

        xRecyclerView.setItemAnimator(new SlideInLeftAnimator());
        final int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.dip_10);
        xRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
    }

    @Override
    public void initData() {

        setBackTitle(title);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The list is cleared and notified before the reload, so rows from the new first
                // page are not appended after stale ones.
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
                    page++;
                    requestData();
                    xRecyclerView.loadMoreComplete();
                }, 1000);
            }

        });
        showLoading();
        requestData();
    }

    @Override
    public void requestData() {

        ApiHttp apiHttp = new ApiHttp(context);
        // The token, page and cateId all go in the query string; the response comes back to
        // onSuccess or onError on this activity.
        apiHttp.getToString("http://api.example/index.php/api/find/meet-article?" + "token=" + ACache.get(context).getAsString("token") + "&page=" + page + "&cate_id=" + cateId, "1", this);
    }

    @Override
    public void onSuccess(Object resultData) {

        showCView();
        try {
            JSONArray array = new JSONObject(resultData.toString()).optJSONArray("data");
            // An empty first page swaps the list for the no-data view; an empty later page only
            // shows a toast saying there is no more data.
            if (array == null || array.length() == 0) {

                if (page == 1) {

                    xRecyclerView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                } else {
                    MyToast.show(context, getResources().getString(R.string.no_more_data));
                }

            }


            for (int i = 0; array != null && i < array.length(); i++) {

                JSONObject jsonObject = array.optJSONObject(i);
                // created_at is cut to its first 16 characters, which for a "yyyy-MM-dd HH:mm:ss"
                // value keeps the date, hour and minute; the string must be at least that long.
                data.add(new EncounterListBean(jsonObject.optInt("id"), jsonObject.optString("img"), jsonObject.optString("title"),
                        jsonObject.optString("desc"), jsonObject.optString("created_at").substring(0, 16), ""));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter is built once and wrapped so that only first-time items scale in; later
        // pages and refreshes just notify it.
        if (adapter == null) {
            adapter = new EncounterListAdapter(context, data, this);
            //显示列表
            ScaleInAnimationAdapter mAdapter = new ScaleInAnimationAdapter(adapter);
            mAdapter.setFirstOnly(true);
            mAdapter.setDuration(500);
            mAdapter.setInterpolator(new OvershootInterpolator(.5f));
            xRecyclerView.setAdapter(mAdapter);
        } else {

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Any request error replaces the list with the text view showing the network-error message.
     */
    @Override
    public void onError(String errors) {
        showCView();
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.net_error);
        xRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {

        switch (v.getId()) {

            case R.id.encounter_add_comment:

                Intent intent = new Intent();
                intent.putExtra("cateId", cateId);
                intent.putExtra("type", "find");
                startAct(intent, Act_EncounterEdit.class);

                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClickListener(int position) {

        Intent intent = new Intent();
        // The click position is shifted down by one, so position 1 maps to data index 0; the id is
        // sent as a string.
        intent.putExtra("id", data.get(position - 1).getId() + "");
        startAct(intent, Act_EncounterDetail.class);

    }
}
