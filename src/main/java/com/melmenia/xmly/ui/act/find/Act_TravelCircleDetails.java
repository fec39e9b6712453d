/*
 * Shows one travel-circle post above its comment thread and lets the user like the post, comment
 * on it, or reply to a comment. initView reads the post id, author id, image URLs and like state
 * from the Intent and binds the header view that scrolls above the list; initData fills that
 * header from more Intent extras, wires pull-to-refresh and load-more, then calls requestData.
 * Each page of comments reaches onSuccess, which turns every top-level comment plus its replies
 * into one row and appends it to data, the list the adapter draws. The index field carries which
 * input path opened the dialog from the click handlers through InputSelectedListener into the
 * comment-post callback, so it is set before the dialog is shown.
 */
package com.melmenia.xmly.ui.act.find;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.utils.MyUtil;
import com.melmenia.aextreme.afinal.view.CircleImageView;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.SpaceItemDecoration;
import com.melmenia.xmly.adapter.TravelCommentAdapter;
import com.melmenia.xmly.bean.TravelCircleComment;
import com.melmenia.xmly.bean.TravelCircleCommentBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.dialog.InputBoxDialog;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.gridlayout.model.GridModel;
import com.melmenia.xmly.view.gridlayout.view.NineGridLayout;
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
 * The activity is the callback for the comment-list request and the listener for both row clicks
 * from the adapter and text from the input dialog.
 */
public class Act_TravelCircleDetails extends BaseAct implements TravelCommentAdapter.OnClickListener, InputBoxDialog.InputSelectedListener, ApiCallback {


    XRecyclerView xRecyclerView;
    TravelCommentAdapter adapter = null;
    /**
     * One entry per top-level comment; refresh clears it, load-more appends to it, and the user's
     * own new comment is inserted at index 0.
     */
    List<TravelCircleCommentBean> data = new ArrayList<>();
    /**
     * Page numbers start at 1, and load-more raises it before requesting.
     */
    int page = 1;

    private InputBoxDialog dialog;
    private String id;
    private String user_id;
    // index = 1表示点击输入框，0表示点击回复输入框
    private int index;
    private CircleImageView header;
    private TextView tv_name, tv_time, tv_desc, tv_comment, tv_dianZan;
    private NineGridLayout gridView;
    private boolean isLike;
    /**
     * May be null when the "img" extra is absent, which the loop in initData checks for.
     */
    private List<String> mUrls;
    private List<GridModel> mList = new ArrayList<>();
    /**
     * Replaced with a fresh list for each comment parsed and for each own comment posted, so every
     * row keeps its own list.
     */
    private List<TravelCircleComment> comData;
    /**
     * Row in data and entry in that row's comment list of the comment being replied to; saved on
     * click and read again after the dialog returns and when the post succeeds.
     */
    private int position;
    private int comPosition;

    @Override
    public int initLayoutId() {
        return R.layout.act_travecircledetail;
    }

