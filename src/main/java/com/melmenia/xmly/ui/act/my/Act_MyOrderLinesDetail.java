/*
 * Shows the details of one tour-line order taken from a JSON order list passed in the intent,
 * including one list row per registered applicant. initView binds views and hides widgets by the
 * "status" extra. initData registers for EventBus and calls requestData, which parses the chosen
 * order, fills the views and stores the order id, title and WeChat prepay fields. A delayed
 * handler message then scrolls the page back to the top. The pay, confirm and comment buttons
 * follow the same flow as the goods detail screen, except that confirm sends type "0" and returns
 * result 200.
 */
package com.melmenia.xmly.ui.act.my;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.utils.TimeUtils;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.RegistrastrationListAdapter;
import com.melmenia.xmly.bean.RegistrationBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.dialog.QuitAndClearDialog;
import com.melmenia.xmly.ui.MainActivity;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.MyListView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情-线路
 */
public class Act_MyOrderLinesDetail extends BaseAct implements QuitAndClearDialog.OnConfirmListener {
    /**
     * real_price and order_no are kept as text from the order, and id is the numeric order id sent
     * by confirm and passed to the comment screen.
     */
    private String json, title, real_price, order_no;
    private int id, pos;
    private IWXAPI api;
    private ImageView od_img;
    private ScrollView scrollView;
    private TextView od_title, od_date, od_money, od_total_price, od_real_price, od_order_no, order_pay_money,
            od_create_time, od_pay_time;
    private MyListView listView;
    /**
     * requestData only appends to this list and never clears it, so parsing the same order again
     * would add its applicants a second time.
     */
    private ArrayList<RegistrationBean> mData = new ArrayList<>();
    private Button orderComment;
    private String prepay_id, nonce_str, sign;
    /**
     * Any message scrolls the ScrollView to the top; requestData sends one 100 ms after filling
     * the views, so the page is back at its start once the list has been laid out.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            scrollView.scrollTo(0, 0);
            return true;
        }
    });

    @Override
    public int initLayoutId() {
        return R.layout.act_order_lines_detail;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.order_detail);
        scrollView = getView(R.id.scroll_view);
        od_img = getView(R.id.od_img);
        od_title = getView(R.id.od_title);
        od_date = getView(R.id.od_date);
        od_money = getView(R.id.od_money);
        od_total_price = getView(R.id.od_total_price);
        od_real_price = getView(R.id.od_real_price);
        od_order_no = getView(R.id.od_order_no);
        od_create_time = getView(R.id.od_create_time);
        od_pay_time = getView(R.id.od_pay_time);
        listView = getView(R.id.od_list);
        order_pay_money = getView(R.id.order_pay_money);

        // Only the click is needed for the pay button; its view is not kept.
        getViewAndClick(R.id.order_submit);
        Button order_pay = getViewAndClick(R.id.order_pay);
        orderComment = getViewAndClick(R.id.order_comment);
        View totalPriceLayout = getView(R.id.od_layout_price);
        View realPriceLayout = getView(R.id.od_layout1_price);
        View payTimeLayout = getView(R.id.od_layout2_time);
        View payLayout = getView(R.id.pay);

        json = getIntent().getStringExtra("json");
        pos = getIntent().getIntExtra("pos", -1);
        int status = getIntent().getIntExtra("status", -1);
        Debug.e("-----我的订单--线路-->" + status);
        // Status 1 hides the price rows, pay time and both action buttons; status 2 hides only the
        // comment button; status 3 hides the pay area and both buttons; other values change
        // nothing.
        switch (status) {
            case 1:
                totalPriceLayout.setVisibility(View.GONE);
                realPriceLayout.setVisibility(View.GONE);
                payTimeLayout.setVisibility(View.GONE);
                order_pay.setVisibility(View.GONE);
                orderComment.setVisibility(View.GONE);
                break;
            case 2:
                orderComment.setVisibility(View.GONE);
                break;
            case 3:
                payLayout.setVisibility(View.GONE);
                order_pay.setVisibility(View.GONE);
                orderComment.setVisibility(View.GONE);
                break;
        }

        // Created after the views, and used only by invokeWxPay.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
    }

    @Override
    public void initData() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The data comes from the intent JSON, so requestData does the parsing and updateUI stays
        // empty.
        requestData();
    }

    @Override
    public void requestData() {
        try {
            JSONObject ob = new JSONObject(json);
            JSONArray data = ob.optJSONArray("data");
            // Only the entry at index pos is read; with the default -1 nothing is filled and no
            // scroll message is sent.
            for (int i = 0; i < data.length(); i++) {
                if (i == pos) {
                    JSONObject order = data.optJSONObject(i);
                    JSONObject line = order.optJSONObject("line");
                    JSONArray userInfo = order.optJSONArray("apply_user_info");
                    // Each applicant becomes one row holding name, phone, ID card and remark, with
                    // an empty first field.
                    for (int j = 0; j < userInfo.length(); j++) {
                        JSONObject info = userInfo.optJSONObject(j);
                        mData.add(new RegistrationBean("", info.optString("name"), info.optString("phone"),
                                info.optString("id_card"), info.optString("remark")));
                    }
                    listView.setAdapter(new RegistrastrationListAdapter(context, mData));
                    id = order.optInt("id");

                    // The image comes from the order object, while the dates come from its nested
                    // "line" object.
                    Glide.with(context).load("http://travel.example" + order.optString("img")).error(R.drawable.icon_img_load_style1).into(od_img);
                    title = order.optString("title");
                    od_title.setText(title);
                    // Each date keeps only the text before its first space, so a date-time value
                    // shows just its date.
                    od_date.setText(line.optString("start_at").split(" ")[0] + " 至 "
                            + line.optString("end_at").split(" ")[0]);
                    od_money.setText("￥" + order.optString("price"));

                    real_price = order.optString("real_price");
                    od_total_price.setText("￥" + order.optString("total_price"));
                    od_real_price.setText("￥" + real_price);

                    order_no = order.optString("order_no");
                    od_order_no.setText(order_no);
                    od_create_time.setText(order.optString("created_at"));
                    od_pay_time.setText(order.optString("updated_at"));
                    order_pay_money.setText("￥" + real_price);

                    // 支付
                    String per_order = order.optString("per_order");
                    // If per_order is absent, this throws JSONException; the views are already
                    // filled, but the prepay fields and the scroll message are skipped.
                    JSONObject pay = new JSONObject(per_order);
                    prepay_id = pay.optString("prepay_id");
                    nonce_str = pay.optString("nonce_str");
                    sign = pay.optString("sign");

                    // The message contents are ignored; only the 100 ms delay matters.
                    handler.sendEmptyMessageDelayed(0, 100);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.order_submit:
                // 支付
                invokeWxPay();
                break;
            case R.id.order_pay:
                // 确认收货
                confirm();
                break;
            // Passes only the order id and title, and this screen stays open underneath the
            // comment screen.
            case R.id.order_comment:
                Intent intent = new Intent();
                intent.putExtra("id", id + "");
                intent.putExtra("title", title);
                startAct(intent, Act_MyOrderComment.class);
                break;
        }
    }

    /* 微信支付 */
    private void invokeWxPay() {
        // Builds the WeChat app-pay request from the prepay fields stored by requestData, with the
        // timestamp in whole seconds.
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = "YOUR_WECHAT_PARTNER_ID";
        req.prepayId = prepay_id;
        req.nonceStr = nonce_str;
        req.timeStamp = TimeUtils.getCurTimeMills() / 1000 + "";
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        api.sendReq(req);
    }

