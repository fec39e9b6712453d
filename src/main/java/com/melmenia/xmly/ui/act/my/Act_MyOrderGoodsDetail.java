/*
 * Shows the details of one order taken from a JSON order list passed in the intent. It uses a
 * hotel layout when the "type" extra is 2 and a goods layout otherwise. initView binds views and
 * hides price, pay and comment widgets by the "status" extra, and initData registers for EventBus
 * and calls updateUI. updateUI fills the views and stores the order id, product id, title and
 * WeChat prepay fields. The submit button sends a WeChat PayReq built from those fields, and the
 * result comes back as a String event that opens a dialog; the confirm button posts a receipt
 * confirmation and returns result 100.
 */
package com.melmenia.xmly.ui.act.my;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.utils.TimeUtils;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.dialog.QuitAndClearDialog;
import com.melmenia.xmly.ui.MainActivity;
import com.melmenia.xmly.ui.act.insc.HotelDatePick;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_MyOrderGoodsDetail extends BaseAct implements QuitAndClearDialog.OnConfirmListener {
    /**
     * pos is the index of the order inside the "data" array, status decides which widgets initView
     * hides, and type picks the hotel (2) or goods layout; only initLayoutId sets type, so it has
     * to run before initView and updateUI read it.
     */
    private int pos, status, type;
    private int pId;
    /**
     * id is the order id kept as text, sent by confirm and passed to the comment screen together
     * with title.
     */
    private String json, id, title;
    private IWXAPI api;
    private TextView order_consignee, order_phone, order_address;
    private Button order_submit, order_pay, order_comment;
    private TextView pop_buy_title, pop_buy_price, pop_buy_money, pop_buy_count;
    private TextView total_price, real_price, order_pay_money;
    private String realPrice;
    private TextView order_no, order_create_time, order_pay_time;
    /**
     * Set only in the hotel branch of updateUI, where it holds the full start_at value shown as
     * the check-in time.
     */
    private String checkInTime;
    private TextView remark;
    private TextView order_no_;
    private ImageView pop_buy_img;
    private TextView order_pay_com, order_order_number;
    private String orderNo;
    private LinearLayout pay_com, pay_order_number;
    private LinearLayout layout;
    /**
     * Filled from the order's per_order JSON in updateUI and left null until then; invokeWxPay
     * copies them into the payment request.
     */
    private String prepay_id, nonce_str, sign;

    @Override
    public int initLayoutId() {
        // A missing extra gives -1, which falls to the goods layout.
        type = getIntent().getIntExtra("type", -1);
        // For example, type 2 loads the hotel "complete" layout, and 0, 1 or a missing extra all
        // load the goods pay layout, so the view ids bound later must match this choice.
        return type == 2 ? R.layout.act_order_hotel_detail_complete : R.layout.act_order_goods_detail_pay;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.order_detail);
        // Creates the handle that invokeWxPay uses to send the payment request; the same app id
        // string is put into req.appId.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");

        status = getIntent().getIntExtra("status", -1);
        json = getIntent().getStringExtra("json");
        // With the default -1 no index in the data array matches, so updateUI fills nothing and
        // the prepay fields stay null.
        pos = getIntent().getIntExtra("pos", -1);
        /* type=2 酒店详情 */
        if (type == 2) {
            // The hotel layout reuses the goods field names for other views: order_consignee shows
            // the hotel title, order_phone the date range, order_address the room type, and the
            // pop_buy_* fields show address, count, guest name and phone.
            order_consignee = getView(R.id.hotel_title);
            order_phone = getView(R.id.hotel_date);
            order_address = getView(R.id.hotel_type);
            pop_buy_title = getView(R.id.hotel_address);
            pop_buy_price = getView(R.id.hotel_count);
            pop_buy_money = getView(R.id.hotel_name);
            pop_buy_count = getView(R.id.hotel_phone);
            layout = getView(R.id.order_layout);
            // In the hotel layout order_no shows the check-in time, while order_no_ shows the
            // actual order number.
            order_no = getView(R.id.hotel_check_in_time);

            total_price = getView(R.id.total_price);
            real_price = getView(R.id.real_price);
            order_no_ = getView(R.id.order_no);
            order_create_time = getView(R.id.order_create_time);
            order_pay_time = getView(R.id.order_pay_time);
            order_pay_money = getView(R.id.order_pay_money);

            order_submit = getViewAndClick(R.id.order_submit);
            order_pay = getViewAndClick(R.id.order_pay);
            order_comment = getViewAndClick(R.id.order_comment);

            // 金额 金额布局 已支付时间
            LinearLayout t_price = getView(R.id.t_price);
            LinearLayout r_price = getView(R.id.r_price);
            LinearLayout pay_time = getView(R.id.pay_time);
            // Status 1 hides the price rows, the pay time and the confirm and comment buttons;
            // status 2 hides only the comment button; any other value leaves everything visible.
            switch (status) {
                case 1:
                    t_price.setVisibility(View.GONE);
                    r_price.setVisibility(View.GONE);
                    pay_time.setVisibility(View.GONE);
                    order_pay.setVisibility(View.GONE);
                    order_comment.setVisibility(View.GONE);
                    break;
                case 2:
                    order_comment.setVisibility(View.GONE);
                    break;
            }
        } else {
            order_consignee = getView(R.id.order_consignee);
            order_phone = getView(R.id.order_phone);
            order_address = getView(R.id.order_address);

            pop_buy_img = getView(R.id.pop_buy_img);
            pop_buy_title = getView(R.id.pop_buy_title);
            pop_buy_price = getView(R.id.pop_buy_price);
            pop_buy_money = getView(R.id.pop_buy_money);
            remark = getView(R.id.remark);
            pop_buy_count = getView(R.id.pop_buy_count);

            order_no = getView(R.id.order_no);
            order_create_time = getView(R.id.order_create_time);
            order_pay_money = getView(R.id.order_pay_money);
            total_price = getView(R.id.total_price);
            real_price = getView(R.id.real_price);
            order_pay_time = getView(R.id.order_pay_time);
            layout = getView(R.id.order_layout);

            // These shipping rows exist only in the goods layout, so the hotel branch never binds
            // them.
            pay_com = getView(R.id.pay_com);
            pay_order_number = getView(R.id.pay_order_number);
            order_pay_com = getView(R.id.order_pay_com);
            order_order_number = getView(R.id.order_order_number);

            order_submit = getViewAndClick(R.id.order_submit);
            order_pay = getViewAndClick(R.id.order_pay);
            order_comment = getViewAndClick(R.id.order_comment);

            // 金额 金额布局 已支付时间
            LinearLayout t_price = getView(R.id.t_price);
            LinearLayout r_price = getView(R.id.r_price);
            LinearLayout pay_time = getView(R.id.pay_time);
            // Same rule as the hotel branch, except that status 1 also hides the two shipping
            // rows.
            switch (status) {
                case 1:
                    t_price.setVisibility(View.GONE);
                    r_price.setVisibility(View.GONE);
                    pay_time.setVisibility(View.GONE);
                    order_pay.setVisibility(View.GONE);
                    order_comment.setVisibility(View.GONE);
                    pay_com.setVisibility(View.GONE);
                    pay_order_number.setVisibility(View.GONE);
                    break;
                case 2:
                    order_comment.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void initData() {
        // The check avoids registering twice if initData runs again, since EventBus throws when
        // the same subscriber registers a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // All data comes from the intent JSON, so updateUI does the work and requestData stays
        // empty.
        updateUI();
    }

    @Override
    public void requestData() {

    }

    @Override
    public void updateUI() {
        try {
            JSONObject object = new JSONObject(json);
            JSONArray data = object.getJSONArray("data");
            // Every entry is visited, but only the one at index pos is read.
            for (int i = 0; i < data.length(); i++) {
                if (i == pos) {
                    JSONObject ob = data.getJSONObject(i);
                    JSONObject product = ob.optJSONObject("product");
                    // Only the first applicant record is used, for name, phone and address.
                    JSONObject user = ob.optJSONArray("apply_user_info").optJSONObject(0);
                    id = ob.optInt("id") + "";
                    Debug.e("-----订单id---->" + id);
                    pId = product.optInt("id");
                    title = ob.optString("title");
                    int comments_count = ob.optInt("comments_count");
                    Debug.e("-------comments_count---0未评论---->" + comments_count);
                    // An order that already has comments hides the comment and confirm buttons and
                    // the whole order_layout, whatever the status was.
                    if (comments_count > 0) {
                        order_comment.setVisibility(View.GONE);
                        order_pay.setVisibility(View.GONE);
                        layout.setVisibility(View.GONE);
                    }

                    int copies = ob.optInt("copies");
                    if (type == 2) {
                        order_consignee.setText(title);
                        String start_at = ob.optString("start_at");
                        String end_at = ob.optString("end_at");
                        // Each date keeps only the text before its first space, so a date-time
                        // value shows just its date part, joined by the word for "to".
                        order_phone.setText(start_at.split(" ")[0] + "至" + end_at.split(" ")[0]);
                        order_address.setText(ob.optString("standard_name"));
                        pop_buy_title.setText(String.format(getString(R.string.hotel_addr), product.optString("address")));
                        pop_buy_price.setText(copies + ob.optString("unit_name"));
                        pop_buy_money.setText(user.optString("name"));
                        pop_buy_count.setText(user.optString("phone"));

                        checkInTime = start_at;
                        order_no.setText(checkInTime);
                        orderNo = ob.optString("order_no");
                        order_no_.setText(orderNo);
                        order_create_time.setText(ob.optString("created_at"));

                        realPrice = ob.optString("real_price");
                        // The same real price is shown both as the paid amount and in the real
                        // price row.
                        order_pay_money.setText("￥" + realPrice);
                        real_price.setText("￥" + realPrice);

                        // gap is the number of days between check-in and check-out, computed by
                        // HotelDatePick from the two parsed dates.
                        int gap = HotelDatePick.getGapCount(HotelDatePick.getStringToDate(context, start_at),
                                HotelDatePick.getStringToDate(context, end_at));

                        double unitPrice = Double.parseDouble(ob.optString("price"));
                        Debug.e("--------dp--->" + unitPrice + "--copies-->" + copies + "---gap-->" + gap);
                        // Total is copies times unit price times days; for example 2 rooms at
                        // 300.0 for 3 days gives 1800.0, and since it is a double the text shows
                        // "￥1800.0".
                        total_price.setText("￥" + (copies * unitPrice * gap));
                        // The order's update time is shown as the pay time.
                        order_pay_time.setText(ob.optString("updated_at"));
                    } else {
                        // 购物车商品详情
                        order_consignee.setText(user.optString("name"));
                        order_phone.setText(user.optString("phone"));
                        order_address.setText(user.optString("address"));

                        // The product image path is appended to the server base address, and a
                        // stock drawable shows if loading fails.
                        Glide.with(context).load("http://travel.example" + product.optString("img")).error(R.drawable.icon_img_load_style1)
                                .into(pop_buy_img);
                        pop_buy_title.setText(title);
                        // The goods layout leaves the price line blank and shows the price in
                        // pop_buy_money instead.
                        pop_buy_price.setText("");
                        pop_buy_money.setText("￥" + ob.optString("price"));
                        pop_buy_count.setText("x" + copies);

                        String remarkText = ob.optString("remark");
                        // An empty or missing remark shows the fixed text for "remark: none".
                        if (TextUtils.isEmpty(remarkText)) {
                            remark.setText("备注：无");
                        } else {
                            remark.setText("备注：" + remarkText);
                        }

                        realPrice = ob.optString("real_price");
                        total_price.setText("￥" + ob.optString("total_price"));
                        real_price.setText("￥" + realPrice);

                        orderNo = ob.optString("order_no");
                        order_no.setText(orderNo);
                        order_create_time.setText(ob.optString("created_at"));
                        order_pay_time.setText(ob.optString("updated_at"));
                        order_pay_money.setText("￥" + realPrice);

                        int express_status = ob.optInt("express_status");
                        // express_status 0 means not yet shipped, so both shipping rows show the
                        // "not yet shipped" text; any other value shows the carrier name and
                        // tracking number.
                        if (express_status == 0) {
                            order_pay_com.setText("暂未发货");
                            order_order_number.setText("暂未发货");
                        } else {
                            order_pay_com.setText(ob.optString("express_name"));
                            order_order_number.setText(ob.optString("express_order"));
                        }
                    }

                    // 支付
                    String per_order = ob.optString("per_order");
                    // per_order is itself a JSON string; if it is absent, optString returns "" and
                    // this constructor throws JSONException, so the views set above stay filled
                    // but the prepay fields are not updated.
                    JSONObject pay = new JSONObject(per_order);
                    prepay_id = pay.optString("prepay_id");
                    nonce_str = pay.optString("nonce_str");
                    sign = pay.optString("sign");
                }
            }
        } catch (JSONException e) {
            // Parse errors are only printed; the screen keeps whatever was filled before the
            // failure.
            e.printStackTrace();
        }
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            // order_submit starts payment with the stored prepay data, and order_pay confirms
            // receipt.
            case R.id.order_submit:
                // 支付
                invokeWxPay();
                break;
            case R.id.order_pay:
                // 确认收货
                confirm();
                break;
            // The product id and order id are passed as text, and this screen then finishes, so
            // leaving the comment screen does not come back here.
            case R.id.order_comment:
                Intent intent = new Intent();
                intent.putExtra("pid", pId + "");
                intent.putExtra("id", id + "");
                intent.putExtra("title", title);
                startAct(intent, Act_MyOrderComment.class);
                finish();
                break;
        }
    }

    /**
     * Posts the order id with type "1" (the lines detail sends "0"); on success it sets result 100
     * and closes, and on error it only shows a toast.
     */
    private void confirm() {
        // 确认收货
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.put("id", id);
        apiHttp.put("type", "1");
        apiHttp.postToString("http://travel.example/index.php/api/user/sure-finish", this, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                MyToast.show(context, "确认收货成功");
                setResult(100);
                finish();
            }

            @Override
            public void onError(String errors) {
                MyToast.show(context, "确认收货失败");
            }
        });
    }

    /* 微信支付 */
    private void invokeWxPay() {
        // Builds the WeChat app-pay request from the prepay_id, nonce_str and sign stored by
        // updateUI.
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = "YOUR_WECHAT_PARTNER_ID";
        req.prepayId = prepay_id;
        req.nonceStr = nonce_str;
        // The timestamp is the current time in whole seconds, from milliseconds divided by 1000.
        req.timeStamp = TimeUtils.getCurTimeMills() / 1000 + "";
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        // The payment result does not return here but arrives later as a String through
        // onPayEvent.
        api.sendReq(req);
    }

    /* 支付监听 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(String code) {
        // "0" means success, "-1" failure and "-2" cancel; any other code shows no dialog, and
        // only the success dialog gets this activity as its confirm listener.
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
        // The flag is ignored; confirming the success dialog opens MainActivity with index "my"
        // through startActClear.
        Intent intent = new Intent();
        intent.putExtra("index", "my");
        startActClear(intent, MainActivity.class);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in initData so the pay event no longer reaches a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
