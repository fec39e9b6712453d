/*
 * Builds a hotel booking from a room passed in through extras. The user picks dates on
 * HotelDatePick (request 100), changes the room count and enters the guest's name and phone, then
 * submits one reservation request. start, end, nights and rooms are shared state, and every change
 * to them goes through showOrder, which redraws the date range, the room count and the total. The
 * server reply decides the next screen, and after a parsed reply this screen finishes.
 */
package com.melmenia.xmly.ui.act.insc;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.utils.MyUtil;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.ViewUtil;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 酒店预订：房型来自酒店详情页（cate_id 酒店、relation_id 房型、fee 每晚价格、title 酒店名、sub 房型名），
 * 选日期、房间数、填入住人后下单；要付款时去确认订单页，不用付款时到 Act_UserPay（tag 2）。
 */
public class HotelOrderAct extends BaseAct {

    private TextView dateTv, countTv, moneyTv;
    private EditText name, phone, remark;
    /**
     * Hotel and room ids, sent as product_id and relation_id when ordering.
     */
    private String cate_id, relation_id, title, sub;
    /**
     * Price per room per night; 0 when the fee extra is missing or is not a number.
     */
    private double fee;
    /**
     * Stay days as yyyy-MM-dd; showOrder drops the first five characters to show MM-dd.
     */
    private String start, end;
    private int nights = 1;
    private int rooms = 1;
    /**
     * Set while a reservation request is in flight, so repeated taps send only one request.
     */
    private boolean isSubmitting;

    @Override
    public int initLayoutId() {
        return R.layout.act_hotel_order;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.insc_hotel_order);
        dateTv = getView(R.id.hotel_order_date_tv);
        countTv = getView(R.id.hotel_order_count);
        moneyTv = getView(R.id.hotel_order_money);
        name = getView(R.id.hotel_order_name);
        phone = getView(R.id.hotel_order_phone);
        remark = getView(R.id.hotel_order_remark);
        getViewAndClick(R.id.hotel_order_date);
        getViewAndClick(R.id.hotel_order_reduce);
        getViewAndClick(R.id.hotel_order_add);
        getViewAndClick(R.id.hotel_order_submit);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        cate_id = intent.getStringExtra("cate_id");
        relation_id = intent.getStringExtra("relation_id");
        title = intent.getStringExtra("title");
        sub = intent.getStringExtra("sub");
        String feeStr = intent.getStringExtra("fee");
        try {
            // A null extra also throws, and the catch handles it because it takes any Exception.
            fee = Double.parseDouble(feeStr);
        } catch (Exception e) {
            Debug.e("-----HotelOrderAct fee----->" + feeStr);
            fee = 0;
        }
        ((TextView) getView(R.id.hotel_order_title)).setText(title);
        ((TextView) getView(R.id.hotel_order_sub)).setText(sub);
        ((TextView) getView(R.id.hotel_order_price)).setText(getString(R.string.insc_room_price, ViewUtil.formatDouble(fee)));

