/*
 * Submits a star rating and a text review for an order, then closes. The intent supplies the order
 * id and title, plus a product pid for goods orders. The submit button checks that the text is not
 * blank before requestData posts it. On success a "comment" event is posted through EventBus and
 * the screen finishes.
 */
package com.melmenia.xmly.ui.act.my;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import org.greenrobot.eventbus.EventBus;

/**
 * 订单评价
 * 线路订单传 id、title；商品订单另传 pid（商品id）
 */
public class Act_MyOrderComment extends BaseAct {
    private RatingBar ratingBar;
    private EditText content;
    private String id, pid;

    @Override
    public int initLayoutId() {
        return R.layout.act_my_order_comment;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.order_comment_title);
        TextView title = getView(R.id.order_comment_name);
        ratingBar = getView(R.id.order_comment_score);
        content = getView(R.id.order_comment_content);
        getViewAndClick(R.id.order_comment_submit);

        id = getIntent().getStringExtra("id");
        pid = getIntent().getStringExtra("pid");
        title.setText(getIntent().getStringExtra("title"));
    }

    @Override
    public void initData() {

    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.put("id", id);
        // 0 线路订单 1 商品订单（同确认收货的 type）
        apiHttp.put("type", TextUtils.isEmpty(pid) ? "0" : "1");
        if (!TextUtils.isEmpty(pid)) {
            apiHttp.put("pid", pid);
        }
        // The rating is truncated toward zero, so 3.5 stars is sent as "3" and an untouched bar as
        // "0".
        apiHttp.put("score", (int) ratingBar.getRating() + "");
        apiHttp.put("content", content.getText().toString().trim());
        apiHttp.put("token", ACache.get(context).getAsString("post_token"));
        apiHttp.postToString("http://api.example/index.php/api/user/order-comment", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                Debug.e("------onSuccess---评价-----", resultData);
                MyToast.show(context, getString(R.string.submit_success));
                // 商品订单列表收到后刷新
                EventBus.getDefault().post("comment");
                // finish runs only on success, so a failed submission keeps the rating and text
                // for another try.
                finish();
            }

            @Override
            public void onError(String errors) {
                Debug.e("------onError---评价-----", errors);
                // Shows the error text itself when there is one, otherwise the generic network
                // message.
                MyToast.show(context, TextUtils.isEmpty(errors) ? getString(R.string.service_net_exc) : errors);
            }
        });
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.order_comment_submit:
                // Blank or whitespace-only text blocks submission; a rating alone is not enough.
                if (TextUtils.isEmpty(content.getText().toString().trim())) {
                    MyToast.show(context, getString(R.string.input_content));
                    return;
                }
                requestData();
                break;
        }
    }
}
