/*
 * Lists the user's collected travel lines in a pull-to-refresh, load-more list and lets the user
 * open or remove each one. getData requests one page of collects of the kind named by the "states"
 * argument, and parseJson appends entries to the data list shared with the adapter. The first
 * reply never builds the list by itself: page moves to 2 and the second page is fetched, and that
 * reply creates the adapter. Taps open Act_LineDetails for live entries, and swipe-deletes call
 * one of two endpoints depending on the entry's flag, removing the row by its index on success.
 */
package com.melmenia.xmly.ui.act.my.fgt_collection;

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
import com.melmenia.xmly.adapter.Coll_RaidersAdapter;
import com.melmenia.xmly.adapter.SpaceItemDecoration;
import com.melmenia.xmly.bean.CollCommodityBean;
import com.melmenia.xmly.common.BaseFgt;
import com.melmenia.xmly.ui.act.lin.Act_LineDetails;
import com.melmenia.xmly.utils.ViewUtil;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.SwipeMenuLayout;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线路收藏Fragment
 */
public class Collection_Line extends BaseFgt implements Coll_RaidersAdapter.OnItem, XRecyclerView.LoadingListener {
    /**
     * Null until the first reply for page 2 or later is parsed, so refresh and load-more check it
     * before notifying.
     */
    private Coll_RaidersAdapter linAdapter;
    private XRecyclerView mListView;
    private TextView textView;
    /**
     * Next page to request; getData reads it at call time, and it is 1 only during the first
     * request.
     */
    private int page = 1;
    /**
     * Collection kind taken from the fragment arguments, sent as type in both the list request and
     * the delete request.
     */
    private String states;
    /**
     * All parsed entries from every loaded page, in server order; this list is given to the
     * adapter, and each change to it is followed by a notify call.
     */
    private List<CollCommodityBean> data = new ArrayList<>();

    @Override
    public int initLayoutId() {
        return R.layout.fgt_line;
    }

    @Override
    public void initView() {
        hideHeader();
        textView = getView(R.id.nothing_data);
        mListView = getView(R.id.lin_Recycler);
        mListView.setLayoutManager(new GridLayoutManager(context, 1));
        mListView.setLoadingMoreProgressStyle(17);
        mListView.setLoadingListener(this);
        mListView.addItemDecoration(new SpaceItemDecoration(ViewUtil.setDividerHeight(context)));
        // A press on the list closes the swipe menu that SwipeMenuLayout has cached as open;
        // returning false lets the list still handle the touch.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                    if (null != viewCache) {
                        viewCache.smoothClose();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {
        // Needs arguments with a "states" entry before the first request goes out.
        states = getArguments().getString("states");
        getData();
    }

    @Override
    public void requestData() {
    }

    @Override
    public void onViewClick(View v) {
    }

    @Override
    public void updateUI() {
    }

    @Override
    public void sendMsg(int flag, Object obj) {
    }

    void getData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("type", "" + states);
        apiHttp.putUrl("page", "" + page);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://travel.example/index.php/api/user/collects?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                parseJson(resultData.toString());
            }

