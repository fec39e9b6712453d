/*
 * Sign-up form for an activity. initData fills the header from the intent extras and pre-fills the
 * phone number and a head count of 1. The submit button runs requestData, which checks the fields
 * in a fixed order and then posts the form. The button stays disabled while the request is out. A
 * failure re-enables it; a success finishes the screen.
 */
package com.melmenia.xmly.ui.act.find;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.utils.MyUtil;
import com.melmenia.aextreme.afinal.utils.TimeUtils;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

/**
 * 活动报名。
 * 由活动详情打开（请求码 200），传入 title、id、time（活动起止日期）、start_at；报名成功 setResult(200)
 */
public class Act_Activity_Signup extends BaseAct {

    private EditText et_name, et_phone, et_num, et_remark;
    private Button btn_submit;
    /**
     * Activity id sent back to the server as "id".
     */
    private String id;
    /**
     * Start time as text; an empty value means isStarted never blocks sign-up.
     */
    private String start_at;

    @Override
    public int initLayoutId() {
        return R.layout.act_activity_signup;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.signup_title);
        et_name = (EditText) getView(R.id.signup_name);
        et_phone = (EditText) getView(R.id.signup_phone);
        et_num = (EditText) getView(R.id.signup_num);
        et_remark = (EditText) getView(R.id.signup_remark);
        btn_submit = (Button) getViewAndClick(R.id.signup_submit);
    }

    @Override
    public void initData() {
        id = getIntent().getStringExtra("id");
        start_at = getIntent().getStringExtra("start_at");
        ((TextView) getView(R.id.signup_title)).setText(getIntent().getStringExtra("title"));
        String time = getIntent().getStringExtra("time");
        ((TextView) getView(R.id.signup_time)).setText(getString(R.string.signup_time, time == null ? "" : time));

        // 默认填登录手机号、1人
        SharedPreferences preferences = getSharedPreferences("LoginStatus", Activity.MODE_PRIVATE);
        // Falls back to an empty field when no phone was saved at login.
        et_phone.setText(preferences.getString("phone", ""));
        // The default count of 1 already passes the count check.
        et_num.setText("1");
    }

    @Override
    public void requestData() {
        String name = et_name.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String num = et_num.getText().toString().trim();

        // Only the first failing check shows its toast, and nothing is sent until every check
        // passes.
        if (TextUtils.isEmpty(name)) {
            MyToast.show(context, getString(R.string.hint_name));
        } else if (!MyUtil.isMobile(phone)) {
            MyToast.show(context, getString(R.string.enter_correct_phone));
        } else if (!num.matches("[1-9]\\d*")) {
            MyToast.show(context, getString(R.string.signup_no_num));
        } else if (isStarted()) {
            MyToast.show(context, getString(R.string.Eventhas));
        } else {
            // Disabled so a second tap cannot post again. Only onError turns it back on, because
            // onSuccess leaves the screen.
            btn_submit.setEnabled(false);
            ApiHttp apiHttp = new ApiHttp(context);
            apiHttp.put("id", id);
            apiHttp.put("name", name);
            apiHttp.put("phone", phone);
            apiHttp.put("num", num);
            apiHttp.put("remark", et_remark.getText().toString().trim());
            apiHttp.postToString("http://app-server.example/index.php/api/find/activity-apply", "1", new ApiCallback() {
                @Override
                public void onSuccess(Object resultData) {
                    Debug.e("---报名成功---" + resultData);
                    MyToast.show(context, getString(R.string.submit_success));
                    // The result code carries no data Intent.
                    setResult(200);
                    finish();
                }

                @Override
                public void onError(String errors) {
                    Debug.e("---报名失败---" + errors);
                    btn_submit.setEnabled(true);
                    // An empty server message falls back to the generic network string.
                    MyToast.show(context, TextUtils.isEmpty(errors) ? getString(R.string.service_net_exc) : errors);
                }
            });
        }
    }

    /**
     * 活动是否已开始（同活动详情的判断）
     */
    private boolean isStarted() {
        // Without a start time the activity counts as not started.
        if (TextUtils.isEmpty(start_at)) {
            return false;
        }
        // The current time is formatted and then parsed back by string2Milliseconds, so both sides
        // of the comparison go through the same parser. A difference of exactly 0 counts as not
        // started.
        long currentTime = TimeUtils.string2Milliseconds(MyUtil.getDateTime(System.currentTimeMillis()));
        return currentTime - TimeUtils.string2Milliseconds(start_at) > 0;
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        // Only the submit button is registered for clicks in initView.
        switch (v.getId()) {
            case R.id.signup_submit:
                requestData();
                break;
        }
    }
}