        // 默认今天入住、明天离店
        Calendar c = Calendar.getInstance();
        // By default the stay starts today. These strings use HotelDatePick's format so the picker
        // can parse them back.
        start = HotelDatePick.getDateToString(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, 1);
        end = HotelDatePick.getDateToString(c.getTime());
        nights = 1;
        showOrder();
    }

    private double total() {
        // Example: a fee of 199.0 with 2 rooms and 3 nights gives 1194.0.
        return fee * rooms * nights;
    }

    private void showOrder() {
        // substring(5) turns "yyyy-MM-dd" into "MM-dd", so start and end must keep that format.
        dateTv.setText(getString(R.string.insc_stay, start.substring(5), end.substring(5), nights));
        countTv.setText("" + rooms);
        moneyTv.setText("￥" + ViewUtil.formatDouble(total()));
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.hotel_order_date:
                Intent intent = new Intent(context, HotelDatePick.class);
                intent.putExtra("start", start);
                intent.putExtra("end", end);
                // Request code 100 is the one onActivityResult checks.
                startActivityForResult(intent, 100);
                break;
            case R.id.hotel_order_reduce:
                // The room count never drops below 1; adding has no upper limit.
                if (rooms > 1) {
                    rooms--;
                    showOrder();
                }
                break;
            case R.id.hotel_order_add:
                rooms++;
                showOrder();
                break;
            case R.id.hotel_order_submit:
                requestData();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns no RESULT_OK, so the previous stay stays as it was.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            start = data.getStringExtra("start");
            end = data.getStringExtra("end");
            Date in = HotelDatePick.getStringToDate(context, start);
            Date out = HotelDatePick.getStringToDate(context, end);
            // Nights are worked out again from the returned strings instead of read from the
            // nights extra; the picker returns only when this value is positive.
            nights = HotelDatePick.getGapCount(in, out);
            showOrder();
        }
    }

    /**
     * 下单（同特产下单接口，多带入住、离店日期）
     */
    @Override
    public void requestData() {
        String userName = name.getText().toString().trim();
        String userPhone = phone.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            MyToast.show(context, getString(R.string.insc_guest_name_hint));
            return;
        }
        // Validation runs before the in-flight check, so a rejected form never leaves isSubmitting
        // set.
        if (!MyUtil.isMobile(userPhone)) {
            MyToast.show(context, getString(R.string.enter_correct_phone));
            return;
        }
        if (isSubmitting) {
            return;
        }
        isSubmitting = true;
        String trim = remark.getText().toString().trim();
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.put("product_id", cate_id);
        apiHttp.put("relation_id", relation_id);
        // The room count is sent as copies, the same field a product order uses for quantity.
        apiHttp.put("copies", "" + rooms);
        apiHttp.put("pay_type", "1");
        apiHttp.put("is_use_coupon", "0");
        apiHttp.put("remark", TextUtils.isEmpty(trim) ? "无" : trim);
        // 姓名^电话^邮箱^地址
        apiHttp.put("user", userName + "^" + userPhone + "^" + "^");
        apiHttp.put("start_at", start);
        apiHttp.put("end_at", end);
        Debug.e("------hotel order-->" + cate_id + "--relation_id--" + relation_id + "--rooms--" + rooms
                + "--" + start + "~" + end);
        apiHttp.postToString("http://travel.example/index.php/api/reserve/product", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                // The flag is reset first, so a parse failure below still allows another submit.
                isSubmitting = false;
                Debug.e("------hotel order onSuccess-----" + resultData);
                try {
                    JSONObject data = new JSONObject(String.valueOf(resultData)).getJSONObject("data");
                    Intent intent = new Intent();
                    intent.putExtra("tag", 2);
                    JSONObject per_order = data.optJSONObject("per_order");
                    // A missing or empty per_order object means there is nothing to pay, and the
                    // user goes to the pay result page with tag 2.
                    if (per_order == null || per_order.length() == 0) {
                        startAct(intent, Act_UserPay.class);
                    } else {
                        JSONObject order = data.optJSONObject("order");
                        // The local total is the fallback amount; a non-empty real_price from the
                        // server replaces it.
                        String payMoney = ViewUtil.formatDouble(total());
                        if (order != null) {
                            if (!TextUtils.isEmpty(order.optString("real_price"))) {
                                payMoney = order.optString("real_price");
                            }
                            intent.putExtra("order_no", order.optString("order_no"));
                            // Only the date part before the first space is passed on.
                            intent.putExtra("created_at", order.optString("created_at").split(" ")[0]);
                        }
                        intent.putExtra("payMoney", payMoney);
                        intent.putExtra("prepay_id", per_order.optString("prepay_id"));
                        intent.putExtra("nonce_str", per_order.optString("nonce_str"));
                        intent.putExtra("sign", per_order.optString("sign"));
                        startAct(intent, LocalTypeDetailOrderConfirmAct.class);
                    }
                    // This runs after either branch's startAct. On a JSONException it is skipped
                    // and the user stays on the form.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.show(context, getString(R.string.service_net_exc));
                }
            }

            @Override
            public void onError(String errors) {
                // The server's error text is shown as it is.
                isSubmitting = false;
                Debug.e("-----hotel order onError------" + errors);
                MyToast.show(context, errors);
            }
        });
    }

    @Override
    public void updateUI() {

    }
}
