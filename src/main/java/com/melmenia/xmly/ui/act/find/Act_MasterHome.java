/*
 * Shows one user's profile header and a paged list of that user's posts. The id from the launching
 * intent and the cached token go into a request for one page of JSON. A successful reply refreshes
 * the header views and adds each post to two lists: data holds the text fields and mList holds the
 * image URLs. Pull-to-refresh clears both lists and starts again at page 1, and load-more moves to
 * the next page. Tapping like toggles it through a second request and updates both counts, and
 * tapping a post opens a detail screen with that post's fields.
 */
package com.melmenia.xmly.ui.act.find;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.view.CircleImageView;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.MasterHomeAdapter;
import com.melmenia.xmly.bean.MasterHomeBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.gridlayout.model.GridModel;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own ApiCallback, so its onSuccess and onError handle only page requests; the
 * like request in onClickLister has its own anonymous callback.
 */
public class Act_MasterHome extends BaseAct implements MasterHomeAdapter.OnClickListener, MasterHomeAdapter.OnItemClickListener, ApiCallback {
    XRecyclerView xRecyclerView;
    private String id;
    private TextView textView, nick, editNum, zanNum;
    private CircleImageView header;
    /**
     * data and mList are parallel: jsonData adds one entry to each per post, and the click
     * handlers use the same index on both lists.
     */
    List<MasterHomeBean> data = new ArrayList<MasterHomeBean>();
    MasterHomeAdapter adapter = null;
    /**
     * page is 1-based and is sent in the query; jsonData also reads it to tell an empty first page
     * from running out of pages.
     */
    int page = 1;
    private List<GridModel> mList = new ArrayList<GridModel>();
    /**
     * Holds the header's like total so a toggle can change the shown count without fetching the
     * profile again.
     */
    private int likesNum;
    private String img;

    @Override
    public int initLayoutId() {
        return R.layout.act_master_detail;
    }


    @Override
    public void initView() {
        hideHeader();
        // The id becomes a path segment of the request URL, so the launching intent must supply
        // it.
        id = getIntent().getStringExtra("id");
        textView = getView(R.id.nothing_data);
        xRecyclerView = getView(R.id.master_home_listview);
        // A grid with a span count of 1 lays items out as a single column.
        xRecyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        xRecyclerView.setLoadingMoreProgressStyle(17);

        // The header is inflated with no parent and added to the list, so it scrolls with the
        // posts; its child views are found through this view, not the activity.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_master_home_header, null);
        xRecyclerView.addHeaderView(view);
        xRecyclerView.setItemAnimator(new SlideInLeftAnimator());

        getViewAndClick(view, R.id.master_home_back);
        nick = getView(view, R.id.master_home_nick);
        editNum = getView(view, R.id.master_home_edit_num);
        zanNum = getView(view, R.id.master_home_zan_num);
        header = getView(view, R.id.master_home_header);

    }

