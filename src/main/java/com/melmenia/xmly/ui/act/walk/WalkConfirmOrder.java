/*
 * Shows an order summary for the registrant list and product extras passed from RegFormationWalk.
 * On submit it posts the application to the server. A successful reply's payment fields are parsed
 * and passed on to LocalTypeDetailOrderConfirmAct, and this screen closes. The total shown on
 * screen is also what is forwarded as the payment amount.
 */
package com.melmenia.xmly.ui.act.walk;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.ConfirmOrderAdapter;
import com.melmenia.xmly.bean.RegistrationBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.ui.act.insc.LocalTypeDetailOrderConfirmAct;
import com.melmenia.xmly.utils.ViewUtil;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.MyListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 */
public class WalkConfirmOrder extends BaseAct {
    private MyListView listView;
    private TextView confirmTitle, date, count, money;
    private CheckBox confirm_cb_pay;
    private ArrayList<RegistrationBean> data;
    private int id;
    private String title, start, end, price;

    @Override
    public int initLayoutId() {
        return R.layout.act_walk_order;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.order_confirm_order);
        getViewAndClick(R.id.confirm_submit);
        confirmTitle = getView(R.id.confirm_title);

        date = getView(R.id.confirm_date);
        count = getView(R.id.confirm_count);
        confirm_cb_pay = getView(R.id.confirm_cb_pay);
        listView = getView(R.id.list_view);
        money = getView(R.id.confirm_money);

        id = getIntent().getIntExtra("id", -1);
        title = getIntent().getStringExtra("title");
        price = getIntent().getStringExtra("price");
        start = getIntent().getStringExtra("start");
        end = getIntent().getStringExtra("end");
    }

    @Override
    public void initData() {
        // data must be non-null here, because its size drives the total, the count line and the
        // copies parameter.
        data = getIntent().getParcelableArrayListExtra("data");
        listView.setAdapter(new ConfirmOrderAdapter(context, data));
        confirmTitle.setText(title);
        // Only the part of start before the first space is shown; for example "2019-05-01 08:00"
        // shows "2019-05-01". Start must not be null.
        date.setText(start.split(" ")[0]);
        // The total is the unit price times the number of registrants. For example, price "99.5"
        // with 2 registrants gives 199.0 before ViewUtil.formatDouble. The price must parse as a
        // number or Double.parseDouble throws.
        money.setText("￥" + ViewUtil.formatDouble(Double.parseDouble(price) * data.size()));
        count.setText(String.format(getString(R.string.buy_count), 1, price, data.size()));
    }

    @Override
    public void requestData() {
        // Submission is blocked until the pay-method checkbox is ticked; pay_type below is always
        // sent as "1".
        if (!confirm_cb_pay.isChecked()) {
            MyToast.show(context, "请选择支付方式!");
        } else {
            StringBuilder sb = new StringBuilder();
            // Joins each bean's toString() with "#" and no trailing separator. For example, three
            // registrants give "A#B#C".
            for (int i = 0; i < data.size(); i++) {
                if (i == data.size() - 1) {
                    sb.append(data.get(i).toString());
                } else {
                    sb.append(data.get(i).toString() + "#");
                }
            }
            Debug.e("-------mate_id---->" + id + "  ----sb->" + sb.toString());
            ApiHttp apiHttp = new ApiHttp(context);
            apiHttp.put("mate_id", id + "");
            // copies is the registrant count, matching the multiplier used for the displayed
            // total.
            apiHttp.put("copies", data.size() + "");
            apiHttp.put("pay_type", "1");
            apiHttp.put("user", sb.toString());
            apiHttp.postToString("https://api.example/index.php/api/mate/apply", this, new ApiCallback() {
                @Override
                public void onSuccess(Object resultData) {
                    Debug.e("-----resultData--->" + resultData.toString());
                    String result = resultData.toString();
                    try {
                        // The reply must contain data.per_order and data.order objects. The
                        // payment fields come from per_order and the order number from order.
                        JSONObject object = new JSONObject(result);
                        JSONObject orderData = object.optJSONObject("data");
                        JSONObject perOrder = orderData.optJSONObject("per_order");
                        JSONObject order = orderData.optJSONObject("order");

                        String prepay_id = perOrder.optString("prepay_id");
                        String nonce_str = perOrder.optString("nonce_str");
                        String sign = perOrder.optString("sign");
                        String order_no = order.optString("order_no");
                        order.optInt("real_price");
                        Intent intent = new Intent();
                        intent.putExtra("tag", 3);
                        intent.putExtra("order_no", order_no);
                        // The payment amount is the text after "￥" in the total view set in
                        // initData. For example, "￥199.0" yields "199.0".
                        intent.putExtra("payMoney", money.getText().toString().split("￥")[1]);
                        intent.putExtra("prepay_id", prepay_id);
                        intent.putExtra("nonce_str", nonce_str);
                        intent.putExtra("sign", sign);
                        intent.putExtra("type", "1");
                        startAct(intent, LocalTypeDetailOrderConfirmAct.class);
                        // Finishing here removes the confirm screen, so going back from the
                        // payment screen does not return to it and allow a second submission.
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errors) {
                    // Server or network error text is shown to the user as-is, and the screen
                    // stays open so the user can retry.
                    MyToast.show(context, errors);
                    Debug.e("------errors---->" + errors);
                }
            });
        }

    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_submit:
                // The submit button triggers the request through requestData.
                requestData();
                break;
        }
    }

}
