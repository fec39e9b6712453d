/*
 * "My" tab fragment. It first shows the nickname, avatar and points cached in ACache, then asks
 * the server for the current points, stores them back in the cache and updates the text. The same
 * refresh runs when the tab is shown again, when the personal data screen returns result 200, and
 * when the points screen returns. Clicks open the "my" screens, some with extras. Logout asks for
 * confirmation, then clears the login flag and tokens and starts the login screen as the root of a
 * new task.
 */
package com.melmenia.xmly.ui.fgt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.view.CircleImageView;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseFgt;
import com.melmenia.xmly.dialog.QuitAndClearDialog;
import com.melmenia.xmly.ui.Act_Login;
import com.melmenia.xmly.ui.act.book.Act_Book;
import com.melmenia.xmly.ui.act.lin.Act_Coupon;
import com.melmenia.xmly.ui.act.my.Act_Address;
import com.melmenia.xmly.ui.act.my.Act_Gadget;
import com.melmenia.xmly.ui.act.my.Act_Identity;
import com.melmenia.xmly.ui.act.my.Act_MyCollection;
import com.melmenia.xmly.ui.act.my.Act_MyEncounter;
import com.melmenia.xmly.ui.act.my.Act_MyMessage;
import com.melmenia.xmly.ui.act.my.Act_MyOrder;
import com.melmenia.xmly.ui.act.my.Act_MyScore;
import com.melmenia.xmly.ui.act.my.Act_MyTravelCircle;
import com.melmenia.xmly.ui.act.my.Act_MyTravels;
import com.melmenia.xmly.ui.act.my.Act_MyWalk;
import com.melmenia.xmly.ui.act.my.Act_MyWanting;
import com.melmenia.xmly.ui.act.my.Act_PersonalData;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的：头像、昵称、积分，以及进入各个"我的"页面的入口和退出登录
 */
public class Fgt_My extends BaseFgt implements QuitAndClearDialog.OnConfirmListener {
    private CircleImageView avatar;
    private TextView name, integral;
    /**
     * Set in initView and used by updateUI, requestData, the click handlers and logout, so all of
     * them must run after initView.
     */
    private ACache aCache;

    @Override
    public int initLayoutId() {
        return R.layout.fgt_my;
    }

    @Override
    public void initView() {
        hideHeader();
        aCache = ACache.get(context);
        avatar = getView(R.id.my_avatar);
        name = getView(R.id.my_name);
        integral = getView(R.id.my_integral);

        setOnClickListener(R.id.my_info);
        setOnClickListener(R.id.my_score);
        setOnClickListener(R.id.my_order_line);
        setOnClickListener(R.id.my_order_goods);
        setOnClickListener(R.id.my_message);
        setOnClickListener(R.id.my_wanting);
        setOnClickListener(R.id.my_collection);
        setOnClickListener(R.id.my_walk);
        setOnClickListener(R.id.my_travels);
        setOnClickListener(R.id.my_travel_circle);
        setOnClickListener(R.id.my_encounter);
        setOnClickListener(R.id.my_coupon);
        setOnClickListener(R.id.my_address);
        setOnClickListener(R.id.my_book);
        setOnClickListener(R.id.my_identity);
        setOnClickListener(R.id.my_gadget);
        setOnClickListener(R.id.my_logout);
    }

    @Override
    public void initData() {
        // Cached values go first so the header is filled before the network reply arrives.
        updateUI();
        requestData();
    }

