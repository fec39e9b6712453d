/*
 * Shows the user's real-name verification record and lets them bind a WeChat account. initData
 * shows a loader and fetches the verification result. On success it loads the ID-card image,
 * caches the status under "auth_status" and sets the views by status. It then calls updateUI,
 * which makes a second request for the bound openid, caches it under "open_id" and clears the
 * loader. Tapping the WeChat entry starts an SDK authorization whose listener posts the returned
 * openid to the server. Tapping delete reopens the certification form.
 */
package com.melmenia.xmly.ui.act.my;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.ui.act.book.Act_Certification;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*   *    @Description:    实名认证 审核表    */

public class Act_Identity extends BaseAct {


    private ImageView isPass;
    private ImageView isIdentity;

    private TextView isStatus;
    private TextView isWx;
    /**
     * Status row, hidden once verification passes and replaced by the isPass badge.
     */
    private LinearLayout isPassLayout;

    /**
     * Made visible only when the status is "0". Tapping it leads back to the certification form.
     */
    private TextView delete;

    @Override
    public int initLayoutId() {
        return R.layout.act_identity;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.setting_renzheng);


        isPass = getView(R.id.is_pass);
        isIdentity = getView(R.id.is_identity);

        isStatus = getView(R.id.is_status);
        isPassLayout = getView(R.id.is_pass_layout);

        delete = getViewAndClick(R.id.is_delete);
        isWx = getViewAndClick(R.id.is_wx);

        getViewAndClick(R.id.is_wx);
    }

    @Override
    public void initData() {
        showLoading();
        requestData();
    }

    @Override
    public void requestData() {
        ApiHttp http = new ApiHttp(context);
        http.getToString("http://app-server.example/index.php/api/prove/result", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                Debug.e("---成功--" + resultData);

                try {
                    JSONObject obj = new JSONObject(String.valueOf(resultData));
                    JSONObject data = obj.optJSONObject("data");
                    // A missing "data" object is replaced by an empty one, so the optString reads
                    // below yield empty strings instead of failing.
                    if (data == null) {
                        data = new JSONObject();
                    }
                    String is_auth = data.optString("is_auth");
                    String id_card_img = data.optString("id_card_img");
                    String auth_status = data.optString("auth_status");
                    String fail_reason = data.optString("fail_reason");

                    // id_card_img is joined to the server host before Glide loads it into
                    // isIdentity.
                    Glide.with(context).load("http://app-server.example" + id_card_img).into(isIdentity);
                    // Cached under "auth_status". An empty string is stored when the field is
                    // absent.
                    ACache.get(context).put("auth_status", "" + auth_status);

                    //审核状态  0未通过  2正在审核   3通过
                    switch (auth_status) {
                        case "0": // 未通过
                            isStatus.setText("未通过");
                            delete.setVisibility(View.VISIBLE);
                            break;
                        case "2"://正在审核
                            isStatus.setText("正在审核");
                            break;
                        case "3":
                            isPassLayout.setVisibility(View.GONE);
                            isPass.setVisibility(View.VISIBLE);
                            break;
                    }
                    // The open-id check runs only after this result has been parsed, so the
                    // showCView in updateUI's callbacks ends the loader for both requests.
                    updateUI();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String errors) {
                Debug.e("---失败--" + errors);
                // On failure the open-id check is skipped and the content view is shown directly.
                showCView();
            }
        });
    }

    @Override
    public void updateUI() {

        //获取微信绑定的 openId
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.getToString("http://app-server.example/index.php/api/prove/check-open-id", this, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                try {
                    JSONObject object = new JSONObject(resultData.toString());
                    JSONObject data = object.optJSONObject("data");
                    if (data == null) {
                        data = new JSONObject();
                    }
                    String open_Id = data.optString("open_id");
                    // Both an empty value and the text "null" count as unbound. A JSON null read
                    // through optString comes back as "null".
                    if (!TextUtils.isEmpty(open_Id) && !open_Id.equals("null")) {
                        isWx.setText("修改绑定帐号");
                        ACache.get(context).put("open_id", open_Id);
                    } else {
                        isWx.setText("绑定微信");
                        // "-1" is cached as the marker for no bound account, replacing any earlier
                        // openid.
                        ACache.get(context).put("open_id", "-1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after a parse failure too, so on this path the loader is cleared either
                // way.
                showCView();
            }

            @Override
            public void onError(String errors) {
                showCView();
            }
        });

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.is_delete:
                // finish() removes this status page, so going back from the form skips it.
                startAct(Act_Certification.class);
                finish();
                break;
            case R.id.is_wx:
                invokeWXLogin();
                break;
        }
    }


    //微信登录
    private void invokeWXLogin() {
        // Results arrive in umAuthListener. The SDK relies on onActivityResult below forwarding
        // the activity result to it.
        UMShareAPI.get(context).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
    }


    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // The loader shown here is cleared by saveWX's callbacks on both success and error.
            String openid = map.get("openid");//授权成功获取 openid
            showLoading();
            saveWX(openid); //调接口上传给服务器

        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Toast.makeText(getApplicationContext(), "认证失败了", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(getApplicationContext(), "认证取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Posts the openid as "open_id". On success the screen shows a toast and closes; on error it
     * stays open with a connection-error toast.
     */
    private void saveWX(String openid) {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.put("open_id", openid);
        apiHttp.postToString("http://app-server.example/index.php/api/prove/save-open-id", this, new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                MyToast.show(context, "提交成功, 请耐心等待审核!");
                finish();
                showCView();

            }

            @Override
            public void onError(String errors) {
                Debug.e("-----errors->" + errors);
                MyToast.show(context, "服务器连接异常");
                showCView();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the share SDK so it can complete the WeChat authorization begun
        // in invokeWXLogin.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
