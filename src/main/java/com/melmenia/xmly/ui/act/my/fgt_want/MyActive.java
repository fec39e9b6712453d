/*
 * Shows the activities the user marked as wanting to visit, in a paged pull-to-refresh list with
 * swipe actions. requestData sends page, type and token as query parameters, and the fragment
 * itself handles the reply in onSuccess and onError: page 1 replaces mRecycleData and later pages
 * append to it. Each row carries a flag, 0 for a live activity and 1 when the server returned no
 * activity object, which is shown as a deleted placeholder. Swiping to delete posts a change-want
 * request for flag 0 rows and sends a DELETE for flag 1 rows. Tapping a live row opens its detail
 * screen, and a result code of 200 from there reloads the list.
 */
package com.melmenia.xmly.ui.act.my.fgt_want;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.SpaceItemDecoration;
import com.melmenia.xmly.adapter.WantingAdapter;
import com.melmenia.xmly.bean.MyWantingBean;
import com.melmenia.xmly.common.BaseFgt;
import com.melmenia.xmly.ui.act.find.Act_ActiveDetail;
import com.melmenia.xmly.utils.ViewUtil;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.SwipeMenuLayout;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActive extends BaseFgt implements WantingAdapter.OnItem, XRecyclerView.LoadingListener, ApiCallback {

    private WantingAdapter adapter;
    /**
     * Page number sent with each request, starting at 1; onSuccess clears the existing rows
     * whenever it is 1.
     */
    private int page = 1;


    private List<MyWantingBean> mRecycleData = new ArrayList<>();
    private XRecyclerView mListView;

    private TextView textView;

    /**
     * Holds the id of the last entry parsed in onSuccess, overwritten on every row.
     */
    private String id;

    @Override
    public int initLayoutId() {
        return R.layout.activity_act__wanting;
    }

    @Override
    public void initView() {
        hideHeader();
        textView = getView(R.id.nothing_data);
        mListView = getView(R.id.lin_Recycler);
        mListView.setLayoutManager(new GridLayoutManager(context, 1));
        // 设置加载更多的样式
        mListView.setLoadingMoreProgressStyle(17);
        mListView.setLoadingListener(this);
        mListView.addItemDecoration(new SpaceItemDecoration(ViewUtil.setDividerHeight(context)));

        // A touch on the list closes whichever swipe menu SwipeMenuLayout reports as open.
        // Returning false lets the list still handle the same touch for scrolling and clicks.
        mListView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                if (viewCache != null) {
                    viewCache.smoothClose();
                }
            }
            return false;
        });

    }

    @Override
    public void initData() {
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
        apiHttp.putUrl("page", "" + page);
        apiHttp.putUrl("type", 1);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://api.example/index.php/api/user/want-to-go?", "0", this);
    }

    @Override
    public void onSuccess(Object resultData) {
        Debug.e("-----------" + resultData);
        showCView();
        try {
            JSONObject jsonObject = new JSONObject(resultData.toString());
            // optJSONArray returns null when data is missing or not an array, and the checks below
            // treat that the same as an empty page.
            JSONArray data = jsonObject.optJSONArray("data");
            if (data == null || data.length() == 0) {
                // An empty first page swaps the list for the placeholder. An empty later page only
                // shows a no-more-data toast. A page with rows shows the list again.
                if (page == 1) {
                    textView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    MyToast.show(context, getString(R.string.no_more_data));
                }
            } else {
                textView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }

            // A first-page reply replaces whatever the list holds, including rows left from before
            // a refresh; later pages append.
            if (page == 1) {
                mRecycleData.clear();
            }

            // The data != null test lets a missing array skip the loop entirely.
            for (int i = 0; data != null && i < data.length(); i++) {
                //获取对象
                JSONObject want =  data.optJSONObject(i);
                id = want.optString("id");
                JSONObject activity = want.optJSONObject("activity");

                // A live entry takes its activity's id and flag 0. An entry whose activity is gone
                // becomes a flag 1 row keyed by the entry's own id, with an empty description,
                // image and address.
                if (activity != null){
                    mRecycleData.add(new MyWantingBean(activity.optInt("id"), activity.optString("title"),
                            activity.optString("desc"), activity.optString("img"), activity.optString("address"),0));
                }else{
                    mRecycleData.add(new MyWantingBean(want.optInt("id"), "该活动已被删除","","","",1));
                }
            }

            // The adapter is created on the first reply and wrapped for the scale-in animation;
            // the first-only setting animates each row only the first time it appears.
            if (adapter == null) {
                adapter = new WantingAdapter(context, mRecycleData);
                // Rows are animated through this wrapper. Later updates notify adapter
                // directly.
                final ScaleInAnimationAdapter mAdapter = new ScaleInAnimationAdapter(adapter);
                mAdapter.setFirstOnly(true);
                mAdapter.setDuration(500);
                mAdapter.setInterpolator(new OvershootInterpolator(.5f));
                adapter.setOnitem(this);
                mListView.setAdapter(mAdapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any request failure swaps the list for the placeholder with the network error text, even
     * when earlier pages were already shown.
     */
    @Override
    public void onError(String errors) {
        showCView();
        Debug.e("--------onError------" + errors);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.net_error);
        mListView.setVisibility(View.GONE);
    }

    @Override
    public void backItem(int position) {
        // Flag 1 rows have no activity behind them, so they only get a toast.
        if (mRecycleData.get(position).getFlag() == 1){
            MyToast.show(context,"该活动已被删除");
        }else {
            Intent intent = new Intent(context, Act_ActiveDetail.class);
            intent.putExtra("id", "" + mRecycleData.get(position).getId());
            intent.putExtra("type", 2);
            // Request code 100 is the one onActivityResult checks for.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 returning result code 200 reloads the list; other results leave it
        // untouched.
        if (requestCode == 100 && resultCode == 200) {
            mListView.refresh();
        }
    }

    @Override
    public void onItemDelete(int pos) {
        // Flag 0 rows send their activity id to the change-want endpoint and flag 1 rows send
        // their entry id in a DELETE. Both remove the row only from their success callbacks, and
        // any other flag value does nothing.
        if (mRecycleData.get(pos).getFlag() == 0){
            changeWant(pos);
        }else if(mRecycleData.get(pos).getFlag() == 1){
            deleteWant(pos);
        }
        Debug.e("-----------" + mRecycleData.get(pos).getFlag());
    }

    //删除我想去
    private void deleteWant(int pos) {
        OkGo.delete("http://api.example/index.php/api/user/want-to-go/")
                .headers("token", ACache.get(context).getAsString("post_token"))
                .params("id", mRecycleData.get(pos).getId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(s));
                            // Status is compared as a string, so a numeric 1 in the reply also
                            // matches because optString converts numbers to text.
                            if (jsonObject.optString("status").equals("1")){
                                mRecycleData.remove(pos);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void changeWant(int pos) {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.put("id", "" + mRecycleData.get(pos).getId());
        apiHttp.postToString("http://api.example/index.php/api/find/activity-change-want?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                Debug.e("-----" + resultData);
                // The row is removed on any successful reply, without reading the reply body.
                mRecycleData.remove(pos);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errors) {
                Debug.e("-----------" + errors);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Uses the same one-second delay as load more. The adapter is notified right after the
        // clear, before the new first page arrives, and refreshComplete runs without waiting for
        // the reply.
        new Handler().postDelayed(() -> {
            mRecycleData.clear();
            page = 1;
            requestData();
            adapter.notifyDataSetChanged();
            mListView.refreshComplete();
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(() -> {
            // The next page is appended by onSuccess, and an empty page only shows the
            // no-more-data toast.
            page++;
            requestData();
            mListView.loadMoreComplete();
            adapter.notifyDataSetChanged();
        }, 1000);
    }

    @Override
    public void sendMsg(int flag, Object obj) {

    }
}
