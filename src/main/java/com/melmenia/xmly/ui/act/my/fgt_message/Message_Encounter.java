/*
 * Shows a paged, pull-to-refresh list of comment messages, fetched from the user comments endpoint
 * with type 3. initView prepares the XRecyclerView and the empty-state TextView. initData
 * registers the refresh and load-more listeners and sends the first request, answered through
 * onSuccess or onError. The page and data fields tie these together: refresh sets page to 1 and
 * clears data, load-more adds one to page, and onSuccess appends parsed items. The adapter is
 * created on the first successful response only, then just notified.
 */
package com.melmenia.xmly.ui.act.my.fgt_message;

import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.CommentMessageAdapter_Tw;
import com.melmenia.xmly.adapter.SpaceItemDecoration;
import com.melmenia.xmly.bean.CommentMessageBean_Tw;
import com.melmenia.xmly.common.BaseFgt;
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

public class Message_Encounter extends BaseFgt implements CommentMessageAdapter_Tw.OnItemClickListener,ApiCallback{


    XRecyclerView myRecyclerView;
    CommentMessageAdapter_Tw adapter=null;
    /**
     * This list is given to the adapter in onSuccess and supplies its rows; refresh empties it and
     * each success appends to it.
     */
    List<CommentMessageBean_Tw> data =new ArrayList<>();
    /**
     * 1-based page sent with each request; a failed later page is undone by onError.
     */
    int page=1;

    /**
     * Holds, per parsed item, whether an article object was present; it goes into that item's bean
     * and is logged right after.
     */
    private boolean flag=false;

    @Override
    public int initLayoutId() {
        return R.layout.fgt_commentmessage;
    }

    private TextView textView;
    @Override
    public void initView() {
        hideHeader();
        textView = getView(R.id.nothing_data);
        myRecyclerView = getView(R.id.travel_listview);
        // A single span gives a one-column list.
        myRecyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        myRecyclerView.setLoadingMoreProgressStyle(17);

        myRecyclerView.setItemAnimator(new SlideInLeftAnimator());
        myRecyclerView.addItemDecoration(new SpaceItemDecoration(ViewUtil.setDividerHeight(context)));
    }

    @Override
    public void initData() {
        myRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

                // After 1000 ms the rows are cleared and page 1 requested; refreshComplete and the
                // notify follow at once rather than after the response, so the list is empty until
                // onSuccess refills it.
                new Handler().postDelayed(() -> {
                    data.clear();
                    page=1;
                    requestData();
                    myRecyclerView.refreshComplete();
                    if (adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(() -> {
                    // page is advanced before the request, and loadMoreComplete runs without
                    // waiting for the response.
                    page++;
                    requestData();
                    myRecyclerView.loadMoreComplete();
                    if (adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                }, 1000);
            }
        });

        showLoading();
        requestData();

    }

    /**
     * 我的相遇
     */
    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        // Sends the current page and the token cached in ACache; the result returns to this
        // fragment as the ApiCallback.
        apiHttp.getToString("http://api.example/index.php/api/user/comments?type=3&page="+page+"&token="+ACache.get(context).getAsString("token"), "1", this);
    }


    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void sendMsg(int flag, Object obj) {

    }

    @Override
    public void onSuccess(Object resultData) {

        Debug.e("--------遭遇-------"+resultData);

        // Placed before parsing so it runs even when the body cannot be parsed.
        showCView();
        try {
            JSONObject object=new JSONObject(resultData.toString());
            JSONArray array=object.optJSONArray("data");
            // A missing or non-array data key comes back null and is treated as empty: on page 1
            // the list is hidden and the empty text shown, on later pages only a toast appears and
            // loaded rows stay.
            if (array==null||array.length()==0){
                if (page==1){
                    myRecyclerView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                }else {
                    MyToast.show(context,getResources().getString(R.string.no_more_data));
                }
            }

            for (int i = 0; array != null && i < array.length(); i++) {
                // Empty-string defaults let comments lacking article or user objects still produce
                // a bean; optString also returns an empty string for absent keys.
                String title="";
                String img="";
                String time="";
                String content="";
                String header="";
                String nick="";
                JSONObject comment=array.optJSONObject(i);

                if (comment.optJSONObject("article")!=null){
                    JSONObject article=comment.optJSONObject("article");
                    title=article.optString("title");
                    img=article.optString("img");
                    time=article.optString("created_at");
                    content=article.optString("content");
                    flag=true;
                }else {
                    flag=false;
                }

                if (comment.optJSONObject("user")!=null){
                    JSONObject user=comment.optJSONObject("user");
                    header=user.optString("img");
                    nick=user.optString("nick_name");
                }



                // article_id falls back to 0 when absent; created_at is cut at its first space, so
                // "a b" becomes "a", while a value without a space stays whole.
                data.add(new CommentMessageBean_Tw(comment.optInt("article_id"),header,nick,comment.optString("content"),title,comment.optString("created_at").split(" ")[0],img,time,content,comment.optString("p_user_id"),flag));

                Debug.e("---遭遇-------"+flag);
            }



        } catch (JSONException e) {
            // Unparseable JSON adds nothing, yet the adapter step below still runs on the current
            // rows.
            e.printStackTrace();
        }

        // On the first success the adapter is built over data with the same type value as the
        // request, then wrapped so each position scales in only the first time, for 500 ms with
        // overshoot tension 0.5.
        if (adapter==null){
            adapter=new CommentMessageAdapter_Tw(context,data,this,"3");
            ScaleInAnimationAdapter mAdapter = new ScaleInAnimationAdapter(adapter);
            mAdapter.setFirstOnly(true);
            mAdapter.setDuration(500);
            mAdapter.setInterpolator(new OvershootInterpolator(.5f));
            myRecyclerView.setAdapter(mAdapter);
        }else {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onError(String errors) {

        Debug.e("-----"+errors);
        showCView();
        // Failing on page 1 replaces the list with the network-error text.
        if (page==1){
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.net_error);
            myRecyclerView.setVisibility(View.GONE);
        }else {//已显示的列表保留，下次重新请求这一页
            page--;
            MyToast.show(context,getResources().getString(R.string.net_error));
        }
    }


    @Override
    public void OnItemClickListener(int position) {

    }
}
