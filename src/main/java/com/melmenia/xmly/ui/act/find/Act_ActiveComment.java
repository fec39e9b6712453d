/*
 * Shows the comments on one activity article as a paged list and lets the user post a top-level
 * comment or reply to an entry. initData wires pull-to-refresh and load-more to requestData, which
 * fetches one page; onSuccess turns each top-level comment and its replies into one
 * TravelCircleCommentBean and appends it to data. The comment button sets index to 1, and a click
 * on an entry in the adapter sets index to 0 and records position and comPosition.
 * InputSelectedListener then sends the text through requestComment, whose success callback adds
 * the new entry to data locally instead of reloading.
 */
package com.melmenia.xmly.ui.act.find;

import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.utils.MyUtil;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.ActiveDetailAdapter;
import com.melmenia.xmly.adapter.SpaceItemDecoration;
import com.melmenia.xmly.bean.TravelCircleComment;
import com.melmenia.xmly.bean.TravelCircleCommentBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.dialog.InputBoxDialog;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 活动评论
 **/
public class Act_ActiveComment extends BaseAct implements ActiveDetailAdapter.OnClickListener,
        InputBoxDialog.InputSelectedListener, ApiCallback {
    /**
     * Article id from the "id" extra, sent both in the page query and in the comment POST body.
     */
    private String id;
    XRecyclerView xRecyclerView;
    /**
     * Top-level comment beans backing the adapter: appended per page, cleared on refresh, and a
     * newly posted top-level comment is inserted at index 0.
     */
    List<TravelCircleCommentBean> data = new ArrayList<>();
    ActiveDetailAdapter adapter = null;
    private InputBoxDialog dialog;
    /**
     * Page number starting at 1; refresh resets it and load-more increments it before requesting.
     */
    int page = 1;
    /**
     * Scratch list rebuilt for each top-level comment; each bean keeps the list it was built with.
     */
    private List<TravelCircleComment> comData;
    /**
     * Index into data of the clicked bean; comPosition below indexes that bean's comments. Both
     * are set in OnClickListener and read again when the reply is sent and when it succeeds.
     */
    private int position;
    private int comPosition;
    /**
     * Owner id from the "user_id" extra, sent as p_user_id for top-level comments.
     */
    private String user_id;
    /**
     * Placeholder shown instead of the list when page 1 is empty or a request fails.
     */
    private TextView textView;

    @Override
    public int initLayoutId() {
        return R.layout.activity_act__active_comment;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.active_comment);
        id= getIntent().getStringExtra("id");
        user_id= getIntent().getStringExtra("user_id");
        getViewAndClick(R.id.active_detail_comment);
        textView= getView(R.id.nothing_data);
        xRecyclerView= getView(R.id.listview);
        xRecyclerView.setLayoutManager(new GridLayoutManager(context,1));
        xRecyclerView.setLoadingMoreProgressStyle(17);

        xRecyclerView.setItemAnimator(new SlideInLeftAnimator());
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.dip_10);
        xRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));

    }

    @Override
    public void initData() {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Clearing and notifying before the request keeps stale rows off screen,
                        // and page 1 makes an empty reply show the placeholder. refreshComplete
                        // runs as soon as the request is sent, not when it answers.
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
                    public void run() {
                        // If this page comes back empty, onSuccess shows the no-more-data toast
                        // and page keeps its incremented value.
                        page++;
                        requestData();
                        xRecyclerView.loadMoreComplete();
                    }
                }, 1000);
            }
        });
        showLoading();
        requestData();
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        String url = "http://app-server.example/index.php/api/find/activity-article-comments?id="+id+"&token="+ ACache.get(context).getAsString("token")
                +"&page="+page;
        apiHttp.getToString(url, "1", this);
    }

    @Override
    public void onSuccess(Object resultData) {
        showCView();
        try {
            // optJSONArray gives null when "data" is missing or not an array.
            JSONArray jsonArray = new JSONObject(resultData.toString()).optJSONArray("data");
            // An empty first page swaps the list for the placeholder; an empty later page only
            // shows a toast.
            if(jsonArray==null||jsonArray.length()==0){
                if(page==1){
                    textView.setVisibility(View.VISIBLE);
                    xRecyclerView.setVisibility(View.GONE);
                }else {
                    MyToast.show(context,getResources().getString(R.string.no_more_data));
                }
            }
            // The null check is repeated here because the empty case above does not return.
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                comData = new ArrayList<>();
                JSONObject comment = jsonArray.optJSONObject(i);
                JSONObject user = comment.optJSONObject("user");
                // The first entry of each thread is the comment itself; its reply-to name is the
                // "name" extra of the launching intent.
                comData.add(new TravelCircleComment(comment.optString("id"),comment.optString("user_id"),comment.optString("p_user_id"),comment.optString("content"),user.optString("nick_name"),getIntent().getStringExtra("name")));
                JSONArray comments = comment.optJSONArray("comments");
                if(comments!=null&&comments.length()!=0){
                    for (int j = 0; j < comments.length(); j++) {
                        JSONObject reply = comments.optJSONObject(j);
                        JSONObject replyUser = reply.optJSONObject("user");
                        String name=null;
                        if(reply.optJSONObject("reply_to_user")!=null){
                            JSONObject replyToUser = reply.optJSONObject("reply_to_user");
                            name = replyToUser.optString("nick_name");
                        }
                        // A reply stores its p_id in the comment-id slot, which
                        // InputSelectedListener later sends as p_id; the reply-to name stays null
                        // when there is no reply_to_user.
                        comData.add(new TravelCircleComment(reply.optString("p_id"),reply.optString("user_id"),reply.optString("p_user_id"),reply.optString("content"),replyUser.optString("nick_name"),name));

                    }
                }
                // Keeps the text before the first space, e.g. "A B" becomes "A"; a value with no
                // space is kept whole.
                String createTime= comment.optString("created_at").split(" ")[0];
                data.add(new TravelCircleCommentBean(user.optString("img"),user.optString("nick_name"),createTime,comData));

                }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is built on the first response only; later pages reuse it.
        // setFirstOnly(true) animates each row only the first time it appears.
        if(adapter==null) {
            adapter = new ActiveDetailAdapter(context,data,this);
            ScaleInAnimationAdapter mAdapter = new ScaleInAnimationAdapter(adapter);
            mAdapter.setFirstOnly(true);
            mAdapter.setDuration(500);
            mAdapter.setInterpolator(new OvershootInterpolator(.5f));
            xRecyclerView.setAdapter(mAdapter);
       }else {
           adapter.notifyDataSetChanged();
       }
    }

    @Override
    public void onError(String errors) {
        showCView();
        // Applies on any page, so a failed load-more also hides the rows already loaded.
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.net_error);
        xRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()){
            case R.id.active_detail_comment:
                dialog = new InputBoxDialog(context,this);
                // index 1 marks a top-level comment.
                index=1;
                showInputDialog();
                break;
        }
    }
    // show the input dialog, then open the keyboard after a short delay
    private void showInputDialog(){
        dialog.show();
        Timer timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.showKeyboard();
            }
        },300);
    }
    @Override
    public void OnClickListener(int position, int comPosition) {
        // Reply mode; the user cannot reply to an entry whose user name equals the cached "name".
        index=0;
        this.position=position;
        this.comPosition=comPosition;
        if(data.get(position).getComments().get(comPosition).getUserName().equals(ACache.get(context).getAsString("name"))){
            MyToast.show(context,getResources().getString(R.string.not_comment));
        }else {
            dialog = new InputBoxDialog(context,this);
            showInputDialog();
        }
    }

    /**
     * Mode flag: 1 sends a top-level comment, 0 a reply to data[position].comments[comPosition];
     * it picks both the POST arguments and how success updates data.
     */
    int index;
    @Override
    public void InputSelectedListener(String content) {
        if(index==1){
            // Top-level comments use p_id "0". Content is not checked here, while the reply branch
            // sends nothing when the text is empty.
            requestComment(content,"0",user_id);
        }else {
            if(!TextUtils.isEmpty(content)){
                requestComment(content,data.get(position).getComments().get(comPosition).getCommentId(),data.get(position).getComments().get(comPosition).getUserNameId());
            }
        }

    }
    /**
     * Posts with the cached "post_token", a different cache key from the "token" used by
     * requestData.
     */
    private void requestComment(final String content, String commentId, String userNameId){
        Debug.e("----------"+commentId+"-----"+userNameId);
        ApiHttp apiHttp=new ApiHttp(context);
        apiHttp.put("id",id);
        apiHttp.put("content",content);
        apiHttp.put("p_id",commentId);
        apiHttp.put("p_user_id",userNameId);
        apiHttp.put("token",ACache.get(context).getAsString("post_token"));
       apiHttp.postToString("http://app-server.example/index.php/api/find/activity-article-comment","1",new ApiCallback(){
           @Override
           public void onSuccess(Object resultData) {
               // Shows the list again, needed when page 1 was empty and the placeholder was
               // visible.
               xRecyclerView.setVisibility(View.VISIBLE);
               textView.setVisibility(View.GONE);
               if(index==1){
                   // Builds the new thread from cached userId, name and img with today's date,
                   // puts it first, then returns to reply mode.
                   comData = new ArrayList<>();
                   comData.add(new TravelCircleComment("0",ACache.get(context).getAsString("userId"), "0",content,ACache.get(context).getAsString("name"),getIntent().getStringExtra("name")));
                   data.add(0,new TravelCircleCommentBean(ACache.get(context).getAsString("img"), ACache.get(context).getAsString("name"), MyUtil.getNowTime().split(" ")[0],comData));
                   // Without an adapter yet the item stays in data and appears once the first page
                   // builds it.
                   if(adapter!=null) {
                       adapter.notifyDataSetChanged();
                   }
                   index=0;
               }else {
                   if(!TextUtils.isEmpty(content)){
                       // The reply copies the target's comment id and user id, names the target as
                       // the reply-to user, and goes to the end of that thread.
                       TravelCircleComment comment=new TravelCircleComment(data.get(position).getComments().get(comPosition).getCommentId(),ACache.get(context).getAsString("userId"),data.get(position).getComments().get(comPosition).getUserNameId(),content,ACache.get(context).getAsString("name"),data.get(position).getComments().get(comPosition).getUserName());
                       data.get(position).getComments().add(comment);
                       adapter.notifyDataSetChanged();
                   }
               }
           }

           @Override
           public void onError(String errors) {
               // Failure only logs and toasts; data is left unchanged.
               Debug.e("comment------------>"+errors);
               MyToast.show(context,getResources().getString(R.string.service_net_exc));
           }
       });
    }
}
