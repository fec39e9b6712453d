/*
 * Shows the order number and payable amount passed in by the order screen. On tap it sends a
 * payment request, built from the stored prepay id, nonce and signature, through the WeChat SDK.
 * The result arrives later as a string code on the main thread via EventBus, so the activity
 * registers in initView and unregisters in onDestroy. Confirming the success dialog returns to
 * MainActivity with a tab chosen by the tag extra, clearing the activity stack.
 */
package com.melmenia.xmly.ui.act.insc;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.TimeUtils;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.dialog.QuitAndClearDialog;
import com.melmenia.xmly.ui.MainActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.SortedMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalTypeDetailOrderConfirmAct extends BaseAct implements QuitAndClearDialog.OnConfirmListener {

    private TextView date;
    private TextView number;
    private TextView money;
    private CheckBox checkBox;
    private IWXAPI api;
    private String nonce_str;
    private String prepay_id;
    private String sign;
    /**
     * Origin of the order, read from the intent with a default of 0; after a successful payment it
     * picks the MainActivity index.
     */
    private int tag;

    private String type;
    private SortedMap<Object, Object> parameters;

    @Override
    public int initLayoutId() {
        return R.layout.act_order_confirm;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.order_confirm_order);
        date = getView(R.id.order_confirm_date);
        number = getView(R.id.order_confirm_number);
        money = getView(R.id.order_confirm_money);
        checkBox = getView(R.id.order_confirm_cb);
        getViewAndClick(R.id.order_confirm_go);
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        // The check keeps the same subscriber from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initData() {
        String order_no = getIntent().getStringExtra("order_no");
        String real_price = getIntent().getStringExtra("payMoney");
        tag = getIntent().getIntExtra("tag", 0);
        prepay_id = getIntent().getStringExtra("prepay_id");
        nonce_str = getIntent().getStringExtra("nonce_str");
        sign = getIntent().getStringExtra("sign");
        number.setText("" + order_no);
        money.setText("￥" + real_price);
        Debug.e("-----prepay_id-->" + prepay_id + "\n"
                + "--nonce_str-->" + nonce_str + "\n"
                + "--timestamp------>" + TimeUtils.getCurTimeMills() / 1000);
    }

    @Override
    public void requestData() {

    }

    @Override
    public void updateUI() {

    }


    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.order_confirm_go:
                invokeWxPay();
                break;
        }
    }

    private void invokeWxPay() {
        PayReq req = new PayReq();
        //请自己准备应用appId
        req.appId = "YOUR_WX_APP_ID";
        //请自己准备商家id
        req.partnerId = "YOUR_WX_PARTNER_ID";
        req.prepayId = prepay_id;
        req.nonceStr = nonce_str;
        // Timestamp in whole seconds since the epoch, taken at tap time rather than when the order
        // was created.
        req.timeStamp = "" + TimeUtils.getCurTimeMills() / 1000;
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        api.sendReq(req);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(String code) {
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
        Intent intent = new Intent();
        switch (tag) {
            case 0://线路
                intent.putExtra("index", "line");
                startActClear(intent, MainActivity.class);
                break;
            case 1://产品--item
                intent.putExtra("index", "find");
                startActClear(intent, MainActivity.class);
                break;
            case 2://产品
                intent.putExtra("index", "find");
                startActClear(intent, MainActivity.class);
                break;
            case 3://导游
                intent.putExtra("index", "book");
                startActClear(intent, MainActivity.class);
                break;
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so no payment events are delivered to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
