/*
 * Builds and submits an order for one product. It reads image, fee, quantity and ids from the
 * launching intent and shows the line total. It then fetches the user's delivery addresses and the
 * coupons usable for that total, each asynchronously. The chosen address index and coupon position
 * are kept in fields that the address screen result and the voucher popup callbacks update, and
 * requestData reads both when submit is tapped. The reserve response picks the next screen: the
 * payment confirm screen when the server returns prepay data, otherwise the user payment screen.
 */
package com.melmenia.xmly.ui.act.insc;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.utils.MyUtil;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.AddressBean;
import com.melmenia.xmly.bean.PopUseVoucherBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.popwindow.UseVoucherPopwin;
import com.melmenia.xmly.ui.act.my.Act_Address;
import com.melmenia.xmly.utils.ViewUtil;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ApiCallback only for the coupon-list request; the address and reserve requests
 * pass anonymous callbacks instead.
 */
public class LocalTypeDetailOrderAct extends BaseAct implements UseVoucherPopwin.OnVoucherPickListener, ApiCallback {

    private RelativeLayout pickAddress;//选择的地址
    private RelativeLayout addAddress;//添加的地址
    private TextView consignee;
    private TextView productName;
    private TextView title;
    private TextView price;
    private TextView phone;
    private TextView specifications;
    private TextView count;
    private TextView voucherName;
    private TextView voucherPrice;
    private EditText remark;
    private TextView payMoney;
    private ImageView orderImg;
    private UseVoucherPopwin popwin;
    /**
     * Filled by the coupon-list response; the popup hands back indexes into this list.
     */
    private List<PopUseVoucherBean> vouchers = new ArrayList<>();
    /**
     * Index into vouchers of the chosen coupon, or -1 for none; requestData sends is_use_coupon 0
     * for -1 and 1 plus the coupon id otherwise.
     */
    private int position = -1;
    /**
     * Unit fee times quantity before any coupon; boxed, so it stays null until initData computes
     * it.
     */
    private Double priceAll;
    private String tv_name;
    private String tv_maddress;
    private String product_id;
    private TextView tv_address;
    private String cate_id;
    /**
     * Every successful address fetch appends to this list, so a refetch must clear it first, as
     * onActivityResult does.
     */
    private List<AddressBean.DataBean> addresses = new ArrayList<>();
    /**
     * Selects both the consignee shown on screen and the user field sent on submit.
     */
    private int addressPos = 0;//选中的地址
    private AddressBean addressBean;
    private String num;