    /**
     * Posts the order id with type "0"; on success it sets result 200 and closes, and on error it
     * only shows a toast.
     */
    private void confirm() {
        // 确认收货
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.put("id", id + "");
        apiHttp.put("type", "0");
        apiHttp.postToString("http://travel.example/index.php/api/user/sure-finish", this, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                MyToast.show(context, "确认收货成功");
                setResult(200);
                finish();
            }

            @Override
            public void onError(String errors) {
                MyToast.show(context, "确认收货失败");
            }
        });
    }

    /* 支付监听 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(String code) {
        // "0" means success, "-1" failure and "-2" cancel; other codes show nothing, and only the
        // success dialog returns to MainActivity through onConfirmListener.
        QuitAndClearDialog dialog = null;
        switch (code) {
            case "0":
                dialog = new QuitAndClearDialog(context, "支付成功");
                dialog.setListener(this);
                break;
            case "-1":
                dialog = new QuitAndClearDialog(context, "支付失败");
                break;
            case "-2":
                dialog = new QuitAndClearDialog(context, "支付取消");
                break;
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onConfirmListener(int flag) {
        // The flag is ignored; MainActivity opens with index "my" through startActClear.
        Intent intent = new Intent();
        intent.putExtra("index", "my");
        startActClear(intent, MainActivity.class);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in initData so pay events stop reaching this activity once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
