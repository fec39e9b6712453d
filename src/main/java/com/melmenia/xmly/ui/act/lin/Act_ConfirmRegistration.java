/*
 * Shows the order summary for a line booking, lets the user apply one coupon, and submits the
 * order. initView reads the traveler list, line id, period id, unit price, title and date from the
 * intent and computes the total as price times traveler count. initData binds the travelers to the
 * list, and requestData loads the coupons usable for that total into vouchers. The coupon pop-up
 * reports back through onVoucherPickConfirm or onNoUserClickListener, which update the picked
 * index and the shown amount. submit posts the order and opens one of two payment screens,
 * depending on whether the server returns pre-order payment data, then closes this screen.
 */
package com.melmenia.xmly.ui.act.lin;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.utils.MyUtil;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.RegistrastrationListAdapter;
import com.melmenia.xmly.bean.PopUseVoucherBean;
import com.melmenia.xmly.bean.RegistrationBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.popwindow.UseVoucherPopwin;
import com.melmenia.xmly.ui.act.insc.Act_UserPay;
import com.melmenia.xmly.ui.act.insc.LocalTypeDetailOrderConfirmAct;
import com.melmenia.xmly.utils.ViewUtil;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_ConfirmRegistration extends BaseAct implements UseVoucherPopwin.OnVoucherPickListener {
    private TextView title;
    private TextView date;
    private TextView count;
    private TextView line_name;
    private TextView line_price;
    private CheckBox confirmCbPay;
    private CheckBox confirmCb;
    private TextView money;
    private MyListView listView;
    private List<RegistrationBean> mData;
    private int id;
    private int dateId;
    private String price;
    /**
     * Undiscounted amount, unit price times traveler count; coupon picks only change the text in
     * money, never this value.
     */
    private Double totalMoney;
    private TextView coupon;
    private List<PopUseVoucherBean> vouchers = new ArrayList<>();
    /**
     * Id of the picked voucher, 0 until one is picked; sent as coupon_id.
     */
    private int couponId = 0;
    /**
     * Index of the picked voucher in vouchers, or -1 for none; submit derives is_use_coupon from
     * it.
     */
    private int position = -1;
    private RelativeLayout layout;

    @Override
    public int initLayoutId() {
        return R.layout.act_confirmregistration;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.confirmregistration_title);
        title = getView(R.id.confirm_title);
        date = getView(R.id.confirm_date);
        count = getView(R.id.confirm_count);

        //优惠券dialog
        layout = getViewAndClick(R.id.confirm_coupon);
        line_name = getView(R.id.line_voucher_name);
        line_price = getView(R.id.line_voucher_price);


        //cb选择
        confirmCbPay = getView(R.id.confirm_cb_pay);

        money = getView(R.id.confirm_money);
        listView = getView(R.id.list_view);
        getViewAndClick(R.id.confirm_submit);

        // The traveler list must be present, since its size is read right below for the count text
        // and the total.
        mData = getIntent().getParcelableArrayListExtra("data");
        id = getIntent().getIntExtra("id", 0);
        dateId = getIntent().getIntExtra("dateId", -1);
        price = getIntent().getStringExtra("price");
        title.setText(getIntent().getStringExtra("title"));
        date.setText(getIntent().getStringExtra("date"));

        count.setText(String.format(getString(R.string.buy_count), mData.size(), price, mData.size()));
        // Example: price "120.5" and 3 travelers give 361.5; a null or non-numeric price makes
        // parseDouble throw here.
        totalMoney = Double.parseDouble(price) * mData.size();
        money.setText("￥" + totalMoney);


    }

    @Override
    public void initData() {

        listView.setAdapter(new RegistrastrationListAdapter(context, mData));
        //获取优惠列表
        requestData();
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        // Coupons are requested for the undiscounted total, so the server can filter by amount.
        apiHttp.putUrl("fee", totalMoney);
        apiHttp.putUrl("use_type", 1);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));

        apiHttp.getToString("http://app.example/index.php/api/line/coupon-list?", this, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                String json = resultData.toString();
                try {
                    JSONObject object = new JSONObject(json);
                    JSONArray data = object.optJSONArray("data");

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject ob = data.getJSONObject(i);
                        int id = ob.optInt("id");
                        // A missing coupon object throws JSONException, which ends the loop;
                        // vouchers added before it are kept.
                        JSONObject coup = ob.getJSONObject("coupon");
                        String title = coup.optString("title");

                        String type = ob.optString("type");
                        String total_fee = ob.optString("total_fee");
                        String fee = ob.optString("fee");
                        int is_limit_time = ob.optInt("is_limit_time");
                        String start_at = ob.optString("start_at");
                        String end_at = ob.optString("end_at");

                        // Every voucher gets false as its ninth constructor argument, and only the
                        // last entry gets true as its tenth.
                        if (i == data.length() - 1) {
                            vouchers.add(new PopUseVoucherBean(id, title, type, total_fee, fee, is_limit_time, start_at, end_at, false, true));

                        } else {
                            vouchers.add(new PopUseVoucherBean(id, title, type, total_fee, fee, is_limit_time, start_at, end_at, false,false));

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errors) {
            }
        });

    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(final View v) {
        switch (v.getId()) {
            case R.id.confirm_submit:
                submit();
                break;

            case R.id.confirm_coupon:
                // With no vouchers loaded, or the request still pending or failed, a toast is
                // shown instead of the pop-up.
                if (MyUtil.isEmpty(vouchers)) {
                    MyToast.show(context, getString(R.string.no_preferential_activities));
                    return;
                }
                UseVoucherPopwin popwin = new UseVoucherPopwin(context, vouchers);
                // The pop-up reports the user's choice back through this activity's
                // onVoucherPickConfirm and onNoUserClickListener.
                popwin.setListener(this);
                popwin.showPopWin(this);


                break;
        }
    }

    private void submit() {
        int isUseCoupon;
        // A picked voucher (position other than -1) sends is_use_coupon 1, otherwise 0.
        if(position==-1){
            isUseCoupon=0;
        }else {
            isUseCoupon=1;
        }


        int payType=1;
        // payType is 1 either way; an unchecked pay box stops submission with a prompt before any
        // request is sent.
        if(confirmCbPay.isChecked()){
            payType=1;
        }else {
            MyToast.show(context,"请选择支付方式!");
            return;
        }
        // Travelers are joined with '#' between their toString forms, e.g. three travelers give
        // "a#b#c" with no trailing separator.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mData.size(); i++) {
            if (i == mData.size() - 1) {
                sb.append(mData.get(i).toString());
            } else sb.append(mData.get(i).toString() + "#");
        }


        ApiHttp apiHttp = new ApiHttp(context);

        apiHttp.put("line_id", id + "");
        apiHttp.put("date_id", dateId + "");
        apiHttp.put("is_use_coupon", isUseCoupon + "");
        apiHttp.put("coupon_id", couponId + "");
        apiHttp.put("copies", mData.size() + "");
        apiHttp.put("pay_type", payType + "");
        apiHttp.put("user", sb.toString());
        Debug.e("----->line_id:"+id+",date_id:"+dateId+",is_use_coupon:"+ isUseCoupon+",coupon_id:"+couponId+",copies:"+mData.size()+",pay_type:"+ payType+",user:"+sb.toString());

        apiHttp.postToString("http://app.example/index.php/api/line", this, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                Debug.e("-----resultData--->"+resultData.toString());
                String json = resultData.toString();
                try {
                    JSONObject data = new JSONObject(json).optJSONObject("data");
                    Intent intent = new Intent();
                    intent.putExtra("tag", 0);
                    // optString gives "" when per_order is absent, so an order without pre-order
                    // data goes to Act_UserPay with tag 0.
                    if (TextUtils.isEmpty(data.optString("per_order"))) {
                        startAct(intent, Act_UserPay.class);
                    } else {

                        JSONObject perOrder = data.optJSONObject("per_order");
                        JSONObject order = data.optJSONObject("order");
                        String prepay_id = perOrder.optString("prepay_id");
                        String nonce_str = perOrder.optString("nonce_str");
                        String sign = perOrder.optString("sign");
                        String orderNo = order.optString("order_no");
                        int realPrice = order.optInt("real_price");

                        intent.putExtra("order_no", orderNo);
                        // The pay amount is the text after the currency sign in money, so it
                        // carries any coupon discount, e.g. "￥250.0" gives "250.0".
                        intent.putExtra("payMoney", money.getText().toString().split("￥")[1]);
                        intent.putExtra("prepay_id", prepay_id);
                        intent.putExtra("nonce_str", nonce_str);
                        intent.putExtra("sign", sign);
                        //1:表示从团期
                        intent.putExtra("type", "1");
                        startAct(intent, LocalTypeDetailOrderConfirmAct.class);
                    }

                    // Runs after either screen is started; a response that is not JSON skips it
                    // and the screen stays open.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(String errors) {
                Debug.e("------errors---->"+errors);
            }
        });

    }

    @Override
    public void onVoucherPickConfirm(int num) {
        couponId = vouchers.get(num).getId();
        position = num;
        double fee = Double.parseDouble(vouchers.get(num).getFee());
        double showFee = 0.0;

        // Type "0" always subtracts the fee. Other types subtract only when the total is at least
        // the fee; otherwise showFee stays 0.0. Example: total 300 and fee 50 give 250, while
        // total 30 and fee 50 give 0.0.
        if (vouchers.get(num).getType().equals("0")) {

            showFee = totalMoney - fee;
        } else {//满减的逻辑
            if (totalMoney > fee) {
                showFee = totalMoney - fee;
            } else if (totalMoney == fee) {
                showFee = totalMoney - fee;
            }
        }
        line_name.setText(vouchers.get(num).getTitle());
        line_price.setText("￥" + vouchers.get(num).getFee());
        // Keeps the shown amount from going negative, e.g. type "0" with total 30 and fee 50 gives
        // -20, shown as 0.0.
        if (showFee < 0) {
            showFee = 0.0;
        }
        money.setText("￥" + ViewUtil.formatDouble(showFee));
    }

    @Override
    public void onNoUserClickListener() {
        // Clears the coupon display and restores the undiscounted total as the shown amount.
        line_name.setText(getString(R.string.Nocouponsselected));
        line_price.setText("");
        position = -1;
        money.setText("￥" + totalMoney);
    }
}
