/*
 * Runs the phone-number registration screen. The get-code button checks the number, greys itself
 * out for a 60-second countdown driven by a background Timer thread, and requests an SMS code.
 * That code response supplies the sms_token kept in the token field. The register button refuses
 * to proceed until that token is set, then validates the three inputs in order and posts token,
 * code, phone, password and the stored push id. Tapping one of the three inputs moves focus to it
 * and highlights its box, and the area-code label is filled from the result of Act_Nationality.
 */
package com.melmenia.xmly.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.utils.MyUtil;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.ui.act.Act_Nationality;
import com.melmenia.xmly.utils.ViewUtil;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_Register extends BaseAct {

    private TextView tv_areaCode;
    private EditText et_userName, et_userCode, et_userPassword;
    private Button btn_getCode, btn_register;
    private ImageView iv_delete;
    /**
     * SMS token from the last successful code request; it stays null until one arrives, and
     * onViewClick blocks registration while it is empty.
     */
    private String token;
    /**
     * Request code passed to Act_Nationality and checked again in onActivityResult; both places
     * must use this value.
     */
    public static final int AREA_CODE_REQUEST = 101;
    /**
     * Text of the msg and data fields from the last code response, written in getVerificationCode.
     */
    private String message, data;
    private LinearLayout layout;

    /**
     * Boxes around the three inputs; their backgrounds switch between the on and up drawables to
     * mark which input has focus.
     */
    private LinearLayout userName_layout, userCode_layout, userPassword_layout;

    @Override
    public int initLayoutId() {
        return R.layout.act__register;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.register);
        userName_layout = getView(R.id.register_userName_layout);
        userCode_layout = getView(R.id.register_code_layout);
        userPassword_layout = getView(R.id.register_userPassword_layout);

        et_userName = getViewAndClick(R.id.register_userName); // 用户名（手机号）
        et_userCode = getViewAndClick(R.id.register_code); // 验证码
        et_userPassword = getViewAndClick(R.id.register_userPassword); //密码
        iv_delete = getViewAndClick(R.id.register_delete); // 删除图标
        btn_getCode = getViewAndClick(R.id.register_getCode); // 获取验证码
        btn_register = getViewAndClick(R.id.btn_register); // 完成注册
        tv_areaCode = getViewAndClick(R.id.register_areaCode); // 区号

        layout = getView(R.id.layout);
        ViewUtil.addLayoutListener(layout, btn_register, context);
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
            case R.id.btn_register: // 完成注册
                // Without a token the code request has not succeeded yet, so a code-failure
                // message is shown instead of posting anything.
                if (TextUtils.isEmpty(token)) {
                    MyToast.show(context, getString(R.string.code_failed));
                } else {
                    Register();
                }
                break;
            case R.id.register_areaCode: // 区号
                startActivityForResult(new Intent(this, Act_Nationality.class), AREA_CODE_REQUEST);
                break;
            case R.id.register_userName:
                // Only the tapped input stays focusable. The other two are made non-focusable so
                // that a tap on them arrives here as a click instead of just taking focus, and the
                // box backgrounds are swapped to match.
                et_userCode.setFocusable(false);
                et_userPassword.setFocusable(false);
                et_userName.setFocusable(true);
                et_userName.setFocusableInTouchMode(true);
                et_userName.requestFocus();
                userName_layout.setBackgroundResource(R.drawable.et_bg_box_on);
                userCode_layout.setBackgroundResource(R.drawable.et_bg_box_up);
                userPassword_layout.setBackgroundResource(R.drawable.et_bg_box_up);
                break;
            case R.id.register_delete: // 删除图标
                // Clears only the phone number; code and password are left as typed.
                et_userName.setText("");
                break;
            case R.id.register_code:
                et_userPassword.setFocusable(false);
                et_userName.setFocusable(false);
                et_userCode.setFocusable(true);
                et_userCode.setFocusableInTouchMode(true);
                et_userCode.requestFocus();
                userName_layout.setBackgroundResource(R.drawable.et_bg_box_up);
                userCode_layout.setBackgroundResource(R.drawable.et_bg_box_on);
                userPassword_layout.setBackgroundResource(R.drawable.et_bg_box_up);
                break;
            case R.id.register_getCode: // 获取验证码
                String phone_number = et_userName.getText().toString().trim();
                // The number is trimmed first, so surrounding spaces do not fail the format check.
                if (!MyUtil.isMobile(phone_number)) {
                    MyToast.show(context, getString(R.string.enter_correct_phone));
                } else {
                    // The button is disabled and greyed before the request is sent. The countdown
                    // runs whether or not the request succeeds, and only Timer re-enables the
                    // button after 60 seconds.
                    btn_getCode.setClickable(false);
                    btn_getCode.setBackgroundResource(R.drawable.btn_radius_bg_gray);
                    getAuthCodeTimer();
                    // 获取验证码
                    getVerificationCode();
                }
                break;
            case R.id.register_userPassword:
                et_userCode.setFocusable(false);
                et_userName.setFocusable(false);
                et_userPassword.setFocusable(true);
                et_userPassword.setFocusableInTouchMode(true);
                et_userPassword.requestFocus();
                userName_layout.setBackgroundResource(R.drawable.et_bg_box_up);
                userCode_layout.setBackgroundResource(R.drawable.et_bg_box_up);
                userPassword_layout.setBackgroundResource(R.drawable.et_bg_box_on);
                break;
            default:
                break;
        }
    }

    // 完成注册
    private void Register() {
        // All three inputs are trimmed, so whitespace-only entries count as empty.
        String phone_number = et_userName.getText().toString().trim();
        String code = et_userCode.getText().toString().trim();
        String password = et_userPassword.getText().toString().trim();

        // Checks run in this order and stop at the first failure, showing one message: phone,
        // code, password present, at least 6 characters, then the MyUtil.isPassword rule. For
        // example, a 5-character password shows the length message even if it would also fail the
        // rule.
        if (TextUtils.isEmpty(phone_number)) {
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
            // When no push id was stored in the jpush preferences, "0" is sent as service_token.
            SharedPreferences jpushPreferences = getSharedPreferences("jpush", Context.MODE_PRIVATE);
            String jpushId = jpushPreferences.getString("jpushId", "0");
            ApiHttp apiHttp = new ApiHttp(context);
            apiHttp.put("sms_token", token);
            apiHttp.put("sms_code", code);
            apiHttp.put("phone", phone_number);
            apiHttp.put("password", password);
            apiHttp.put("service_type", "1");
            apiHttp.put("service_token", jpushId);
            apiHttp.postToString("http://travel.example/index.php/api/auth/register", "0", new ApiCallback() {
                @Override
                public void onSuccess(Object resultData) {
                    Debug.e("-----onSuccess-------->", resultData);
                    try {
                        // On success the response's url field is shown as a toast and the screen
                        // closes. If the body is not JSON, the exception is only printed and the
                        // screen stays open.
                        JSONObject jsonObj = new JSONObject(String.valueOf(resultData));
                        String msg = jsonObj.optString("url");
                        MyToast.show(context, msg);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errors) {
                    Debug.e("------onError------->", errors);
                    // Server or network error text is shown to the user as received.
                    MyToast.show(context, errors);
                }
            });
        }
    }

    /**
     * 倒计时60s
     */
    private class Timer extends Thread {
        @Override
        public void run() {
            // Counts from 59 down to 0, sleeping one second before each step, so after
            // getAuthCodeTimer shows 60s the button reads 59s after one second and 0s after sixty.
            // Each update is posted to the UI thread because views may only be touched there. An
            // interrupted sleep is printed and the loop goes on, so that step just comes early.
            for (int i = 59; i >= 0; i--) {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the Runnable captures this step's value.
                final int finalI = i;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_getCode.setText(finalI + "s");
                        // At zero the 0s text is replaced at once by the original label, the
                        // normal background returns and the button accepts clicks again.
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

    //获取验证码返回 sms_token
    private void getVerificationCode() {
        final String phone_number = et_userName.getText().toString().trim();
        ApiHttp apihttp = new ApiHttp(context);
        // The trimmed phone number is the only parameter of this GET request.
        apihttp.putUrl("phone", phone_number);
        apihttp.getToString("http://travel.example/index.php/api/auth/code?", "0", new ApiCallback() {

            @Override
            public void onSuccess(Object resultData) {
                try {
                    JSONObject jsonObj = new JSONObject(String.valueOf(resultData));
                    jsonObj.optInt("status");
                    message = jsonObj.optString("msg");
                    data = jsonObj.optString("data");
                    // getJSONObject throws when data is missing or not an object. The exception is
                    // caught and printed, so token keeps its previous value, and registration
                    // stays blocked if none was set before.
                    JSONObject objectData = jsonObj.getJSONObject("data");
                    token = objectData.optString("sms_token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errors) {
                // Failures are only logged; the countdown keeps running and token is left
                // unchanged.
                Debug.e("-------Act_Register---code--->" + errors);
            }
        });
    }


    private void getAuthCodeTimer() {
        // Shows 60s at once so the first second is covered before Timer's first update to 59s.
        btn_getCode.setText("60s");
        new Timer().start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The area code is taken only when Act_Nationality finishes with RESULT_FIRST_USER and an
        // intent carrying the areaCode extra. Any other result, including a back press that yields
        // RESULT_CANCELED, leaves the label unchanged.
        if (null != data && requestCode == AREA_CODE_REQUEST && resultCode == RESULT_FIRST_USER) {
            tv_areaCode.setText(data.getStringExtra("areaCode"));
        }
    }

}
