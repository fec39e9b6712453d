/*
 * Logs a user in with phone and password and, on success, caches the session and profile and opens
 * the main screen. The login button triggers requestData, which validates both fields and posts
 * them with the stored push id. The success callback seeds default location values if none are
 * cached, records the login in the LoginStatus preferences, copies token and user fields into
 * ACache, then starts MainActivity and finishes. Other clicks move focus between the two fields,
 * hide the keyboard, clear the phone field, or open the area-code, forgot-password and register
 * screens.
 */
package com.melmenia.xmly.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.ui.act.Act_Nationality;
import com.melmenia.xmly.utils.ViewUtil;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 *
 */

public class Act_Login extends BaseAct {
    private EditText et_userName, et_userPassword;
    private LinearLayout userName_layout, userPassword_layout, loginLayout;
    private TextView tv_areaCode;
    private Button btn_reg;
    /**
     * Created in initView and used by the login callback to store session and profile values by
     * key.
     */
    private ACache aCache;

    @Override
    public int initLayoutId() {
        return R.layout.act__login;
    }

    @Override
    public void initView() {
        aCache = ACache.get(context);
        setTbTitle(R.string.login);
        userName_layout = getView(R.id.login_userName_layout);
        userPassword_layout = getView(R.id.login_userPassword_layout);
        et_userName = getViewAndClick(R.id.login_userName);
        et_userPassword = getViewAndClick(R.id.login_userPassword);
        loginLayout = getViewAndClick(R.id.login_layout);
        getViewAndClick(R.id.login_forgetPassword);
        getViewAndClick(R.id.login_delete);
        getViewAndClick(R.id.btn_login);
        btn_reg = getViewAndClick(R.id.btn_register);
        tv_areaCode = getViewAndClick(R.id.login_areaCode);
        // loginLayout is passed here and is also registered for clicks, where a tap on it hides
        // the keyboard.
        ViewUtil.addLayoutListener(loginLayout, btn_reg, context);
    }

    @Override
    public void initData() {
    }