    @Override
    public void initView() {

        // The id is concatenated into every request URL, so a missing extra becomes the text
        // "null" there.
        id = getIntent().getStringExtra("id");
        user_id = getIntent().getStringExtra("user_id");
        mUrls = getIntent().getStringArrayListExtra("img");
        isLike = getIntent().getBooleanExtra("isLike", false);

        setBackTitle(R.string.find_travel_detail);

        getViewAndClick(R.id.input);

        xRecyclerView = getView(R.id.listview);
        // A span count of 1 lays the rows out as a single column.
        xRecyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        xRecyclerView.setLoadingMoreProgressStyle(17);

        // Inflated with no parent and added as a header, so the post details scroll together with
        // the comments.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_travel_cricle_detail_header, null);

        xRecyclerView.addHeaderView(view);
        xRecyclerView.setItemAnimator(new SlideInLeftAnimator());

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.dip_10);
        xRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));

        header = getView(view, R.id.header);
        tv_name = getView(view, R.id.name);
        tv_time = getView(view, R.id.time);
        tv_desc = getView(view, R.id.desc);
        // The comment and like counts are clickable and are handled in onViewClick.
        tv_comment = getViewAndClick(view, R.id.comment_num);
        tv_dianZan = getViewAndClick(view, R.id.dian_zan_num);
        gridView = getView(view, R.id.gridview);


    }

    @Override
    public void initData() {

        // Whether the "name" extra is present decides if the header is filled or every header view
        // is hidden.
        if (getIntent().getStringExtra("name") != null) {
            Glide.with(context)
                    .load("http://travel.example" + getIntent().getStringExtra("header"))
                    .error(R.drawable.icon_img_load_style1)
                    .into(header);
            tv_name.setText(getIntent().getStringExtra("name"));
            tv_time.setText(getIntent().getStringExtra("time"));
            tv_desc.setText(getIntent().getStringExtra("content"));
            tv_comment.setText(getIntent().getStringExtra("commentNum"));
            tv_dianZan.setText(getIntent().getStringExtra("likes"));

            if (isLike) {
                // setCompoundDrawables draws with the bounds already on the drawable, so they are
                // set to its minimum size first.
                Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_yi_zan);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_dianZan.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_dian_zan);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_dianZan.setCompoundDrawables(drawable, null, null, null);
            }
            // All image URLs go into a single GridModel, so mList holds one entry and index 0 is
            // read right after.
            GridModel model = new GridModel();
            for (int i = 0; mUrls != null && i < mUrls.size(); i++) {
                model.urlList.add(mUrls.get(i));
            }
            mList.add(model);

            gridView.setIsShowAll(mList.get(0).isShowAll);
            gridView.setUrlList(mList.get(0).urlList);
        } else {
            tv_name.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
            tv_desc.setVisibility(View.GONE);
            tv_comment.setVisibility(View.GONE);
            tv_dianZan.setVisibility(View.GONE);
            header.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
        }


        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Runs one second later; the notify here shows the cleared list, and onSuccess
                // notifies again once the new rows are parsed.
                new Handler().postDelayed(() -> {
                    // 下拉刷新逻辑
                    data.clear();
                    page = 1;
                    requestData();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    xRecyclerView.refreshComplete();
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(() -> {
                    // 上拉加载更多
                    page = page + 1;
                    requestData();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    xRecyclerView.loadMoreComplete();
                }, 1000);
            }
        });

        // The loading view stays until onSuccess or onError calls showCView.
        showLoading();

        requestData();

    }

    @Override
    public void requestData() {
        ApiHttp http = new ApiHttp(context);

        // GET with the post id, the cached "token" and the current page; the reply comes back to
        // this activity's onSuccess or onError.
        http.getToString("http://travel.example/index.php/api/find/travel-circle-comments?id=" + id + "&token=" + ACache.get(context).getAsString("token") + "&page=" + page, "1", this);

    }

    @Override
    public void onSuccess(Object resultData) {
        showCView();

        try {

            // The body must be a JSON object; when "data" is missing the array is null and the
            // loop below does nothing.
            JSONArray array = new JSONObject(resultData.toString()).optJSONArray("data");
            // An empty page past the first shows a no-more-data toast, while an empty first page
            // just leaves the list empty.
            if ((array == null || array.length() == 0) && page != 1) {
                MyToast.show(context, getResources().getString(R.string.no_more_data));
            }
            for (int i = 0; array != null && i < array.length(); i++) {
                comData = new ArrayList<>();
                JSONObject comment = array.optJSONObject(i);
                JSONObject user = comment.optJSONObject("user");

                // The first entry of each row is the top-level comment itself, addressed to the
                // post author named by the "name" extra.
                comData.add(new TravelCircleComment(
                        comment.optString("id"),
                        comment.optString("user_id"),
                        comment.optString("p_user_id"),
                        comment.optString("content"),
                        user.optString("nick_name"),
                        getIntent().getStringExtra("name")));

                // Replies follow in response order; each carries its parent's p_id as its id, so
                // replying to a reply posts under the same parent.
                JSONArray comments = comment.optJSONArray("comments");

                if (comments != null && comments.length() != 0) {

                    for (int j = 0; j < comments.length(); j++) {
                        JSONObject reply = comments.optJSONObject(j);
                        JSONObject replyUser = reply.optJSONObject("user");
                        String name = null;
                        // reply_to_user is optional; without it the addressee name stays null.
                        if (reply.optJSONObject("reply_to_user") != null) {
                            JSONObject replyToUser = reply.optJSONObject("reply_to_user");
                            name = replyToUser.optString("nick_name");
                        }

                        comData.add(new TravelCircleComment(
                                reply.optString("p_id"),
                                reply.optString("user_id"),
                                reply.optString("p_user_id"),
                                reply.optString("content"),
                                replyUser.optString("nick_name"),
                                name));

                    }

                }

                // Only the text before the first space of created_at is kept, so "A B" becomes
                // "A", the date part of a "date time" stamp.
                data.add(new TravelCircleCommentBean(
                        user.optString("img"),
                        user.optString("nick_name"),
                        comment.optString("created_at").split(" ")[0],
                        comData
                ));
            }

        } catch (JSONException e) {

            // Rows parsed before the failing item stay in data, and the adapter is still set up
            // below.
            e.printStackTrace();
        }
        // The adapter is made on the first response and wrapped for a scale-in animation that,
        // with setFirstOnly, plays only the first time an item appears; later pages only notify.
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
        // The list and page are left as they were, with only a toast shown.
        showCView();
        MyToast.show(context, getResources().getString(R.string.service_net_exc));
    }

    @Override
    public void updateUI() {

    }


    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            // Both the comment count and the input bar start a top-level comment, marked by index
            // 1.
            case R.id.comment_num:
                dialog = new InputBoxDialog(context, this);
                index = 1;
                showInputDialog();
                break;
            case R.id.input:
                dialog = new InputBoxDialog(context, this);
                index = 1;
                showInputDialog();

                break;
            case R.id.dian_zan_num:
                requestLike();
                break;
            default:
                break;
        }
    }

    private void showInputDialog() {
        dialog.show();
        // Opens the keyboard 300 ms after the dialog, on the Timer's own thread, giving the dialog
        // time to show.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.showKeyboard();
            }
        }, 300);
    }

    private void requestLike() {
        ApiHttp http = new ApiHttp(context);

        http.getToString("http://travel.example/index.php/api/find/travel-circle-like?id=" + id + "&token="
                + ACache.get(context).getAsString("token"), "1", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {

                // A successful call toggles the like, so the icon flips and the count moves by
                // one, e.g. "12" while not liked becomes "13" with the liked icon; the count text
                // must parse as an integer or parseInt throws.
                if (isLike) {
                    Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_dian_zan);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_dianZan.setCompoundDrawables(drawable, null, null, null);
                    tv_dianZan.setText("" + (Integer.parseInt(tv_dianZan.getText().toString().trim()) - 1));
                    isLike = false;
                } else {
                    Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_yi_zan);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_dianZan.setCompoundDrawables(drawable, null, null, null);
                    tv_dianZan.setText("" + (Integer.parseInt(tv_dianZan.getText().toString().trim()) + 1));
                    isLike = true;
                }
            }

            @Override
            public void onError(String errors) {
                // The like state and count stay unchanged on failure.
                Debug.e("---->"+errors);
                MyToast.show(context,getResources().getString(R.string.service_net_exc));
            }
        });

    }

    @Override
    public void OnClickListener(int position, int comPosition) {
        // Reply mode is marked before the dialog opens so InputSelectedListener takes the reply
        // path.
        index = 0;
        this.position = position;
        this.comPosition = comPosition;
        // Replying to oneself is blocked by comparing display names with the cached "name", not
        // user ids.
        if (data.get(position).getComments().get(comPosition).getUserName().equals(ACache.get(context).getAsString("name"))) {
            MyToast.show(context, getResources().getString(R.string.not_comment));
        } else {
            // Unlike showInputDialog, this path opens the dialog without the delayed keyboard.
            dialog = new InputBoxDialog(context, this);
            dialog.show();
        }
    }

    @Override
    public void InputSelectedListener(String str) {
        // 点击输入框回复
        if (index == 1) {
            // A top-level comment uses parent id "0" and addresses the post author; empty text is
            // not filtered on this path.
            requestComment(str, "0", user_id);
        } else {
            if (!TextUtils.isEmpty(str)){
                // 点击回复评论
                requestComment(str, data.get(position).getComments().get(comPosition).getCommentId(), data.get(position).getComments().get(comPosition).getUserNameId());
            }
        }


    }

    private void requestComment(final String str, String p_id, final String p_user_id) {
        // Posts as form fields and uses the cached "post_token", a different key from the "token"
        // used by the GET requests.
        Debug.e("----------" + p_id + "-----" + p_user_id);
        ApiHttp http = new ApiHttp(context);
        http.put("id", id);
        http.put("content", str);
        http.put("p_id", p_id);
        http.put("p_user_id", p_user_id);
        http.put("token", ACache.get(context).getAsString("post_token"));

        http.postToString("http://travel.example/index.php/api/find/travel-circle-comment", "1", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {

                // index is read when the response arrives, not when the request was sent.
                if (index == 1) {
                    comData = new ArrayList<>();
                    // The new comment is added locally with id "0" instead of reloading the page
                    // from the server.
                    comData.add(new TravelCircleComment(
                            "0",
                            ACache.get(context).getAsString("userId"),
                            "0",
                            str,
                            ACache.get(context).getAsString("name"),
                            getIntent().getStringExtra("name")
                    ));

                    // Inserted at the top, with today's date taken the same way as the server
                    // stamps, by splitting on a space.
                    data.add(0, new TravelCircleCommentBean(
                                    ACache.get(context).getAsString("img"),
                                    ACache.get(context).getAsString("name"),
                                    MyUtil.getNowTime().split(" ")[0],
                                    comData
                            )

                    );

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    // Resetting to 0 means a later submit without a fresh click takes the reply
                    // path.
                    index = 0;

                } else {

                    if (!TextUtils.isEmpty(str)){
                        // The reply is appended at the end of the clicked row, addressed to the
                        // author of the clicked entry.
                        TravelCircleComment comment = new TravelCircleComment(
                                data.get(position).getComments().get(comPosition).getCommentId(),
                                ACache.get(context).getAsString("userId"),
                                data.get(position).getComments().get(comPosition).getUserNameId(),
                                str,
                                ACache.get(context).getAsString("name"),
                                data.get(position).getComments().get(comPosition).getUserName()

                        );


                        data.get(position).getComments().add(comment);

                        // A row can only be clicked after onSuccess has created the adapter, so it
                        // is not null here.
                        adapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void onError(String errors) {
                Debug.e("comment------------>"+errors);
                MyToast.show(context,getResources().getString(R.string.service_net_exc));


            }
        });
    }


}
