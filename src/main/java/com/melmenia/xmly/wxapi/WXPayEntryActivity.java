package com.melmenia.xmly.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melmenia.aextreme.afinal.utils.Debug;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果. The pay app starts this activity with its reply; the result goes to the pay
 * screens as an EventBus String: "0" paid, "-2" cancelled, "-1" any failure. Shows nothing.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        if (!handle(getIntent())) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!handle(intent)) {
            finish();
        }
    }

    /**
     * False when the intent holds no reply of the pay app.
     */
    private boolean handle(Intent intent) {
        try {
            return api.handleIntent(intent, this);
        } catch (RuntimeException e) {
            Debug.e("----WXPayEntry---->" + e);
            return false;
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Debug.e("----支付结果---->" + resp.errCode + " " + resp.errStr);
        String code;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            code = "0";
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            code = "-2";
        } else {
            code = "-1";
        }
        EventBus.getDefault().post(code);
        finish();
    }
}
