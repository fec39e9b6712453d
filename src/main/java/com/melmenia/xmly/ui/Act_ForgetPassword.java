/*
 * Resets a forgotten password in two server round trips. Tapping the get-code button starts a
 * 60-second countdown thread that locks the button, and requests an SMS code for the typed phone.
 * The sms_token in the reply is kept in the token field. Tapping the submit button checks that
 * this token exists, validates the phone, code and password fields, and posts them with the token
 * and the stored push id. Clicks on the three input fields move focus and highlight between them,
 * and the area-code label is filled from the nationality screen's result.
 */
package com.melmenia.xmly.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.utils.MyUtil;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.ui.act.Act_Nationality;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 *
 */

public class Act_ForgetPassword extends BaseAct {
    private EditText et_userName, et_userCode, et_userPassword;
    private Button btn_getCode, btn_forget;
    private LinearLayout userName_layout, userCode_layout, userPassword_layout;
    private TextView tv_areaCode;
    /**
     * Filled only by getVerificationCode's success callback; token stays null until a code request
     * succeeds and parses, and btn_forget refuses to proceed while it is null or empty.
     */
    private String data, message, token;
    /**
     * Request code for the nationality picker, checked again in onActivityResult.
     */
    public static final int AREA_CODE_REQUEST = 101;