    @Override
    public void initData() {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // This runs after a 1000 ms delay on a Handler. Both lists are cleared and the
                // adapter is told before the new request, so stale rows are not shown.
                // refreshComplete is called right after the request is issued, not from its
                // callback.
                new Handler().postDelayed(() -> {
                    data.clear();
                    mList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    page = 1;
                    requestData();
                    xRecyclerView.refreshComplete();
                }, 1000);            //refresh data here
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(() -> {
                    // page is raised before the request so the next page is fetched; an empty
                    // reply then only shows the no-more-data toast.
                    page++;
                    requestData();
                    xRecyclerView.loadMoreComplete();
                }, 1000);
            }
        });
        // The loading view shown here is replaced by showCView in onSuccess or onError.
        showLoading();
        requestData();
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.getToString("http://api.travel.example/index.php/api/find/staff-pick/" + id + "?token=" + ACache.get(context).getAsString("token") + "&page=" + page, "1", this);
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.master_home_back:
                finish();
                break;
        }
    }

    @Override
    public void onSuccess(Object resultData) {
        // The adapter is created on the first success and wrapped for a scale-in animation: first
        // appearance only, 500 ms, overshoot tension 0.5. Later pages reuse it and only notify it.
        showCView();
        jsonData(resultData.toString());
        if (adapter == null) {
            adapter = new MasterHomeAdapter(context, data, this, this);
            ScaleInAnimationAdapter mAdapter = new ScaleInAnimationAdapter(adapter);
            mAdapter.setFirstOnly(true);
            mAdapter.setDuration(500);
            mAdapter.setInterpolator(new OvershootInterpolator(.5f));
            // The same mList reference is passed on every call, so the adapter sees the posts that
            // jsonData appended.
            adapter.setList(mList);
            xRecyclerView.setAdapter(mAdapter);
        } else {
            adapter.setList(mList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(String errors) {
        showCView();
        // On failure the empty-state text shows the network error message and the list is hidden.
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.net_error);
        xRecyclerView.setVisibility(View.GONE);
    }

    private void jsonData(String json) {
        try {
            // The code expects data.user for the header and data.list for the posts. The header is
            // rewritten on every page, and the relative avatar path is prefixed with the API host.
            JSONObject home = new JSONObject(json).optJSONObject("data");
            JSONObject user = home.optJSONObject("user");
            Glide.with(context).load("http://api.travel.example" + user.optString("img")).error(R.drawable.icon_img_load_style1).into(header);
            // The raw path is kept without the host because it is passed to the detail screen as
            // "header".
            img = user.optString("img");
            nick.setText(user.optString("nick_name"));
            editNum.setText("(" + user.optString("travel_circle_num") + ")");
            likesNum = user.optInt("travel_circle_like_num");
            zanNum.setText("(" + likesNum + ")");
            JSONArray array = home.optJSONArray("list");
            // A missing or empty list on page 1 replaces the list with the empty-state text; on a
            // later page it shows a toast instead. Both cases return before anything is appended.
            if (array == null || array.length() == 0) {
                if (page == 1) {
                    xRecyclerView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    MyToast.show(context, getResources().getString(R.string.no_more_data));
                    return;
                }

            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject post = array.optJSONObject(i);
                // Each resource path becomes a full image URL. A post with no resources still gets
                // an empty GridModel, so mList keeps one entry per post.
                JSONArray resources = post.optJSONArray("resources");
                GridModel gridModel = new GridModel();
                for (int j = 0; resources != null && j < resources.length(); j++) {
                    JSONObject resource = resources.optJSONObject(j);
                    gridModel.urlList.add("http://api.travel.example" + resource.optString("path"));
                }
                mList.add(gridModel);
                boolean isLike;
                // isLike is true when the likes array has any element. getJSONArray throws
                // JSONException if the key is absent, and the catch below then ends this page's
                // loop.
                JSONArray likes = post.getJSONArray("likes");
                if (likes.length() == 0 || likes == null) {
                    isLike = false;
                } else {
                    isLike = true;
                }
                // created_at is split at its space into a date part and a time part. The time is
                // cut to five characters, so 13:45:10 becomes 13:45. The user id is the profile's
                // id, not a per-post field.
                data.add(new MasterHomeBean(post.optInt("id"), user.optInt("id"), post.optString("created_at").split(" ")[0], post.optString("created_at").split(" ")[1].substring(0, 5), post.optString("content"), post.optString("comment_num"), post.optString("like_num"), isLike));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickLister(int position, int id, final boolean flag) {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.getToString("http://api.travel.example/index.php/api/find/travel-circle-like?id=" + id + "&token=" + ACache.get(context).getAsString("token"), "1", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                data.get(position).setDianZan(!flag);
                if (flag) {
                    data.get(position).setDianZan("" + (Integer.parseInt(data.get(position).getDianZan()) - 1));
                    zanNum.setText("(" + (likesNum - 1) + ")");
                    likesNum = likesNum - 1;
                } else {
                    data.get(position).setDianZan("" + (Integer.parseInt(data.get(position).getDianZan()) + 1));
                    zanNum.setText("(" + (likesNum + 1) + ")");
                    likesNum = likesNum + 1;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errors) {
                // A failure only logs and shows a toast, so the local state is left unchanged.
                Debug.e("---->" + errors);
                MyToast.show(context, getResources().getString(R.string.service_net_exc));
            }
        });
    }

    @Override
    public void onItemClickListener(int position) {
        // position includes the two header rows of the list
        Intent intent = new Intent();
        // With the offset of 2, list position 2 maps to index 0 in both data and mList.
        intent.putExtra("id", data.get(position - 2).getId() + "");
        intent.putExtra("user_id", data.get(position - 2).getUser_id() + "");
        intent.putExtra("header", img);
        intent.putExtra("name", nick.getText().toString());
        intent.putExtra("time", data.get(position - 2).getDate());
        intent.putExtra("content", data.get(position - 2).getContent());
        intent.putExtra("commentNum", data.get(position - 2).getComment());
        intent.putExtra("likes", data.get(position - 2).getDianZan());
        intent.putExtra("isLike", data.get(position - 2).isDianZan());
        // The post's image URLs are copied into an ArrayList and sent as the string list extra
        // "img".
        ArrayList<String> imgUrl = new ArrayList<String>();
        imgUrl.addAll(mList.get(position - 2).urlList);
        intent.putStringArrayListExtra("img", imgUrl);
        startAct(intent, Act_TravelCircleDetails.class);
    }
}
