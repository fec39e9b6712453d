/*
 * Shows the paged comment list for a travel note or an encounter article, and lets the user post a
 * new comment or reply to one. initView reads the article id, owner id and type from the intent,
 * and the type picks the list and post endpoints. requestData fetches the current page. onSuccess
 * turns each top-level comment and its nested replies into one TravelCircleCommentBean and appends
 * it to data, which the adapter shares. The comment button sets index to 1 for a top-level post,
 * while a row tap from the adapter sets index to 0 and remembers position and comPosition.
 * InputSelectedListener then calls requestComment, whose success callback adds the new entry to
 * data locally.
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
import com.melmenia.xmly.adapter.SpaceItemDecoration;
import com.melmenia.xmly.adapter.TravelCommentAdapter;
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
 * @ClassName Act_EncounterComment
 * @Description 邂逅详情评论页
 */

public class Act_EncounterComment extends BaseAct implements TravelCommentAdapter.OnClickListener, InputBoxDialog.InputSelectedListener, ApiCallback {

    /**
     * Pull-to-refresh and load-more on this list are wired in initData.
     */
    XRecyclerView xRecyclerView;

    TravelCommentAdapter adapter = null;

    /**
     * Holds one bean per top-level comment and is the same list the adapter displays. Refresh
     * clears it, onSuccess appends to it, and a successful post inserts or extends an entry.
     */
    List<TravelCircleCommentBean> data = new ArrayList<>();

    /**
     * Rebuilt for each top-level comment in onSuccess and for a new top-level post. Its first
     * element is the comment itself and any further elements are its replies.
     */
    private List<TravelCircleComment> comData;
    private String id;
    private String type;
    private String user_id;
    /**
     * A 1-based page number sent by requestData. Refresh resets it to 1, and load-more increments
     * it before requesting.
     */
    int page = 1;
    private String url;
    private String addUrl;
    private InputBoxDialog dialog;
    /**
     * Mode flag read by InputSelectedListener and by the post callback. A value of 1 means a new
     * top-level comment; 0 means a reply to the row at position and comPosition.
     */
    private int index;
    private TextView textView;
    /**
     * Index of the tapped top-level bean in data; comPosition is the index within that bean's
     * comments list. Both are set in OnClickListener.
     */
    private int position;
    private int comPosition;

    @Override
    public int initLayoutId() {
        return R.layout.act_encounter_comment;
    }

