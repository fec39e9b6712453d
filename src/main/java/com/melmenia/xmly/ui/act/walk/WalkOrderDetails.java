/*
 * Detail screen for one companion walk post. initData reads the "id" extra (default -1) and
 * requests that post. The reply fills the text views, loads the cover and the publisher's avatar
 * with Glide, renders the HTML content in a WebView, and keeps title, price, start, end, ceiling
 * and the publisher id in fields. updateUI reads those fields to set the sign-up button, so it
 * runs only after the reply has been parsed. A click on sign-up passes the same fields to
 * RegFormationWalk.
 */
package com.melmenia.xmly.ui.act.walk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.utils.TimeUtils;
import com.melmenia.aextreme.afinal.view.CircleImageView;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结伴详情. Started with the mate id (id:int) from the walk list and from my walks; is_sure:int
 * comes only from the walks I joined. The sign-up button opens RegFormationWalk.
 */
public class WalkOrderDetails extends BaseAct {
    private ImageView img;
    private CircleImageView head;
    private TextView title, date, price, time, address, ceiling, desc;
    private WebView webView;
    private Button sign;

    /**
     * From the "id" extra, -1 when absent; used in the request path and passed on at sign-up.
     */
    private int id;
    /**
     * Filled from the reply and handed on to RegFormationWalk.
     */
    private String wTitle, wPrice, start, end, userId;
    /**
     * Sign-up ceiling from "ceiling" via optInt, so 0 when the reply lacks it.
     */
    private int count;

    @Override
    public int initLayoutId() {
        return R.layout.act_walk_details;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.walk_detail);
        img = getView(R.id.walk_detail_img);
        head = getView(R.id.walk_detail_head);
        title = getView(R.id.walk_detail_title);
        date = getView(R.id.walk_detail_date);
        price = getView(R.id.walk_detail_price);
        time = getView(R.id.walk_detail_time);
        address = getView(R.id.walk_detail_address);
        ceiling = getView(R.id.walk_detail_ceiling);
        desc = getView(R.id.walk_detail_desc);
        webView = getView(R.id.walk_detail_web);
        sign = getViewAndClick(R.id.walk_detail_sign);
    }

    @Override
    public void initData() {
        id = getIntent().getIntExtra("id", -1);
        Debug.e("-----mate id-->" + id);
        showLoading();
        requestData();
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        // The post id is part of the path; the token goes as a query parameter.
        apiHttp.getToString("http://travel.example/index.php/api/mate/" + id + "?", this, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                showCView();
                try {
                    JSONObject data = new JSONObject(String.valueOf(resultData)).getJSONObject("data");
                    wTitle = data.optString("title");
                    wPrice = data.optString("price");
                    start = data.optString("start_at");
                    end = data.optString("end_at");
                    count = data.optInt("ceiling");
                    JSONObject user = data.optJSONObject("user");
                    // A missing user object leaves userId empty, which makes updateUI skip the
                    // own-post check.
                    userId = user == null ? "" : user.optString("id");

                    title.setText(wTitle);
                    // Keeps only the text before the first space, i.e. the date part of a "date
                    // time" value; a value with no space is shown whole.
                    date.setText(getString(R.string.walk_publish_at, data.optString("created_at").split(" ")[0]));
                    price.setText(getString(R.string.walk_price, wPrice));
                    time.setText(getString(R.string.walk_time, start, end));
                    address.setText(getString(R.string.walk_address, data.optString("address")));
                    ceiling.setText(getString(R.string.walk_ceiling, count));
                    desc.setText(data.optString("desc"));
                    // Image paths in the reply are appended to the image host; the placeholder
                    // also serves as the error image.
                    Glide.with((Context) context).load("http://images.example" + data.optString("img"))
                            .placeholder(R.drawable.icon_img_load_style1).error(R.drawable.icon_img_load_style1).into(img);
                    // The avatar is loaded only when the reply carries a user object.
                    if (user != null) {
                        Glide.with((Context) context).load("http://images.example" + user.optString("img"))
                                .error(R.drawable.icon_img_load_style1).into(head);
                    }
                    String content = data.optString("content");
                    if (!TextUtils.isEmpty(content)) {
                        // images in the content are relative upload paths
                        webView.loadDataWithBaseURL("http://images.example", content, "text/html", "utf-8", null);
                    }
                    // Called here because it depends on start and userId, which are set just
                    // above.
                    updateUI();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errors) {
                Debug.e("-----结伴详情失败------" + errors);
                // A failed request shows the no-network state and a toast; the button keeps its
                // layout state since updateUI is not called.
                noInternet();
                MyToast.show(context, getString(R.string.service_net_exc));
            }
        });
    }

    /**
     * The sign-up button: closed once I have joined, for my own walk and after the start.
     */
    @Override
    public void updateUI() {
        long startMills = TimeUtils.string2Milliseconds(start);
        // Checks run in order and the first match wins: already joined (the "is_sure" extra is
        // present, whatever its value), own post (publisher id equals the cached "userId"),
        // already started. An own post that has started shows the "mine" text, not the started
        // text.
        if (getIntent().hasExtra("is_sure")) {
            sign.setText(R.string.registration);
            sign.setEnabled(false);
        } else if (!TextUtils.isEmpty(userId) && userId.equals(ACache.get(context).getAsString("userId"))) {
            sign.setText(R.string.walk_mine);
            sign.setEnabled(false);
        } else if (startMills != -1 && startMills < TimeUtils.getCurTimeMills()) {
            sign.setText(R.string.Eventhas);
            sign.setEnabled(false);
        } else {
            sign.setText(R.string.walk_sign);
            sign.setEnabled(true);
        }
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.walk_detail_sign:
                Intent intent = new Intent();
                // The same id read from the intent, so RegFormationWalk signs up for this post.
                intent.putExtra("id", id);
                intent.putExtra("title", wTitle);
                intent.putExtra("price", wPrice);
                intent.putExtra("start", start);
                intent.putExtra("end", end);
                // 报名人数上限
                intent.putExtra("count", count);
                startAct(intent, RegFormationWalk.class);
                break;
        }
    }
}
