/*
 * Loads the walk list page by page and keeps two lists in step: mData holds what each row shows
 * and ids holds the entry id used when a row is tapped, both read by the same index. initData
 * shows the loading view and makes the first request. onRefresh sets page to 1 and onLoadMore
 * raises it before calling requestData. The response clears both lists only when page is 1, so
 * later pages append. An empty page or an error steps page back, so the next load-more asks for
 * the same page again.
 */
package com.melmenia.xmly.ui.fgt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.SpaceItemDecoration;
import com.melmenia.xmly.adapter.WalkAdapter;
import com.melmenia.xmly.bean.WalkBean;
import com.melmenia.xmly.common.BaseFgt;
import com.melmenia.xmly.ui.act.walk.PublishWalk;
import com.melmenia.xmly.ui.act.walk.WalkOrderDetails;
import com.melmenia.xmly.utils.ViewUtil;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结伴行列表. MainActivity's walk tab (argument isSpot false) lists every walk; in SpotWalkAct
 * (isSpot true) only the walks of the spot given by the argument scenic_id. Pages through
 * api/mate; a row opens WalkOrderDetails, the publish button PublishWalk.
 */
public class Fgt_Walk extends BaseFgt implements XRecyclerView.LoadingListener {
    private XRecyclerView recyclerView;
    private TextView textView;
    private WalkAdapter adapter;
    /**
     * Filled in place and never reassigned. It is cleared only when a page-1 response arrives, so
     * the old rows stay on screen while a refresh is in flight.
     */
    private List<WalkBean> mData = new ArrayList<>();
    /**
     * The mate id of each row, at the same index as mData (WalkBean holds no id).
     */
    private List<Integer> ids = new ArrayList<>();
    /**
     * The 1-based page number sent as the page parameter. For example, if page 2 is loaded and
     * load-more returns nothing for page 3, page goes back to 2.
     */
    private int page = 1;
    /**
     * Set only from the fragment arguments; without arguments it stays false and the full list is
     * requested.
     */
    private boolean isSpot;
    private String scenicId;

    @Override
    public int initLayoutId() {
        return R.layout.fgt_walk;
    }

    @Override
    public void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isSpot = bundle.getBoolean("isSpot", false);
            scenicId = bundle.getString("scenic_id");
        }
        if (isSpot) {
            // SpotWalkAct has its own title bar
            hideHeader();
        } else {
            TextView title = getView(R.id.base_title);
            title.setText(R.string.min_walk);
        }
        textView = getView(R.id.nothing_data);
        getViewAndClick(R.id.walk_publish);
        recyclerView = getView(R.id.walk_list);
        // A grid with one span lays the rows out as a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        recyclerView.setLoadingMoreProgressStyle(17);
        recyclerView.setLoadingListener(this);
        recyclerView.addItemDecoration(new SpaceItemDecoration(ViewUtil.setDividerHeight(context, R.dimen.dip_10)));
        // WalkAdapter has no click callback: each data row gets its listener when it is attached
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // The refresh header and the load-more footer give -1 here, so they get no click
                // listener.
                if (indexOf(view) >= 0) {
                    // The index is looked up again at click time because a recycled view can be
                    // bound to a different position after it was attached.
                    view.setOnClickListener(v -> onItemClick(indexOf(v)));
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * The mData index of a row view, or -1 for the refresh header, the footer or a stale view.
     * The adapter position counts the refresh header first, so the index is position - 1.
     */
    private int indexOf(View view) {
        // For a view that is being removed, getChildAdapterPosition gives NO_POSITION (-1), so the
        // index becomes -2 and the range check rejects it. Position 1 gives index 0, the first
        // row.
        int index = recyclerView.getChildAdapterPosition(view) - 1;
        return index >= 0 && index < ids.size() ? index : -1;
    }

    @Override
    public void initData() {
        // Only the first load shows the full loading view; refresh and load-more rely on the
        // list's own header and footer indicators.
        showLoading();
        requestData();
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("page", page);
        if (isSpot && !TextUtils.isEmpty(scenicId)) {
            apiHttp.putUrl("scenic_id", scenicId);
        }
        // The token is read from the cache on every request, so a token saved after this fragment
        // was created is still used.
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://travel.example/index.php/api/mate?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                showCView();
                // Both callbacks end the refresh and load-more indicators, so the user can pull
                // again whichever gesture started the request.
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                try {
                    JSONObject object = new JSONObject(String.valueOf(resultData));
                    // a paginator: the rows are in data.data
                    JSONObject data = object.optJSONObject("data");
                    JSONArray array = data == null ? null : data.optJSONArray("data");
                    // A page-1 response clears the lists even when it has no rows, so a refresh
                    // that returns nothing ends with the empty view showing.
                    if (page == 1) {
                        mData.clear();
                        ids.clear();
                    }
                    // A missing data object or a missing inner array counts the same as an empty
                    // page.
                    if (array == null || array.length() == 0) {
                        if (page > 1) {
                            page--;
                            MyToast.show(context, getString(R.string.no_more_data));
                        }
                    } else {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject ob = array.getJSONObject(i);
                            JSONObject user = ob.optJSONObject("user");
                            String headImg = user == null ? "" : user.optString("img");
                            // Ids and beans are appended together, so index i refers to the same
                            // entry in both lists. An entry without an id gets 0 from optInt.
                            ids.add(ob.optInt("id"));
                            // The created_at text is cut at the first space, which keeps only the
                            // part before it; a value with no space is kept whole.
                            mData.add(new WalkBean(ob.optString("img"), headImg, ob.optString("title"),
                                    ob.optString("desc"), ob.optString("created_at").split(" ")[0],
                                    ob.optString("price")));
                        }
                    }
                } catch (JSONException e) {
                    // If an element is not an object, the rows parsed before it stay in the lists.
                    // If the body is not JSON at all, nothing is cleared. In both cases the code
                    // below still updates the view.
                    e.printStackTrace();
                }
                // The empty view depends on all rows loaded so far, not just this page.
                textView.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
                // The adapter is created on the first successful response; later responses only
                // notify it.
                if (adapter == null) {
                    adapter = new WalkAdapter();
                    adapter.addDatas(mData);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String errors) {
                Debug.e("-----结伴列表失败------" + errors);
                showCView();
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                // This undoes the page increment from onLoadMore so the failed page is asked for
                // again.
                if (page > 1) {
                    page--;
                }
                // Rows that are already shown stay on screen after an error; the empty view
                // appears only if nothing was ever loaded.
                if (mData.isEmpty()) {
                    textView.setVisibility(View.VISIBLE);
                }
                MyToast.show(context, getString(R.string.service_net_exc));
            }
        });
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.walk_publish:
                startAct(PublishWalk.class);
                break;
        }
    }

    private void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        Intent intent = new Intent();
        // Unboxing to int makes putExtra store an int extra under "id".
        intent.putExtra("id", (int) ids.get(index));
        startAct(intent, WalkOrderDetails.class);
    }

    @Override
    public void onRefresh() {
        page = 1;
        requestData();
    }

    @Override
    public void onLoadMore() {
        page++;
        requestData();
    }

    @Override
    public void sendMsg(int flag, Object obj) {

    }
}