    @Override
    public void initView() {

        id = getIntent().getStringExtra("id");
        user_id = getIntent().getStringExtra("user_id");
        type = getIntent().getStringExtra("type");

        getViewAndClick(R.id.encounter_detail_comment);
        xRecyclerView = getView(R.id.listview);
        textView = getView(R.id.nothing_data);
        xRecyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        xRecyclerView.setLoadingMoreProgressStyle(17);
        xRecyclerView.setItemAnimator(new SlideInLeftAnimator());
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.dip_10);
        xRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        // "yj" selects the travel-note title and endpoints, and "encounter" (the value
        // Act_EncounterDetail sends) selects the encounter ones. Any other value leaves url and
        // addUrl unset.
        if (type.equals("yj")) {
            setBackTitle(R.string.travel_comment);
            url = "travel/note-comments";
            addUrl = "travel/note-comment";
        } else if (type.equals("encounter")) {
            setBackTitle(R.string.encounter_comment);
            url = "find/meet-article-comments";
            addUrl = "find/meet-article-comment";
        }
    }

    @Override
    public void initData() {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The Handler is created on the UI thread, so refreshList runs there after a
                // one-second delay.
                new Handler().postDelayed(() -> refreshList(), 1000);
            }

            private void refreshList() {
                // Clearing and notifying before the request removes stale rows, and resetting page
                // means the response for page 1 is appended to an empty list.
                data.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                page = 1;
                requestData();
                // The refresh header is dismissed as soon as the request is sent; the rows arrive
                // later through onSuccess.
                xRecyclerView.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(() -> loadNextPage(), 1000);
            }

            private void loadNextPage() {
                // After page 1 is loaded, the first load-more asks for page 2.
                page++;
                requestData();
                xRecyclerView.loadMoreComplete();
            }
        });

        // The first load uses page 1, the field's initial value.
        showLoading();
        requestData();
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        // The query carries the article id, the cached token and the current page; the response
        // comes back to this activity's onSuccess or onError.
        apiHttp.getToString("http://service.example/index.php/api/" + url + "?id=" + id + "&token=" + ACache.get(context).getAsString("token") + "&page=" + page, "1", this);
    }

    @Override
    public void onSuccess(Object resultData) {
        showCView();
        try {
            JSONArray array = new JSONObject(resultData.toString()).optJSONArray("data");
            // A missing or empty array on page 1 replaces the list with the empty-state text; on a
            // later page it only toasts that there is no more data. The loop then adds nothing,
            // but the adapter is still notified.
            if (array == null || array.length() == 0) {
                if (page == 1) {
                    textView.setVisibility(View.VISIBLE);
                    xRecyclerView.setVisibility(View.GONE);
                } else {
                    MyToast.show(context, getResources().getString(R.string.no_more_data));
                }
            }
            for (int i = 0; array != null && i < array.length(); i++) {
                comData = new ArrayList<>();
                JSONObject comment = array.optJSONObject(i);
                JSONObject user = comment.optJSONObject("user");
                // This first entry stands for the top-level comment. Its reply-to name comes from
                // the intent's "name" extra, which is null when the launching intent sets none, as
                // Act_EncounterDetail does.
                comData.add(new TravelCircleComment(comment.optString("id"), comment.optString("user_id"),
                        comment.optString("p_user_id"), comment.optString("content"), user.optString("nick_name"),
                        getIntent().getStringExtra("name")));
                JSONArray comments = comment.optJSONArray("comments");
                if (comments != null && comments.length() != 0) {
                    for (int j = 0; j < comments.length(); j++) {
                        JSONObject reply = comments.optJSONObject(j);
                        JSONObject replyUser = reply.optJSONObject("user");
                        // Stays null when the reply has no reply_to_user object.
                        String replyToName = null;
                        if (reply.optJSONObject("reply_to_user") != null) {
                            JSONObject replyToUser = reply.optJSONObject("reply_to_user");
                            replyToName = replyToUser.optString("nick_name");
                        }
                        // A reply stores its p_id in the comment-id slot. requestComment later
                        // sends that value as the parent when the user answers this reply.
                        comData.add(new TravelCircleComment(reply.optString("p_id"), reply.optString("user_id"),
                                reply.optString("p_user_id"), reply.optString("content"), replyUser.optString("nick_name"), replyToName));

                    }
                }
                // The date keeps only the text before the first space, so a "date time" string
                // yields just its date part.
                data.add(new TravelCircleCommentBean(user.optString("img"),
                        user.optString("nick_name"), comment.optString("created_at").split(" ")[0],
                        comData));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The first response creates the adapter inside a scale-in animation wrapper: first
        // appearance only, 500 ms, overshoot tension 0.5. Later pages only notify, because the
        // adapter holds the same data list.
        if (adapter == null) {
            adapter = new TravelCommentAdapter(context, data, this);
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
        // Any failure, on any page, hides the list and shows the network-error text in the
        // empty-state view.
        Debug.e("----" + errors);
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
            case R.id.encounter_detail_comment:
                dialog = new InputBoxDialog(context, this);
                // Marks the post as a top-level comment for InputSelectedListener and the post
                // callback.
                index = 1;
                this.showInputDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 显示dialog
     */
    private void showInputDialog() {
        dialog.show();
        // The keyboard is requested 300 ms after the dialog shows, from a Timer thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.showKeyboard();
            }
        }, 300);
    }


    @Override
    public void OnClickListener(int position, int comPosition) {
        index = 0;
        this.position = position;
        this.comPosition = comPosition;
        // If the tapped row's author name equals the cached "name" of the current user, the code
        // only shows a toast and opens no dialog.
        if (data.get(position).getComments().get(comPosition).getUserName().equals(ACache.get(context).getAsString("name")))
            MyToast.show(context, getResources().getString(R.string.not_comment));
        else {
            dialog = new InputBoxDialog(context, this);
            showInputDialog();
        }
    }

    @Override
    public void InputSelectedListener(String str) {
        // A top-level post uses parent id "0" and the article owner's user_id. Unlike the reply
        // branch, it does not skip empty input.
        if (index == 1)
            requestComment(str, "0", user_id);
        else {
            if (!TextUtils.isEmpty(str))
                requestComment(str, data.get(position).getComments().get(comPosition).getCommentId(),
                        data.get(position).getComments().get(comPosition).getUserNameId());
        }
    }

    /**
     * Posts with the cached post_token. On success the list is updated in place from index,
     * position and comPosition instead of being reloaded.
     */
    private void requestComment(final String str, String commentId, String userId) {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.put("id", id);
        apiHttp.put("content", str);
        apiHttp.put("p_id", commentId);
        apiHttp.put("p_user_id", userId);
        apiHttp.put("token", ACache.get(context).getAsString("post_token"));
        apiHttp.postToString("http://service.example/index.php/api/" + addUrl, "1", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                xRecyclerView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                // A new top-level comment goes to the top of the list, using the user's cached id,
                // name and avatar and today's date. index is then reset to 0.
                if (index == 1) {
                    comData = new ArrayList<>();
                    comData.add(new TravelCircleComment("0", ACache.get(context).getAsString("userId"),
                            "0", str, ACache.get(context).getAsString("name"), getIntent().getStringExtra("name")));
                    data.add(0, new TravelCircleCommentBean(ACache.get(context).getAsString("img"), ACache.get(context).getAsString("name"), MyUtil.getNowTime().split(" ")[0], comData));
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    index = 0;
                } else {
                    if (!TextUtils.isEmpty(str)) {
                        // The reply reuses the tapped row's comment id as parent and that row's
                        // author as reply-to name, and is appended to the end of that thread.
                        TravelCircleComment comment = new TravelCircleComment(data.get(position).getComments().get(comPosition).getCommentId(),
                                ACache.get(context).getAsString("userId"),
                                data.get(position).getComments().get(comPosition).getUserNameId(),
                                str,
                                ACache.get(context).getAsString("name"),
                                data.get(position).getComments().get(comPosition).getUserName());
                        data.get(position).getComments().add(comment);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(String errors) {
                // On failure the list stays unchanged and only a toast is shown.
                Debug.e("comment------------>" + errors);
                MyToast.show(context, getResources().getString(R.string.service_net_exc));
            }
        });
    }
}