    @Override
    public void requestData() {
        // Also a BaseAct override; here the login button calls it directly. Only the first empty
        // field is reported.
        String userName = et_userName.getText().toString().trim();
        String passWord = et_userPassword.getText().toString().trim();

        if (TextUtils.isEmpty(userName)) {
            MyToast.show(context, getString(R.string.enter_phone));

        } else if (TextUtils.isEmpty(passWord)) {
            MyToast.show(context, getString(R.string.enter_pw));

        } else {

            SharedPreferences jpushPreferences = getSharedPreferences("jpush", MODE_PRIVATE);
            // Defaults to "0" when no push id has been saved.
            String jpushId = jpushPreferences.getString("jpushId", "0");

            ApiHttp apiHttp = new ApiHttp(context);
            // The fields are read again from the views rather than reusing userName and passWord;
            // both are trimmed the same way, so the values match.
            apiHttp.put("phone", et_userName.getText().toString().trim());
            apiHttp.put("password", et_userPassword.getText().toString().trim());
            apiHttp.put("service_type", "1");
            apiHttp.put("service_token", jpushId);
            apiHttp.postToString("http://api.example/index.php/api/auth/login", "0", new ApiCallback() {
                @Override
                public void onSuccess(Object resultData) {
                    // Defaults are written only when no province is cached, so location values
                    // stored earlier are not overwritten by a later login.
                    if (TextUtils.isEmpty(aCache.getAsString("province"))) {
                        aCache.put("province", "\u56db\u5ddd\u7701");
                        aCache.put("city", "\u6210\u90fd\u5e02");
                        aCache.put("lat", "30.6574840000");
                        aCache.put("lot", "104.0658350000");
                    }

                    // apply writes in the background; the flag and the trimmed phone and password
                    // are saved before the response body is parsed.
                    SharedPreferences sp = getSharedPreferences("LoginStatus", Context.MODE_PRIVATE);
                    SharedPreferences.Editor sp_edit = sp.edit();
                    sp_edit.putBoolean("isLogin", true);
                    sp_edit.putString("phone", et_userName.getText().toString().trim());
                    sp_edit.putString("password", et_userPassword.getText().toString().trim());
                    sp_edit.apply();
                    try {
                        // The body must hold a data object containing a user object; if either is
                        // missing, getJSONObject throws, the exception is only logged, and the
                        // screen stays open without navigating.
                        JSONObject data = new JSONObject(String.valueOf(resultData)).getJSONObject("data");
                        JSONObject userInfo = data.getJSONObject("user");

                        String post_token = data.optString("token");
                        // Two forms are kept: post_token holds the raw value and token its
                        // URL-encoded form, so a raw token a+b/c= is stored as a%2Bb%2Fc%3D.
                        String token = URLEncoder.encode(post_token);
                        aCache.put("token", token);
                        aCache.put("post_token", post_token);
                        aCache.put("userId", userInfo.optString("id"));
                        aCache.put("name", userInfo.optString("nick_name"));
                        aCache.put("img", userInfo.optString("img"));
                        aCache.put("sex", userInfo.optString("sex"));
                        aCache.put("integral", userInfo.optString("integral"));
                        aCache.put("check_days", userInfo.optString("check_days"));
                        // optInt returns 0 when auth_status is absent or not numeric, so the
                        // cached value is then "0".
                        aCache.put("auth_status", userInfo.optInt("auth_status") + "");

                        String openId = userInfo.optString("open_id");
                        // org.json's optString turns a JSON null into the text "null", so both
                        // that and an empty value are stored as "-1".
                        if (!TextUtils.isEmpty(openId) && !openId.equals("null")) {
                            aCache.put("open_id", openId);
                        } else {
                            aCache.put("open_id", "-1");
                        }

                        // MainActivity receives the index extra "yc", and finish removes the login
                        // screen from the back stack.
                        Intent intent = new Intent();
                        intent.putExtra("index", "yc");
                        startAct(intent, MainActivity.class);
                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errors) {
                    // The server message is matched against two fixed texts, each mapped to a
                    // localized string; any other error text gets the generic service message.
                    if (errors.equals("\u5e10\u53f7\u4e0d\u5b58\u5728\u6216\u88ab\u7981\u7528")) {
                        MyToast.show(Act_Login.this.context, getResources().getString(R.string.account_no_exist));
                    } else if (errors.equals("\u4fe1\u606f\u586b\u5199\u6709\u8bef,\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5")) {
                        MyToast.show(Act_Login.this.context, getResources().getString(R.string.user_toa));
                    } else {
                        MyToast.show(Act_Login.this.context, getResources().getString(R.string.service_net_exc));
                    }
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

            case R.id.login_layout:
                // A tap on the background layout hides the soft keyboard for that window.
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(loginLayout.getWindowToken(), 0);
                break;

            // 选择区号
            case R.id.login_areaCode:
                // Uses 101 directly, the same value as Act_ForgetPassword.AREA_CODE_REQUEST;
                // onActivityResult below checks the same literal.
                startActivityForResult(new Intent(Act_Login.this, Act_Nationality.class), 101);
                break;

            // 选中用户手机号输入框
            case R.id.login_userName:
                // setFocusable(false) also clears touch-mode focusability, so the tapped field
                // turns it back on before requesting focus; the other field's box switches to the
                // up background.
                et_userPassword.setFocusable(false);
                et_userName.setFocusable(true);
                et_userName.setFocusableInTouchMode(true);
                et_userName.requestFocus();

                userName_layout.setBackgroundResource(R.drawable.et_bg_box_on);
                userPassword_layout.setBackgroundResource(R.drawable.et_bg_box_up);
                break;

            // 删除输入框内容
            case R.id.login_delete:
                // Clears only the phone field and keeps the password.
                et_userName.setText("");
                break;

            // 选中输入密码框
            case R.id.login_userPassword:
                et_userName.setFocusable(false);
                et_userPassword.setFocusable(true);
                et_userPassword.setFocusableInTouchMode(true);
                et_userPassword.requestFocus();

                userName_layout.setBackgroundResource(R.drawable.et_bg_box_up);
                userPassword_layout.setBackgroundResource(R.drawable.et_bg_box_on);
                break;

            // 忘记密码
            case R.id.login_forgetPassword:
                startAct(Act_ForgetPassword.class);
                break;

            // 登录按钮
            case R.id.btn_login:
                requestData();
                break;

            // 注册按钮
            case R.id.btn_register:
                startAct(Act_Register.class);
                break;
        }
    }

    /**
     * 输入地区编号回调获取地区编号显示
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Updates the label only when data exists, the request code is 101 and the picker returned
        // RESULT_FIRST_USER.
        if (data != null) {
            if (requestCode == 101 && resultCode == RESULT_FIRST_USER) {
                tv_areaCode.setText(data.getStringExtra("areaCode"));
            }
        }
    }

}
