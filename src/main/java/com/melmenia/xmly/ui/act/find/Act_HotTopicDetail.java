/*
 * Shows one hot topic as a web page in a header above a paged list of comments and their replies,
 * with input for posting a new comment or replying to one. initData wires up refresh and
 * load-more, sets up the web view, then requests the first page. Each JSON page is parsed in
 * onSuccess and appended to data, which the adapter renders. The fields index, position and
 * comPosition carry the reply target from a tap, through the input dialog, to the post request and
 * its success handler. That handler inserts the new comment locally instead of reloading.
 */
package com.melmenia.xmly.ui.act.find;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;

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
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_HotTopicDetail extends BaseAct implements TravelCommentAdapter.OnClickListener, InputBoxDialog.InputSelectedListener, ApiCallback {

    private WebView webView;
    /**
     * Both come from the launching intent; id is the topic id sent with every request here, and
     * user_id is sent as p_user_id when posting a top-level comment.
     */
    private String id, user_id;
    XRecyclerView xRecyclerView;
    /**
     * Holds one bean per top-level comment and is handed to the adapter when it is created; this
     * code only changes it in place and then notifies the adapter.
     */
    List<TravelCircleCommentBean> data = new ArrayList<>();
    TravelCommentAdapter adapter = null;
    /**
     * Page number starting at 1, sent with each comment request; load-more increments it and
     * refresh resets it.
     */
    int page=1;
    private InputBoxDialog dialog;
    /**
     * Rebuilt for each parsed comment and each posted top-level comment, and each bean is given
     * the list built for it, so reassigning this field leaves earlier beans alone.
     */
    private List<TravelCircleComment> comData;
    /**
     * index is 1 while the dialog posts a top-level comment and 0 while it replies; position and
     * comPosition locate the tapped entry as data[position].getComments()[comPosition].
     */
    private int index, position, comPosition;

    @Override
    public int initLayoutId() {
        return R.layout.act_hot_topic_detail;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.find_travel_hot_detail);

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        user_id = intent.getStringExtra("user_id");
        xRecyclerView = getView(R.id.listview);
        // A single-column grid lays the items out as a plain vertical list.
        xRecyclerView.setLayoutManager(new GridLayoutManager(context,1));
        xRecyclerView.setLoadingMoreProgressStyle(17);
        // The header is inflated without a parent and added to the list, so the web view inside it
        // scrolls together with the comments.
        View header = LayoutInflater.from(context).inflate(R.layout.layout_hot_topic_detail_header,null);
        xRecyclerView.addHeaderView(header);
        xRecyclerView.setItemAnimator(new SlideInLeftAnimator());
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.dip_10);
        xRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));

        // The web view is looked up inside the header rather than the activity layout, because
        // that is where it was inflated.
        webView = getView(header,R.id.webView);

        getViewAndClick(R.id.input);
    }

    @Override
    public void initData() {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // After a one-second delay this returns to page 1 and empties the list before
                // refetching; the notify shows the empty list at once, and refreshComplete runs as
                // soon as the request is issued rather than when its response arrives.
                new Handler().postDelayed(() -> {
                    data.clear();
                    page=1;
                    requestData();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    xRecyclerView.refreshComplete();
                },1000);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(() -> {
                    // The page is advanced before the request so that the response is appended
                    // after what data already holds.
                    page++;
                    requestData();
                    xRecyclerView.loadMoreComplete();
                },1000);
            }
        });
        // The loading state is cleared by showCView when the web page finishes or a comment
        // request fails; a successful comment response does not clear it.
        showLoading();
        init();
        requestData();
    }

    //初始化webView
    private void init() {
        // Enables JavaScript, DOM storage, database and app-cache storage in private app
        // directories, plus zoom and overview layout, so the page is fitted to the screen width.
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE)
                .getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Finishing the page load is what dismisses the loading view shown in initData.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String s) {
                showCView();
            }
        });
        // 加载需要显示的网页
        webView.loadUrl("http://app.example/home/find/find_remen_share?id="+encodeParam(id)+"&token="+encodeParam(ACache.get(context).getAsString("token")));
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp=new ApiHttp(context);
        // Both query values are URL-encoded and page is appended as a number; responses come back
        // to this activity's onSuccess or onError.
        apiHttp.getToString("http://app.example/index.php/api/find/" + "hot-topic-comments?id=" + encodeParam(id)+"&token="+encodeParam(ACache.get(context).getAsString("token"))+"&page="+page, "1", Act_HotTopicDetail.this);
    }

    /**
     * Encodes in UTF-8 form encoding, so a value such as a b&c becomes a+b%26c. A null value stays
     * null, which the callers' string concatenation turns into the text null. UTF-8 is always
     * available, so the raw-value fallback is not expected to run.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
    @Override
    public void onSuccess(Object resultData) {
        try {
            JSONArray array = new JSONObject(resultData.toString()).optJSONArray("data");
            // An empty later page only shows a toast; an empty first page leaves the list empty
            // with no message.
            if ((array == null || array.length() == 0) && page != 1) {
                MyToast.show(context, getResources().getString(R.string.no_more_data));
            }
            // Each array element becomes one bean whose comment list starts with the comment
            // itself and is followed by its replies.
            for (int i = 0; array != null && i < array.length(); i++) {
                comData = new ArrayList<>();
                JSONObject comment = array.optJSONObject(i);
                JSONObject user = comment.optJSONObject("user");
                // The top-level entry uses the comment's own id, and the name from the launching
                // intent as its reply-to name.
                comData.add(new TravelCircleComment(
                        comment.optString("id"),
                        comment.optString("user_id"),
                        comment.optString("p_user_id"),
                        comment.optString("content"),
                        user.optString("nick_name"),
                        getIntent().getStringExtra("name")
                ));
                JSONArray comments = comment.optJSONArray("comments");
                if (comments != null && comments.length() != 0){
                    for (int j = 0; j < comments.length(); j++) {
                        JSONObject reply = comments.optJSONObject(j);
                        JSONObject replyUser = reply.optJSONObject("user");
                        String replyToName=null;
                        if (reply.optJSONObject("reply_to_user") != null) {
                            JSONObject replyToUser = reply.optJSONObject("reply_to_user");
                            replyToName=replyToUser.optString("nick_name");
                        }
                        // Replies take p_id as their comment id, so a reply to a reply is posted
                        // under the same parent; replyToName stays null when the reply has no
                        // reply_to_user object.
                        comData.add(new TravelCircleComment(
                                reply.optString("p_id"),
                                reply.optString("user_id"),
                                reply.optString("p_user_id"),
                                reply.optString("content"),
                                replyUser.optString("nick_name"),
                                replyToName
                        ));
                    }
                }
                data.add(new TravelCircleCommentBean(
                        user.optString("img"),
                        user.optString("nick_name"),
                        comment.optString("created_at").split(" ")[0],
                        comData
                ));
            }
        } catch (JSONException e) {
            // A parse error stops at the failing element; beans added before it stay, and the
            // adapter is still created or notified below.
            e.printStackTrace();
        }
        // The adapter is built on the first response and wrapped so that items scale in only the
        // first time they appear; later responses just notify it.
        if (adapter == null) {
            adapter = new TravelCommentAdapter(context,data,this);
            ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(adapter);
            scaleInAnimationAdapter.setFirstOnly(true);
            scaleInAnimationAdapter.setDuration(500);
            scaleInAnimationAdapter.setInterpolator(new OvershootInterpolator(.5f));
            xRecyclerView.setAdapter(scaleInAnimationAdapter);
        } else {
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onError(String errors) {
        showCView();
        MyToast.show(context,getResources().getString(R.string.service_net_exc));
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()){
            case R.id.input:
                dialog = new InputBoxDialog(context, this);
                // Puts the dialog into top-level comment mode on the topic.
                index = 1;
                showInputDialog();
                break;
            default:
                break;
        }
    }
    /**
     * The keyboard request fires 300 ms later on the Timer's own thread, after the dialog has been
     * shown.
     */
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
    @Override
    public void OnClickListener(int position,int comPosition) {
        // Reply mode and the tapped coordinates are stored before the check, even when the
        // self-reply toast is shown instead of the dialog.
        index = 0;
        this.position = position;
        this.comPosition = comPosition;
        // Compares the tapped entry's author name with the cached name of the current user, which
        // blocks replying to one's own comment.
        if (data.get(position).getComments().get(comPosition).getUserName().equals(ACache.get(context).getAsString("name"))){
            MyToast.show(context,getResources().getString(R.string.not_comment));
        }else{
            dialog = new InputBoxDialog(context, this);
            showInputDialog();
        }

    }

    @Override
    public void InputSelectedListener(String content) {
        if (index == 1) {
            // Top-level comments are posted with p_id 0 and the user_id from the launching intent.
            requestComment(content , "0" , user_id);
        }else{
            // Replies are sent only when content is non-empty, and go under the tapped entry's
            // comment id and to its author's id.
            if (!TextUtils.isEmpty(content)){
                requestComment(content , data.get(position).getComments().get(comPosition).getCommentId() , data.get(position).getComments().get(comPosition).getUserNameId());
            }
        }
    }

    private void requestComment(final String content,String commentId,String userId) {
        Debug.e("----------" +commentId +"-----"+userId);
        ApiHttp http=new ApiHttp(context);
        http.put("id",id);
        http.put("content",content);
        http.put("p_id", commentId);
        http.put("p_user_id", userId);
        // This post uses the post_token cache entry, while the GET requests use token.
        http.put("token",ACache.get(context).getAsString("post_token"));
        http.postToString("http://app.example/index.php/api/find/" + "hot-topic-comment", "1", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                // index is read when the response arrives, so it reflects the dialog mode at that
                // moment rather than when the request was sent.
                if (index == 1) {
                    comData = new ArrayList<>();
                    comData.add(new TravelCircleComment(
                            "0",
                            ACache.get(context).getAsString("userId"),
                            "0",
                            content,
                            ACache.get(context).getAsString("name"),
                            getIntent().getStringExtra("name")
                    ));
                    // The new top-level comment is built from cached user details and today's date
                    // and inserted at the top, instead of refetching the page.
                    data.add(0,new TravelCircleCommentBean(
                            ACache.get(context).getAsString("img"),
                            ACache.get(context).getAsString("name"),
                            MyUtil.getNowTime().split(" ")[0],
                            comData
                    ));
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    // Returns to reply mode after a successful top-level post.
                    index = 0;
                }else{
                    if (!TextUtils.isEmpty(content)){
                        // The local reply reuses the target's comment id and names the tapped
                        // author as the one replied to; it is then appended to that comment's
                        // list.
                        TravelCircleComment comment = new TravelCircleComment(
                                data.get(position).getComments().get(comPosition).getCommentId(),
                                ACache.get(context).getAsString("userId"),
                                data.get(position).getComments().get(comPosition).getUserNameId(),
                                content,
                                ACache.get(context).getAsString("name"),
                                data.get(position).getComments().get(comPosition).getUserName()
                        );
                        data.get(position).getComments().add(comment);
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