    @Override
    public int initLayoutId() {
        return R.layout.act__forget_password;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.find_password);
        userName_layout = getView(R.id.forget_userName_layout);
        userCode_layout = getView(R.id.forget_code_layout);
        userPassword_layout = getView(R.id.forget_userPassword_layout);
        et_userName = getViewAndClick(R.id.forget_userName);
        et_userCode = getViewAndClick(R.id.forget_code);
        et_userPassword = getViewAndClick(R.id.forget_userPassword);
        btn_getCode = getViewAndClick(R.id.forget_getCode);
        btn_forget = getViewAndClick(R.id.btn_forget);
        // The views whose ids onViewClick handles are fetched through getViewAndClick; the three
        // layouts are only restyled and have no case of their own.
        tv_areaCode = getViewAndClick(R.id.forget_areaCode);

    }

    @Override
    public void initData() {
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
            case R.id.forget_areaCode:
                startActivityForResult(new Intent(Act_ForgetPassword.this, Act_Nationality.class), AREA_CODE_REQUEST);
                break;

            // 用户名输入框
            case R.id.forget_userName:
                // Only the tapped field stays focusable, so focus cannot remain on another field;
                // setFocusable(false) also clears touch-mode focusability, which is why the tapped
                // field turns it back on before requestFocus.
                et_userCode.setFocusable(false);
                et_userPassword.setFocusable(false);
                et_userName.setFocusable(true);
                et_userName.setFocusableInTouchMode(true);
                et_userName.requestFocus();

                // The tapped field's container gets the on background and the other two get the up
                // background, so exactly one box looks active.
                userName_layout.setBackgroundResource(R.drawable.et_bg_box_on);
                userCode_layout.setBackgroundResource(R.drawable.et_bg_box_up);
                userPassword_layout.setBackgroundResource(R.drawable.et_bg_box_up);
                break;

            // 验证码输入框
            case R.id.forget_code:
                et_userPassword.setFocusable(false);
                et_userName.setFocusable(false);
                et_userCode.setFocusable(true);
                et_userCode.setFocusableInTouchMode(true);
                et_userCode.requestFocus();

                userName_layout.setBackgroundResource(R.drawable.et_bg_box_up);
                userCode_layout.setBackgroundResource(R.drawable.et_bg_box_on);
                userPassword_layout.setBackgroundResource(R.drawable.et_bg_box_up);
                break;

            // 获取验证码
            case R.id.forget_getCode:
                // The button is disabled before the timer starts and is re-enabled only when the
                // timer reaches zero, so further taps cannot send another request within the 60
                // seconds.
                btn_getCode.setClickable(false);
                btn_getCode.setBackgroundResource(R.drawable.btn_radius_bg_gray);
                getAuthCodeTimer();                 //获取验证码计时器
                getVerificationCode();              //发送验证码
                break;

            // 密码输入框
            case R.id.forget_userPassword:
                et_userCode.setFocusable(false);
                et_userName.setFocusable(false);
                et_userPassword.setFocusable(true);
                et_userPassword.setFocusableInTouchMode(true);
                et_userPassword.requestFocus();

                userName_layout.setBackgroundResource(R.drawable.et_bg_box_up);
                userCode_layout.setBackgroundResource(R.drawable.et_bg_box_up);
                userPassword_layout.setBackgroundResource(R.drawable.et_bg_box_on);
                break;

            // 修改密码按钮
            case R.id.btn_forget:
                  // Without a token from a successful code request the change cannot be submitted,
                  // so the user is told the code step failed.
                  if (TextUtils.isEmpty(token)){
                      MyToast.show(context,getString(R.string.code_failed));
                  }else {
                      ModifyPassword() ;     //修改密码
                  }
                break;
        }
    }

    /**
     * 修改密码
     **/
    private void ModifyPassword() {
        // Checks run in order and only the first failure is shown: empty phone, empty code, empty
        // password, fewer than 6 characters, then MyUtil.isPassword; a 5-character password, for
        // example, stops at the length check even if isPassword would also reject it.
        final String phone = et_userName.getText().toString().trim();
        final String code = et_userCode.getText().toString().trim();
        final String password = et_userPassword.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            MyToast.show(context, getString(R.string.enter_phone));
        } else if (TextUtils.isEmpty(code)) {
            MyToast.show(context, getString(R.string.enter_code));
        } else if (TextUtils.isEmpty(password)) {
            MyToast.show(context, getString(R.string.enter_pw));
        } else if (password.length() < 6) {
            MyToast.show(context, getString(R.string.enter_pw_least));
        } else if (!MyUtil.isPassword(password)) {
            MyToast.show(context, getString(R.string.enter_pw_only));
        } else {

            SharedPreferences jpushPreferences = getSharedPreferences("jpush", MODE_PRIVATE);
            // Falls back to "0" when no push id has been saved, so service_token is always sent.
            String jpushId = jpushPreferences.getString("jpushId", "0");

            ApiHttp apiHttp = new ApiHttp(context);
            // The request pairs the token from getVerificationCode with the code the user typed.
            apiHttp.put("sms_token", token);
            apiHttp.put("sms_code", code);
            apiHttp.put("phone", phone);
            apiHttp.put("password", password);
            apiHttp.put("service_type","1");
            apiHttp.put("service_token",jpushId);
            Debug.e("-----shareId-------->",jpushId);
            apiHttp.postToString("http://api.example/index.php/api/auth/change-password", "0", new ApiCallback() {
                @Override
                public void onSuccess(Object resultData) {
                    Debug.e("-----onSuccess-------->",resultData);
                    try {
                        // On success the response's url field is shown as a toast and the screen
                        // closes; if the body is not a JSON object the exception is only logged
                        // and the screen stays open.
                        JSONObject object = new JSONObject(String.valueOf(resultData));
                        String urlData = object.optString("url");
                        MyToast.show(Act_ForgetPassword.this.context,urlData);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errors) {
                    Debug.e("------onError------->",errors);
                    // The server's error text is only logged; the user sees a generic failure
                    // message.
                    MyToast.show(Act_ForgetPassword.this.context,getString(R.string.change_pw_failed));
                }
            });
        }
    }

    /**
     * 获取验证码
     **/
    private void getVerificationCode() {
        String phone = et_userName.getText().toString();
        ApiHttp apihttp = new ApiHttp(context);
        apihttp.putUrl("phone", phone);
        apihttp.getToString("http://api.example/index.php/api/auth/code?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                Debug.e("-------getVerificationCode------>",String.valueOf(resultData));
                try {
                    // msg and data are assigned before the nested lookup; if data is missing or
                    // not an object, getJSONObject throws and token keeps its previous value,
                    // which is null on the first request.
                    JSONObject object = new JSONObject(String.valueOf(resultData));
                    message = object.optString("msg");
                    data = object.optString("data");
                    token = object.getJSONObject("data").optString("sms_token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request leaves token unchanged, so btn_forget later reports the failure.
            @Override
            public void onError(String errors) {
            }
        });
    }

    /**
     * 获取验证码计时器
     **/
    private void getAuthCodeTimer() {
        // Shows the full count at once; the thread then ticks from 59 down to 0, one second apart,
        // so the button stays locked for 60 seconds.
        btn_getCode.setText("60s");
        new Timer().start();
    }

    /**
     * 计时线程
     **/
    private class Timer extends Thread {
        @Override
        public void run() {
            // Each pass sleeps first and then publishes i, so after 1 s the label reads 59s and
            // after 60 s it reaches 0; an interrupt is only logged and the loop keeps counting.
            for (int i = 59; i >= 0; i--) {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The loop variable is copied into a final local so the anonymous Runnable can
                // capture it; view changes go through runOnUiThread because this loop runs on a
                // background thread.
                final int finalI = i;
                Act_ForgetPassword.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_getCode.setText(finalI + "s");
                        // At zero the 0s label is at once replaced by the original text, and the
                        // button's background and clickability are restored.
                        if (finalI == 0) {
                            btn_getCode.setBackgroundResource(R.drawable.btn_radius_bg);
                            btn_getCode.setText(R.string.register_getCode);
                            btn_getCode.setClickable(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * 输入地区编号回调获取地区编号显示
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker may return no data, so the extra is read only when data exists, the request
        // code matches and the picker returned RESULT_FIRST_USER.
        if (data != null) {
            if (requestCode == AREA_CODE_REQUEST && resultCode == RESULT_FIRST_USER) {
                tv_areaCode.setText(data.getStringExtra("areaCode"));
            }
        }
    }

}