            @Override
            public void onError(String errors) {
                Debug.e("--------onError------" + errors);
                showCView();
                // Example: a failed load-more of page 4 sets page back to 3, so the next load-more
                // requests page 4 again while the shown rows stay.
                if (page <= 2) {//前两页一起加载，失败时列表还未显示
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(R.string.net_error);
                    mListView.setVisibility(View.GONE);
                } else {//已显示的列表保留，下次重新请求这一页
                    page--;
                    MyToast.show(context, getResources().getString(R.string.net_error));
                }
            }
        });
    }

    /**
     * Appends each element of the reply's "data" array; a missing array adds nothing, and a JSON
     * error is only printed. The local data array shadows the field.
     */
    private void parseJson(String json) {
        try {
            JSONObject ob = new JSONObject(json);
            JSONArray data = ob.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject obj = data.optJSONObject(i);
                int id = obj.optInt("id");
                String created_at = obj.optString("created_at");
                JSONObject article = obj.optJSONObject("article");
                // With no "article" object, the entry is stored with placeholder fields and the
                // flag set to true.
                if (article == null) {
                    //失效商品
                    this.data.add(new CollCommodityBean(id, 0, states, "0", "0", "0", "0", created_at, true, 0));
                } else {
                    // Line entries are always stored with type 0; the article id becomes the cate
                    // id that backItem and changeCollect send.
                    this.data.add(new CollCommodityBean(id, article.optInt("id"), states, article.optString("img"), article.optString("price")
                            , article.optString("title"), article.optString("desc"), created_at, false, 0
                    ));
                }
            }
            // The empty-state view shows only when the first page comes back empty.
            if (this.data.size() == 0 && page == 1) {
                mListView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }
            //第一页加载完后紧接着请求下一页
            if (page == 1) {
                page++;
                getData();
            } else if (linAdapter == null) {
                linAdapter = new Coll_RaidersAdapter(context, this.data);
                linAdapter.setOnitem(this);
                ScaleInAnimationAdapter mAdapter = new ScaleInAnimationAdapter(linAdapter);
                mAdapter.setFirstOnly(true);
                mAdapter.setDuration(500);
                mAdapter.setInterpolator(new OvershootInterpolator(0.5f));
                mListView.setAdapter(mAdapter);
            } else {
                linAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void backItem(int position) {
        // Flagged placeholder entries have no line to open, so only a toast is shown.
        if (data.get(position).isArticle()) {
            MyToast.show(context, "该线路已被删除");
        } else {
            // Opens the line by its article id with request code 100, which onActivityResult
            // checks for, plus price and title extras.
            Intent intent = new Intent(context, Act_LineDetails.class);
            intent.putExtra("id", data.get(position).getCate_id());
            intent.putExtra("price", data.get(position).getPrice());
            intent.putExtra("title", data.get(position).getTitle());
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onItemDelete(int pos) {
        // Flagged entries are deleted through the collects DELETE endpoint; live ones go through
        // the line collect toggle.
        if (data.get(pos).isArticle()) {
            deleteCollect(pos);
        } else {
            changeCollect(pos);
        }
    }

    /**
     * Sends the collect id and states, with the "post_token" cache value as a header; the row at
     * the captured index is removed only when the reply's status is 1.
     */
    private void deleteCollect(final int pos) {
        final HttpParams params = new HttpParams();
        params.put("id", data.get(pos).getId());
        params.put("type", states);
        OkGo.delete("http://travel.example/index.php/api/user/collects").params(params).headers("token", ACache.get(context).getAsString("post_token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject json = new JSONObject(s);
                            if (json.optInt("status") == 1) {
                                params.clear();
                                data.remove(pos);
                                linAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Unlike the delete path, sends getCate_id(), the line's article id; a successful call removes
     * the row at the captured index without reading the body, and an error only logs.
     */
    private void changeCollect(final int pos) {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("id", data.get(pos).getCate_id());
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://travel.example/index.php/api/line/change-collect?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                data.remove(pos);
                linAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errors) {
                Debug.e("-----------" + errors);
            }
        });
    }

    @Override
    public void onRefresh() {
        // After one second, clears the list, resets to page 1 and requests it; refreshComplete is
        // called before the reply, and pages 1 and 2 then reload in order.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                data.clear();
                page = 1;
                getData();
                if (linAdapter != null) {
                    linAdapter.notifyDataSetChanged();
                }
                mListView.refreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // After one second, moves to the next page and requests it, closing the footer at once;
        // parseJson notifies when the rows arrive.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                getData();
                mListView.loadMoreComplete();
                if (linAdapter != null) {
                    linAdapter.notifyDataSetChanged();
                }
            }
        }, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 200 from the line detail screen, request code 100, reloads the
        // list.
        if (requestCode == 100 && resultCode == 200) {
            mListView.refresh();
        }
    }
}