    @Override
    public int initLayoutId() {
        return R.layout.act_detail_order;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.submit_order);
        pickAddress = getViewAndClick(R.id.order_pick_address);
        addAddress = getViewAndClick(R.id.order_add_address);
        getViewAndClick(R.id.order_voucher_pick);
        getViewAndClick(R.id.order_submit);
        consignee = getView(R.id.order_consignee);
        tv_address = getViewAndClick(R.id.order_address);
        productName = getView(R.id.order_title);
        title = getView(R.id.order_title);
        price = getView(R.id.order_price);
        phone = getView(R.id.order_phone);
        specifications = getView(R.id.order_specifications);
        count = getView(R.id.order_count);
        voucherName = getView(R.id.order_voucher_name);
        voucherPrice = getView(R.id.order_voucher_price);
        remark = getView(R.id.order_remark);
        payMoney = getView(R.id.order_pay_money);
        orderImg = getView(R.id.order_img);
    }

    @Override
    public void initData() {
        // Starts with the first address; the request is asynchronous, so the address views fill in
        // after initData returns.
        getAddress(0);
        String img = getIntent().getStringExtra("img");
        cate_id = getIntent().getStringExtra("cate_id");
        product_id = getIntent().getStringExtra("product_id");
        String fee = getIntent().getStringExtra("fee");
        num = getIntent().getStringExtra("num");
        String name = getIntent().getStringExtra("name");
        // The image extra is a path appended to the server host; the fallback drawable is shown if
        // loading fails.
        Glide.with(context).load("http://travel.example" + img).error(R.drawable.icon_img_load_style1).into(orderImg);
        productName.setText(name);
        // Fee times count: fee "40.5" and num "2" give 81.0. The String.valueOf round trip leaves
        // the value unchanged, and a missing or non-numeric extra throws here.
        priceAll = Double.parseDouble(String.valueOf(Double.parseDouble(fee) * Integer.parseInt(num)));
        price.setText("￥" + fee);
        count.setText("x" + num);
        payMoney.setText("￥" + priceAll);
        // Must run after priceAll is set, because the coupon query sends it as the fee.
        getVoucher();

    }

    @Override
    public void requestData() {
        //product_id=2&copies=1&pay_type=1&remark=&relation_id=&user标识用户地址
        ApiHttp apiHttp = new ApiHttp(context);
        // The request's product_id is filled from the cate_id extra, while the product_id extra
        // goes out as relation_id further down.
        apiHttp.put("product_id", cate_id);
        apiHttp.put("copies", "" + num);
        apiHttp.put("pay_type", "1");
        String remarkText = remark.getText().toString().trim();
        // An empty or whitespace-only remark is replaced by a fixed word, so the remark field is
        // never sent blank.
        if (TextUtils.isEmpty(remarkText)) {
            apiHttp.put("remark", "无");
        } else {
            apiHttp.put("remark", remarkText);
        }
        // position is -1 until a coupon is picked, and it returns to -1 when the popup's clear
        // callback runs.
        if (position == -1) {
            apiHttp.put("is_use_coupon", "0");
            Debug.e("--nono-");
        } else if (position != -1) {
            apiHttp.put("is_use_coupon", "1");
            apiHttp.put("coupon_id", "" + vouchers.get(position).getId());
            Debug.e("-yes--" + vouchers.get(position).getId());
        }
        apiHttp.put("relation_id", product_id);
        // Joins name, phone, an empty email slot and the address with ^, giving for example
        // "A^123^^B".
        String userInfo = addresses.get(addressPos).getName() + "^"
                + addresses.get(addressPos).getPhone() + "^" + "^" + addresses.get(addressPos).getAddress();
        apiHttp.put("user", userInfo);
//        [string]userinfo： ^联系电话^联系邮箱^联系地址(英文格式---姓名^电话^邮箱^地址)
        Debug.e("------product_id-->" + cate_id
                + ",copies:" + num
                + ",pay_type:1" + ",remark" + remark.getText().toString().trim() + ",is_use_coupon:0"
                + ",relation_id:" + product_id + ",user:" + userInfo);
        // On success the screen finishes and then routes on whether the response data carries a
        // per_order object.
        apiHttp.postToString("http://travel.example/index.php/api/reserve/product", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                Debug.e("------onSuccess-----" + resultData);
                finish();
                try {
                    JSONObject object = new JSONObject(String.valueOf(resultData));
                    JSONObject data = object.getJSONObject("data");
                    Intent intent = new Intent();
                    intent.putExtra("tag", 1);
                    // optString gives an empty string when per_order is absent; in that case the
                    // plain payment screen opens with tag 1.
                    if (TextUtils.isEmpty(data.optString("per_order"))) {
                        startAct(intent, Act_UserPay.class);
                    } else {
                        JSONObject per_order = data.getJSONObject("per_order");
                        per_order.optString("appid");
                        per_order.optString("mch_id");
                        String prepay_id = per_order.optString("prepay_id");
                        String nonce_str = per_order.optString("nonce_str");
                        String sign = per_order.optString("sign");
                        JSONObject order = data.getJSONObject("order");
                        String order_no = order.optString("order_no");
                        String real_price = order.optString("real_price");
                        String created_at = order.optString("created_at");
                        // Keeps only the part of created_at before the first space.
                        intent.putExtra("created_at", created_at.split(" ")[0]);
                        intent.putExtra("order_no", order_no);
                        // The amount comes from the displayed total rather than real_price, so it
                        // includes any coupon discount: "￥61.0" becomes "61.0".
                        intent.putExtra("payMoney", payMoney.getText().toString().trim().split("￥")[1]);
                        intent.putExtra("prepay_id", prepay_id);
                        intent.putExtra("nonce_str", nonce_str);
                        intent.putExtra("sign", sign);
                        startAct(intent, LocalTypeDetailOrderConfirmAct.class);
                    }
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errors) {
                Debug.e("-----onError------" + errors);
                // Reserve errors are shown to the user; the screen stays open so the order can be
                // resubmitted.
                MyToast.show(context, errors);
            }
        });
    }

    @Override
    public void updateUI() {

    }

    /**
     * Fetches the saved delivery addresses using the cached token and, when any exist, shows the
     * one at pos. pos must fall inside the returned list, or the get calls throw.
     */
    private void getAddress(int pos) {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.getToString("http://travel.example/index.php/api/user/delivery?token="
                + ACache.get(context).getAsString("token"), "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                showCView();
                Debug.e("-----onSuccess-----" + resultData);
                addressBean = new Gson().fromJson(String.valueOf(resultData), AddressBean.class);
                // With no addresses only the add-address row is visible, and addresses stays
                // empty.
                if (addressBean.getData() == null || addressBean.getData().size() == 0) {
                    pickAddress.setVisibility(View.GONE);
                    addAddress.setVisibility(View.VISIBLE);
                } else {
                    for (int i = 0; i < addressBean.getData().size(); i++) {
                        addresses.add(addressBean.getData().get(i));
                    }
                    // addressPos changes only when data arrives, so a submit before that uses the
                    // previous index.
                    addressPos = pos;
                    pickAddress.setVisibility(View.VISIBLE);
                    addAddress.setVisibility(View.GONE);
                    consignee.setText(getString(R.string.order_consignee) + "：" + addresses.get(pos).getName());
                    tv_address.setText(getString(R.string.my_stAdd) + "："+addresses.get(pos).getAddress());
                    phone.setText(getString(R.string.my_manage_put_contacts_style) + "：" + addresses.get(pos).getPhone());
                    Debug.e("----datas.size()--" + addresses.size());
                }

            }

            @Override
            public void onError(String errors) {
                Debug.e("-----onError-----" + errors);
            }
        });
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.order_pick_address:
                Intent intent1 = new Intent(context, Act_Address.class);
                intent1.putExtra("address", "1");
                startActivityForResult(intent1, 100);
                break;
            case R.id.order_add_address:
                // Disabled for one second so a double tap cannot open the address screen twice.
                v.setEnabled(false);
                v.postDelayed(()->v.setEnabled(true),1000);
                Intent intent = new Intent(context, Act_Address.class);
                intent.putExtra("address", "1");
                startActivityForResult(intent, 100);//跳转到编辑地址
                break;
            case R.id.order_voucher_pick:
                // With no coupons loaded, a toast is shown instead of the popup.
                if (MyUtil.isEmpty(vouchers)) {
                    MyToast.show(context, getString(R.string.toa));
                    return;
                }
                // A new popup is built on each tap from the current list, with this screen
                // receiving both the pick and the clear callbacks.
                popwin = new UseVoucherPopwin(context, vouchers);
                popwin.showPopWin(this);
                popwin.setListener(this);
                break;
            case R.id.order_submit:
                requestData();

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIn) {
        super.onActivityResult(requestCode, resultCode, dataIn);
        // Only result code 2 from the address screen is handled; it carries the chosen index as
        // the string extra pos.
        if (requestCode == 100 && resultCode == 2) {
            // Cleared before refetching because getAddress appends to the list.
            addresses.clear();
            String pos = dataIn.getStringExtra("pos");
            Debug.e("---------" + pos);
            if (!TextUtils.isEmpty(pos)) {
                getAddress(Integer.parseInt(pos));
            }
        }
    }

    @Override
    public void onVoucherPickConfirm(int pos) {//代金券选中后回调的方法
        position = pos;
        String fee = vouchers.get(position).getFee();
        voucherPrice.setText(getString(R.string.totprice) + fee);
        // The payable amount is the line total minus the coupon fee, floored at zero. With a total
        // of 81.0, a fee of 100 shows ￥0.0 and a fee of 20 shows 61.0 after formatting.
        double dFee = Double.parseDouble(fee);
        Double payable = priceAll - dFee;
        if (payable < 0) {
            payMoney.setText("￥0.0");
        } else {
            payMoney.setText("￥" + ViewUtil.formatDouble(payable));
        }
        Debug.e("----" + vouchers.get(position).getTitle());
        voucherName.setText(vouchers.get(position).getTitle());

    }

    @Override
    public void onNoUserClickListener() {
        voucherName.setText(getString(R.string.Nocouponsselected));
        voucherPrice.setText("");
        position = -1;
        // Restores the undiscounted line total.
        payMoney.setText("￥" + priceAll);
    }

    private void getVoucher() {//首次进来请求代金券数据
        ApiHttp apiHttp = new ApiHttp(context);
        // Queries by the line total with use_type 2, so the server lists coupons for this amount.
        apiHttp.putUrl("fee", priceAll);
        apiHttp.putUrl("use_type", 2);
        apiHttp.getToString("http://travel.example/index.php/api/line/coupon-list?", "0", this);

    }

    @Override
    public void onSuccess(Object resultData) {
        Debug.e("-----onSuccess-------" + resultData);
        try {
            JSONObject object = new JSONObject(String.valueOf(resultData));
            JSONArray array = object.getJSONArray("data");
            Debug.e("-----array--->" + array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject ob = array.getJSONObject(i);
                int id = ob.optInt("id");
                JSONObject couponObj = ob.getJSONObject("coupon");
                String title =couponObj.optString("title");
                String type = ob.optString("type");
                String total_fee = ob.optString("total_fee");
                String fee = ob.optString("fee");
                int is_limit_time = ob.optInt("is_limit_time");
                String start_at = ob.optString("start_at");
                String end_at = ob.optString("end_at");
                // Only the last coupon is built with the final flag true; every coupon gets false
                // for the flag before it.
                if (i == array.length() - 1) {
                    vouchers.add(new PopUseVoucherBean(id, title, type, total_fee, fee, is_limit_time, start_at, end_at, false, true));
                } else {
                    vouchers.add(new PopUseVoucherBean(id, title, type, total_fee, fee, is_limit_time, start_at, end_at, false, false));
                }
            }
            MyUtil.isEmpty(vouchers);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onError(String errors) {
        // Errors are only logged; vouchers stays empty, so tapping the coupon row shows the toast.
        Debug.e("-----onError-------" + errors);
    }
}
