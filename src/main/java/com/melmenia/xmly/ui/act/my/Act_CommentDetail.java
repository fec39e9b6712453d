/*
 * Shows one piece of the user's own content at the top of a list. It loads that content's comments
 * page by page from the endpoint chosen by the intent's type, and lets the user comment on the
 * content or reply to a listed comment. initView fixes typeIndex and builds the header, initData
 * attaches the adapter and fetches page 1, and onSuccess appends the parsed comments to data. A
 * click sets index, position and comPosition before the input dialog opens, and
 * InputSelectedListener reads them to build the post. A successful post is added to data locally
 * without reloading.
 */
package com.melmenia.xmly.ui.act.my;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.utils.MyUtil;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.MyCommentAdapter_Two;
import com.melmenia.xmly.adapter.SpaceItemDecoration;
import com.melmenia.xmly.bean.MyCommentBean_Tw;
import com.melmenia.xmly.bean.TravelCircleComment;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.dialog.InputBoxDialog;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论详情：我发布的内容和它下面的评论，可回复
 * type 1 游记 2 旅行圈 3 邂逅 4 活动 5 话题（同 Message_*）
 */
public class Act_CommentDetail extends BaseAct implements MyCommentAdapter_Two.OnClickListener,
        InputBoxDialog.InputSelectedListener, ApiCallback, XRecyclerView.LoadingListener {

    // 各类内容的评论列表与发表评论接口，下标 = type - 1
    private static final String[] LIST_URL = {
            "http://service.example/index.php/api/travel/note-comments",
            "http://travel.example/index.php/api/find/travel-circle-comments",
            "http://service.example/index.php/api/find/meet-article-comments",
            "http://app-server.example/index.php/api/find/activity-article-comments",
            "http://app.example/index.php/api/find/hot-topic-comments"
    };
    /**
     * Must stay in the same order as LIST_URL, since the single typeIndex picks from both arrays;
     * for example type "4" gives index 3, which selects the activity-article list and post
     * endpoints.
     */
    private static final String[] POST_URL = {
            "http://service.example/index.php/api/travel/note-comment",
            "http://travel.example/index.php/api/find/travel-circle-comment",
            "http://service.example/index.php/api/find/meet-article-comment",
            "http://app-server.example/index.php/api/find/activity-article-comment",
            "http://app.example/index.php/api/find/hot-topic-comment"
    };

    private XRecyclerView xRecyclerView;
    /**
     * Each element is one top-level comment. Its comments list holds the comment itself at index
     * 0, followed by its replies, and OnClickListener's position and comPosition index into this
     * shape.
     */
    private List<MyCommentBean_Tw> data = new ArrayList<>();
    private MyCommentAdapter_Two adapter;
    private InputBoxDialog dialog;
    /**
     * id names the content being commented on and is sent with every list and post request.
     * pUserId, when present, is sent as p_user_id for a top-level comment.
     */
    private String id, pUserId;
    /**
     * Zero-based index into LIST_URL and POST_URL, kept within their bounds by initView.
     */
    private int typeIndex;
    /**
     * Current list page; reset to 1 on refresh and incremented on load-more.
     */
    private int page = 1;
    // index 1 评论内容本身，0 回复某条评论
    private int index, position, comPosition;

    @Override
    public int initLayoutId() {
        return R.layout.act_comment_detail;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.comment_detail_title);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        pUserId = intent.getStringExtra("p_user_id");
        // typeIndex is zeroed before parsing, so a missing or non-numeric type falls back to the
        // first endpoint; parseInt throws NumberFormatException on null too.
        typeIndex = 0;
        try {
            typeIndex = Integer.parseInt(intent.getStringExtra("type")) - 1;
        } catch (NumberFormatException e) {
            Debug.e("------type------" + intent.getStringExtra("type"));
        }
        // Covers numbers that parse but are out of range: type "0" gives -1 and type "6" gives 5,
        // and both fall back to index 0.
        if (typeIndex < 0 || typeIndex >= LIST_URL.length) {
            typeIndex = 0;
        }

        xRecyclerView = getView(R.id.listview);
        xRecyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        xRecyclerView.setLoadingMoreProgressStyle(17);
        xRecyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.dip_10)));
        xRecyclerView.setLoadingListener(this);

        // 头部：被评论的内容
        View header = LayoutInflater.from(context).inflate(R.layout.layout_comment_detail_header, null);
        ImageView img = getView(header, R.id.comment_detail_img);
        TextView title = getView(header, R.id.comment_detail_title);
        TextView time = getView(header, R.id.comment_detail_time);
        TextView content = getView(header, R.id.comment_detail_content);
        String name = intent.getStringExtra("name");
        // The literal string "null" is treated like an absent value here and below, hiding the
        // title or image and blanking the text.
        if (TextUtils.isEmpty(name) || name.equals("null")) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(name);
        }
        time.setText(intent.getStringExtra("act_time"));
        String actContent = intent.getStringExtra("act_content");
        content.setText(TextUtils.isEmpty(actContent) || actContent.equals("null") ? "" : actContent);
        String imgPath = intent.getStringExtra("img");
        if (TextUtils.isEmpty(imgPath) || imgPath.equals("null")) {
            img.setVisibility(View.GONE);
        } else {
            // The extra holds only a path, so the asset host is prefixed; a failed load shows the
            // placeholder drawable.
            Glide.with(context).load("http://assets.example" + imgPath).error(R.drawable.icon_img_load_style1).into(img);
        }
        // Added as a header view, so it scrolls with the comments and is not an element of data.
        xRecyclerView.addHeaderView(header);

        getViewAndClick(R.id.input);
    }

    @Override
    public void initData() {
        adapter = new MyCommentAdapter_Two(context, data, this);
        xRecyclerView.setAdapter(adapter);
        // The loading view shown here is hidden again by showCView in onSuccess or onError.
        showLoading();
        requestData();
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        // Id, token and page go in the query string. This activity is the callback, so the
        // response lands in onSuccess or onError.
        apiHttp.getToString(LIST_URL[typeIndex] + "?id=" + id + "&token=" + ACache.get(context).getAsString("token")
                + "&page=" + page, "1", this);
    }

    /**
     * 解析评论列表：每条评论在前，它的回复在后
     */
    @Override
    public void onSuccess(Object resultData) {
        showCView();
        try {
            JSONArray array = new JSONObject(resultData.toString()).optJSONArray("data");
            // An empty or missing data array after the first page means there is nothing more; on
            // page 1 an empty result just leaves the list empty, without a toast.
            if ((array == null || array.length() == 0) && page != 1) {
                MyToast.show(context, getString(R.string.no_more_data));
            }
            // The array != null test in the loop condition turns a missing data key into a no-op
            // instead of an exception.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                JSONObject user = object.optJSONObject("user");
                List<TravelCircleComment> comData = new ArrayList<>();
                // The top-level comment goes first in its group with its own id, so replying to it
                // later sends that id as p_id.
                comData.add(new TravelCircleComment(
                        object.optString("id"),
                        object.optString("user_id"),
                        object.optString("p_user_id"),
                        object.optString("content"),
                        user == null ? "" : user.optString("nick_name"),
                        null
                ));
                JSONArray replies = object.optJSONArray("comments");
                for (int j = 0; replies != null && j < replies.length(); j++) {
                    JSONObject reply = replies.optJSONObject(j);
                    JSONObject replyUser = reply.optJSONObject("user");
                    JSONObject replyTo = reply.optJSONObject("reply_to_user");
                    // Replies store the parent's p_id rather than their own id, so replying to a
                    // reply still sends the top-level comment's id. Each reply also carries the
                    // nickname of the user it answered.
                    comData.add(new TravelCircleComment(
                            reply.optString("p_id"),
                            reply.optString("user_id"),
                            reply.optString("p_user_id"),
                            reply.optString("content"),
                            replyUser == null ? "" : replyUser.optString("nick_name"),
                            replyTo == null ? null : replyTo.optString("nick_name")
                    ));
                }
                // created_at keeps only the text before its first space.
                data.add(new MyCommentBean_Tw(
                        user == null ? "" : user.optString("img"),
                        user == null ? "" : user.optString("nick_name"),
                        object.optString("created_at").split(" ")[0],
                        comData
                ));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a JSON error, so items appended before the failure are still shown.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String errors) {
        Debug.e("------onError-----" + errors);
        showCView();
        MyToast.show(context, getString(R.string.service_net_exc));
    }

    @Override
    public void onRefresh() {
        // After a one-second delay the list is emptied and page 1 is requested; onSuccess appends,
        // so clearing first keeps old items from repeating.
        new Handler().postDelayed(() -> {
            data.clear();
            page = 1;
            requestData();
            adapter.notifyDataSetChanged();
            xRecyclerView.refreshComplete();
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(() -> {
            // page is advanced before requesting, so onSuccess appends the next page below the
            // current items.
            page++;
            requestData();
            xRecyclerView.loadMoreComplete();
        }, 1000);
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.input:
                // index 1 tells InputSelectedListener this is a comment on the content itself, not
                // a reply.
                index = 1;
                dialog = new InputBoxDialog(context, this);
                showInputDialog();
                break;
        }
    }

    private void showInputDialog() {
        dialog.show();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.showKeyboard();
            }
        }, 300);
    }

    /**
     * 点了某条评论或回复：回复它（不能回复自己）
     */
    @Override
    public void OnClickListener(int position, int comPosition) {
        // position picks the group in data and comPosition the entry inside it, with 0 being the
        // top-level comment. Both are saved even when replying is refused.
        index = 0;
        this.position = position;
        this.comPosition = comPosition;
        // Self-replies are detected by comparing the author nickname with the cached login name,
        // not by user id.
        if (data.get(position).getComments().get(comPosition).getUserName().equals(ACache.get(context).getAsString("name"))) {
            MyToast.show(context, getString(R.string.not_comment));
        } else {
            dialog = new InputBoxDialog(context, this);
            showInputDialog();
        }
    }

    @Override
    public void InputSelectedListener(String content) {
        if (TextUtils.isEmpty(content)) {
            MyToast.show(context, getString(R.string.input_content));
            return;
        }
        // For a comment on the content, p_id is "0" and p_user_id is pUserId, or the logged-in
        // user's own id when that extra is missing. For a reply, both values come from the clicked
        // entry.
        if (index == 1) {
            String userId = TextUtils.isEmpty(pUserId) || pUserId.equals("null")
                    ? ACache.get(context).getAsString("userId") : pUserId;
            requestComment(content, "0", userId);
        } else {
            TravelCircleComment comment = data.get(position).getComments().get(comPosition);
            requestComment(content, comment.getCommentId(), comment.getUserNameId());
        }
    }

    private void requestComment(final String content, String commentId, String userId) {
        // index is copied because another click can change it before the response arrives, and
        // onSuccess must know which kind of post this was.
        final int sendIndex = index;
        ApiHttp http = new ApiHttp(context);
        http.put("id", id);
        http.put("content", content);
        http.put("p_id", commentId);
        http.put("p_user_id", userId);
        // Posts use the cached post_token, while list requests use token.
        http.put("token", ACache.get(context).getAsString("post_token"));
        http.postToString(POST_URL[typeIndex], "1", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                ACache aCache = ACache.get(context);
                if (sendIndex == 1) {
                    // A new comment becomes a new group at the top of the list, with p_id "0" and
                    // the date part of the current time, matching how onSuccess builds groups.
                    List<TravelCircleComment> comData = new ArrayList<>();
                    comData.add(new TravelCircleComment("0", aCache.getAsString("userId"), userId, content,
                            aCache.getAsString("name"), null));
                    data.add(0, new MyCommentBean_Tw(aCache.getAsString("img"), aCache.getAsString("name"),
                            MyUtil.getNowTime().split(" ")[0], comData));
                } else {
                    // A reply is appended to the end of the clicked group; it reuses the replied
                    // entry's p_id and names that entry's author as the addressee.
                    TravelCircleComment replied = data.get(position).getComments().get(comPosition);
                    data.get(position).getComments().add(new TravelCircleComment(replied.getCommentId(),
                            aCache.getAsString("userId"), replied.getUserNameId(), content,
                            aCache.getAsString("name"), replied.getUserName()));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errors) {
                Debug.e("comment------------>" + errors);
                MyToast.show(context, getString(R.string.service_net_exc));
            }
        });
    }
}
