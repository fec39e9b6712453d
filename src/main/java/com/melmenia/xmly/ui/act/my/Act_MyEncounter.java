/*
 * Shows the user's own encounter posts in a paged list with pull-to-refresh, load-more and delete.
 * requestData fetches the page held in page with type "1". onSuccess appends the parsed posts to
 * data, creating the animated adapter on first use and notifying it afterwards. Refresh clears
 * data and resets to page 1, while load-more increments page; both wait one second before
 * requesting. Item taps and deletes arrive with positions one higher than the data index.
 */
package com.melmenia.xmly.ui.act.my;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.EncounterListAdapter_Tw;
import com.melmenia.xmly.adapter.SpaceItemDecoration;
import com.melmenia.xmly.bean.EncounterListBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.ui.act.find.Act_EncounterDetail;
import com.melmenia.xmly.utils.ViewUtil;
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

public class Act_MyEncounter extends BaseAct implements ApiCallback, EncounterListAdapter_Tw.OnItemClickListener, XRecyclerView.LoadingListener {

    private TextView textView;
    private XRecyclerView xRecyclerView;
    private List<EncounterListBean> data = new ArrayList<>();
    private EncounterListAdapter_Tw adapter = null;
    /**
     * One-based page number sent with each request; reset to 1 on refresh.
     */
    private int page = 1;

    @Override
    public int initLayoutId() {
        return R.layout.act_my_encounter;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.my_encounter);
        textView = getView(R.id.nothing_data);
        xRecyclerView = getView(R.id.encounter_list_listview);

        xRecyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        xRecyclerView.setLoadingMoreProgressStyle(17);
        xRecyclerView.setItemAnimator(new SlideInLeftAnimator());
        xRecyclerView.addItemDecoration(new SpaceItemDecoration(ViewUtil.setDividerHeight(context, R.dimen.dip_10)));
        xRecyclerView.setLoadingListener(this);
    }

    @Override
    public void initData() {
        showLoading();
        requestData();
    }

    @Override
    public void requestData() {
        ApiHttp apihttp = new ApiHttp(context);
        apihttp.putUrl("page", page + "");
        apihttp.putUrl("type", "1");
        apihttp.putUrl("token", ACache.get(context).getAsString("token"));
        apihttp.getToString("http://app-server.example/index.php/api/user/article?", "0", this);
    }

    @Override
    public void onSuccess(Object resultData) {
        showCView();
        Debug.e("-----" + resultData);

        try {
            JSONArray array = new JSONObject(resultData.toString()).optJSONArray("data");
            // An empty first page shows the empty-state text in place of the list. An empty later
            // page only shows a no-more-data toast.
            if (array == null || array.length() == 0) {
                if (page == 1) {
                    xRecyclerView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                } else {
                    MyToast.show(context, getResources().getString(R.string.no_more_data));
                }
            }
            // The null check in the loop condition lets a missing "data" array fall through to the
            // adapter step without appending anything.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // Each post keeps only the first 16 characters of created_at as its display time.
                data.add(new EncounterListBean(object.optInt("id"), object.optString("img"), object.optString("title"),
                        object.optString("desc"), object.optString("created_at").substring(0, 16), object.optString("is_audit")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is built once and wrapped in a scale-in animation set to run only on first
        // appearance. Later pages reuse it and just notify the change.
        if (adapter == null) {
            adapter = new EncounterListAdapter_Tw(context, data, this);
            ScaleInAnimationAdapter mAdapter = new ScaleInAnimationAdapter(adapter);
            mAdapter.setFirstOnly(true);
            mAdapter.setDuration(500);
            mAdapter.setInterpolator(new OvershootInterpolator(.5f));
            xRecyclerView.setAdapter(mAdapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(String errors) {
        // Any request failure replaces the list with the network-error text, whichever page was
        // being loaded.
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

    }

    @Override
    public void onItemClickListener(int position) {
        Intent intent = new Intent();
        // The position is one past the data index, so position 1 opens data[0]. id and is_audit
        // are sent as strings.
        intent.putExtra("id", data.get(position - 1).getId() + "");
        intent.putExtra("is_audit", data.get(position - 1).getIs_audit() + "");
        startAct(intent, Act_EncounterDetail.class);
    }

    @Override
    public void onItemDelete(int pos) {
        // Applies the same offset, so a delete at position 2 removes data[1].
        delete(pos - 1);
    }

    /**
     * Posts the deletion for data[pos]. The row is removed locally only after the server reports
     * success. pos is final so the callback removes the same index that was sent.
     */
    private void delete(final int pos) {
        ApiHttp apihttp = new ApiHttp(context);
        apihttp.put("id", data.get(pos).getId() + "");
        apihttp.put("type", "1");
        apihttp.put("page", "");
        apihttp.postToString("http://app-server.example/index.php/api/user/delete-article", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                MyToast.show(context, getString(R.string.successfullydeleted));
                data.remove(pos);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errors) {

            }
        });
    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing before requestData makes the reply rebuild the list from page 1 rather
                // than append to the old rows.
                data.clear();
                page = 1;
                requestData();
                adapter.notifyDataSetChanged();
                xRecyclerView.refreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Incremented before the request, so the reply appends the following page to data.
                page++;
                requestData();
                xRecyclerView.loadMoreComplete();
            }
        }, 1000);
    }

}