    /**
     * 积分以服务器为准
     */
    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("page", 1);
        apiHttp.putUrl("token", aCache.getAsString("token"));
        // The reply's data.integral is stored under "integral" so the next updateUI shows the
        // server value.
        apiHttp.getToString("http://host.example/index.php/api/user/integral?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                try {
                    JSONObject data = new JSONObject(String.valueOf(resultData)).getJSONObject("data");
                    String score = data.optString("integral");
                    // Cached before the view check, so a reply that arrives after the fragment is
                    // detached still updates what updateUI shows next time.
                    aCache.put("integral", score);
                    // getString needs an attached fragment and throws otherwise; the reply can
                    // arrive after the user has left.
                    if (isAdded()) {
                        integral.setText(getString(R.string.mine_integral, score));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errors) {
                // A failure is only logged; the cached points stay on screen.
                Debug.e("------积分-----" + errors);
            }
        });
    }

    /**
     * 昵称、头像和积分取登录时缓存的值
     */
    @Override
    public void updateUI() {
        name.setText(aCache.getAsString("name"));
        String score = aCache.getAsString("integral");
        // A missing or empty cached value shows "0" points.
        integral.setText(getString(R.string.mine_integral, TextUtils.isEmpty(score) ? "0" : score));
        // The cached avatar path is appended to the host; the placeholder image stands in when
        // loading fails.
        Glide.with(context).load("http://api.example" + aCache.getAsString("img"))
                .error(R.drawable.icon_img_load_style1).into(avatar);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 切回本页时刷新积分
        if (!hidden) {
            updateUI();
            requestData();
        }
    }

    @Override
    public void onViewClick(View v) {
        // One Intent is built for every click; only the cases that pass extras or a class use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.my_info://个人资料
                String sex = aCache.getAsString("sex");
                intent.setClass(context, Act_PersonalData.class);
                intent.putExtra("name", aCache.getAsString("name"));
                // 1为男 2为女，未设置时传 0
                intent.putExtra("sex", TextUtils.isEmpty(sex) || !TextUtils.isDigitsOnly(sex) ? "0" : sex);
                intent.putExtra("img", aCache.getAsString("img"));
                // Request code 100 triggers a refresh in onActivityResult only when that screen
                // returns result 200.
                startActivityForResult(intent, 100);
                break;
            case R.id.my_score://我的积分
                // Request code 101 triggers a refresh whatever result the points screen returns.
                startActivityForResult(Act_MyScore.class, 101);
                break;
            case R.id.my_order_line://线路订单
                // Both order entries open Act_MyOrder; "states" is "0" for line orders and "1" for
                // goods orders.
                intent.putExtra("states", "0");
                startAct(intent, Act_MyOrder.class);
                break;
            case R.id.my_order_goods://商品订单
                intent.putExtra("states", "1");
                startAct(intent, Act_MyOrder.class);
                break;
            case R.id.my_message://我的消息
                startAct(Act_MyMessage.class);
                break;
            case R.id.my_wanting://我想去
                startAct(Act_MyWanting.class);
                break;
            case R.id.my_collection://我的收藏
                startAct(Act_MyCollection.class);
                break;
            case R.id.my_walk://我的结伴
                startAct(Act_MyWalk.class);
                break;
            case R.id.my_travels://我的游记
                startAct(Act_MyTravels.class);
                break;
            case R.id.my_travel_circle://我的旅行圈
                startAct(Act_MyTravelCircle.class);
                break;
            case R.id.my_encounter://我的邂逅
                startAct(Act_MyEncounter.class);
                break;
            case R.id.my_coupon://我的优惠券
                startAct(Act_Coupon.class);
                break;
            case R.id.my_address://收货地址
                startAct(Act_Address.class);
                break;
            case R.id.my_book://特色预订
                startAct(Act_Book.class);
                break;
            case R.id.my_identity://身份认证
                startAct(Act_Identity.class);
                break;
            case R.id.my_gadget://旅行小工具
                startAct(Act_Gadget.class);
                break;
            case R.id.my_logout://退出登录
                QuitAndClearDialog dialog = new QuitAndClearDialog(context, getString(R.string.mine_logout_msg));
                // This fragment receives the confirmation through onConfirmListener; cancelling
                // does nothing here.
                dialog.setListener(this);
                dialog.show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 资料有改动，或从积分页回来（商城兑换会花掉积分）
        if (requestCode == 100 && resultCode == 200 || requestCode == 101) {
            updateUI();
            requestData();
        }
    }

    /**
     * 确认退出：清掉保存的登录，回到登录页并关闭之前的页面
     */
    @Override
    public void onConfirmListener(int flag) {
        // The flag argument is not used. The login flag in the "LoginStatus" preferences is set
        // false, and the cached tokens are overwritten with null.
        SharedPreferences sp = context.getSharedPreferences("LoginStatus", Context.MODE_PRIVATE);
        sp.edit().putBoolean("isLogin", false).apply();
        aCache.put("token", null);
        aCache.put("post_token", null);

        Intent intent = new Intent(context, Act_Login.class);
        // NEW_TASK with CLEAR_TASK finishes every activity in the task and makes the login screen
        // its root, so Back cannot return to this tab.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void sendMsg(int flag, Object obj) {

    }
}
