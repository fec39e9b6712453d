/*
 * Shows a paged, pull-to-refresh list of hot topics loaded as JSON, with like toggling, a detail
 * screen and share result toasts. initView sets up the list view that initData and every callback
 * use, so it must run first. initData attaches the refresh and load-more listener and asks for the
 * first page. requestData fetches the current page, and onSuccess appends the parsed HotTopicBean
 * items to the shared data list that the adapter displays. A like click sends its own request and,
 * on success, updates that bean's liked flag and count in place.
 */
package com.melmenia.xmly.ui.act.find;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.HotTopicAdapter;
import com.melmenia.xmly.adapter.SpaceItemDecoration;
import com.melmenia.xmly.bean.HotTopicBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门动态
 *
 */

public class Act_HotTopic extends BaseAct implements HotTopicAdapter.OnClickListener, HotTopicAdapter.OnItemClickListener, ApiCallback, UMShareListener {

    /**
     * Placeholder text shown instead of the list when the first page comes back empty or a request
     * fails.
     */
    private TextView textView;

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public int initLayoutId() {
        return R.layout.act_hot_topic;
    }


    @Override
    public void initView() {
        setBackTitle(R.string.find_travel_hot);
        textView = getView(R.id.nothing_data);

        xRecyclerView = getView(R.id.hot_topic_listview);
        // A grid with a span count of 1 lays the items out as a single column.
        xRecyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        xRecyclerView.setLoadingMoreProgressStyle(17);
        xRecyclerView.setItemAnimator(new SlideInLeftAnimator());
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.dip_10);
        xRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
    }

    @Override
    public void initData() {
        // Both callbacks wait 1000 ms on a Handler before they change paging state and request
        // data.
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh empties the shared list and resets page to 1, so the response
                        // rebuilds the list from the first page. Notifying first stops the adapter
                        // from drawing rows that were removed.
                        data.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        page = 1;
                        requestData();
                        xRecyclerView.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page number is raised before the request, so when page 2 is showing,
                        // load more asks for page 3 and onSuccess appends its items.
                        page++;
                        requestData();
                        xRecyclerView.loadMoreComplete();
                    }
                }, 1000);
            }
        });
        // The loading view stays up until onSuccess calls showCView.
        showLoading();
        requestData();
    }

    /**
     * The adapter is given this same list, so items added here appear after a
     * notifyDataSetChanged.
     */
    List<HotTopicBean> data = new ArrayList<>();
    HotTopicAdapter adapter = null;
    XRecyclerView xRecyclerView;
    int page = 1;

    @Override
    public void requestData() {

        ApiHttp api = new ApiHttp(context);
        // The query carries the cached token and the current page. The callback is this activity,
        // so the response goes to onSuccess or onError.
        api.getToString("http://app.example/index.php/api/find/hot-topic?token=" + ACache.get(context).getAsString("token") + "&page" + "=" + page, "1", this);

    }

    @Override
    public void onSuccess(Object resultData) {
        showCView();
        try {
            JSONArray array = new JSONObject(resultData.toString()).optJSONArray("data");
            // A missing or empty array on page 1 hides the list, shows the placeholder and returns
            // before any adapter is set. On later pages it only shows a toast and falls through,
            // so the adapter is notified with unchanged data.
            if (array == null || array.length() == 0) {
                if (page == 1) {
                    xRecyclerView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    return;

                }
                MyToast.show(context,getResources().getString(R.string.no_more_data));

            }
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                boolean isZan = false;
                // isZan becomes true when the item's likes array has any entry. getJSONArray
                // throws if the key is absent, which ends the loop in the catch below.
                JSONArray likeArray = object.getJSONArray("likes");
                if(likeArray.length()!=0&&likeArray!=null){
                    isZan = true;
                }
                // created_at is cut to its first 16 characters. The share link is built from the
                // item id.
                data.add(new HotTopicBean(object.optInt("id"), object.optInt("user_id"), object.optString("head_img"), object.optString("nickname"), object.optString("created_at").substring(0, 16), object.optString("content"), object.optString("img"), "http://app.example/home/find/find_remen_share?id=" + object.optInt("id"), object.optString("comment_num"), object.optString("like_num"),isZan));
            }

        } catch (JSONException e) {
            // After a parse failure, the adapter code still runs, so the items added before the
            // failure are shown.
            e.printStackTrace();
        }
        // The adapter is built only once and wrapped so that items scale in with a 500 ms
        // overshoot on first appearance only. Later pages just notify it.
        if (adapter == null) {
            adapter = new HotTopicAdapter(context, data, this, this, this);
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
        Debug.e("---->" + errors);
        // A failed request replaces the list with the network error message.
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.net_error);
        xRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onClickLister(int id, final int position, final boolean flag) {
        ApiHttp apiHttp=new ApiHttp(context);
        apiHttp.getToString("http://app.example/index.php/api/find/hot-topic-like?id="+id+"&token="+ACache.get(context).getAsString("token"), "1", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                data.get(position).setDianZan(!flag);
                if(flag){//为真  取消点赞
                    data.get(position).setDianzan(""+(Integer.parseInt(data.get(position).getDianzan())-1));
                }else {
                    data.get(position).setDianzan(""+(Integer.parseInt(data.get(position).getDianzan())+1));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errors) {
                Debug.e("---->"+errors);
                MyToast.show(context,getResources().getString(R.string.service_net_exc));
            }
        });

    }

    @Override
    public void onItemClickListener(int position) {
        Intent intent = new Intent();
        // The click position is one higher than the list index, so position 1 opens data.get(0).
        intent.putExtra("id", "" + data.get(position - 1).getId());
        intent.putExtra("user_id", "" + data.get(position - 1).getUser_id());
        startAct(intent, Act_HotTopicDetail.class);
    }

    //友盟分享
    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        // The share callbacks show a toast that names the platform and the outcome of the share.
        Debug.e("plat", "platform" + platform);

        Toast.makeText(context, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        Toast.makeText(context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        if (t != null) {
            Debug.e("throw", "throw:" + t.getMessage());
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        Toast.makeText(context, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateUI() {

    }
}
