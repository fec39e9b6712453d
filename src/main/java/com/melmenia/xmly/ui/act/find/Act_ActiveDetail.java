/*
 * Shows one activity's detail page in a WebView and drives the native buttons around it.
 * requestData fetches title, desc, img, owner id and the want-to-go state, and updateUI fetches
 * start_at, end_at and apply_count, which the signup button reads. Buttons go back, toggle
 * want-to-go through a POST, share the page link, open the signup form for a result, or open
 * Act_ActiveComment with the id and owner id. When the form returns code 200, updateUI runs again
 * to reload apply_count.
 */
package com.melmenia.xmly.ui.act.find;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.utils.MyUtil;
import com.melmenia.aextreme.afinal.utils.TimeUtils;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.ShareUtils;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 活动详情
 **/
public class Act_ActiveDetail extends BaseAct implements UMShareListener,ApiCallback{
    private WebView webView;
    private String desc;
    private String img;
    private String id;
    private String title;
    private String start_at;
    private String apply_count;
    private String user_id;
    private String timeRange;
    private ImageView wantGo;
    /**
     * Tracks the want-to-go icon; set from the server count and flipped locally after each
     * successful toggle.
     */
    private boolean wantToGo=false;

    @Override
    public int initLayoutId() {
        return R.layout.act_active_detail;
    }

    @Override
    public void initView() {
        hideHeader();
        id = getIntent().getStringExtra("id");
        Debug.e("---id-----"+id);
        webView = getView(R.id.webView);
        getViewAndClick(R.id.active_detail_share);
        getViewAndClick(R.id.active_detail_back);
        getViewAndClick(R.id.image_comment);
        wantGo = getViewAndClick(R.id.active_detail_dian_zan);
        getViewAndClick(R.id.image_signup);

    }

    @Override
    public void initData() {
        // The loading view is cleared in onPageFinished, not by either API response.
        showLoading();
        init();
        requestData();
        updateUI();
    }

    private void init() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Fixed at 100 so the page text ignores the system font scale.
        webView.getSettings().setTextZoom(100);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                showCView();
            }
        });
        // The same page URL is shared later, without the token.
        webView.loadUrl("http://app-server.example/home/find/find_activity_detail?id="+id+"&token=" + ACache.get(context).getAsString("token"));
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp=new ApiHttp(context);
        apiHttp.getToString("http://app-server.example/index.php/api/find/activity-article/"+id+"?token="+ACache.get(context).getAsString("token"),"1",this);
    }

    @Override
    public void onSuccess(Object resultData) {
        try {
            // optJSONObject returns null when "data" is missing.
            JSONObject jsonObject = new JSONObject(resultData.toString()).optJSONObject("data");
            title = jsonObject.optString("title");
            desc = jsonObject.optString("desc");
            img = jsonObject.optString("img");
            user_id=jsonObject.optString("user_id");
            int want_to_go_count = jsonObject.optInt("want_to_go_count");
            // Count 0 shows the unmarked icon and 1 the marked one; any other value leaves icon
            // and flag as they were.
            if(want_to_go_count==0){
                wantGo.setImageResource(R.drawable.icon_new_ungo);
                wantToGo=false;
            }else if(want_to_go_count==1){
                wantGo.setImageResource(R.drawable.icon_new_go);
                wantToGo=true;

            }
          } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errors) {

    }

    @Override
    public void updateUI() {
        Debug.e("---id-----"+id);
        ApiHttp apiHttp = new ApiHttp(context);
        // Unlike requestData, this request sends no token.
        apiHttp.getToString("http://app-server.example/index.php/api/find/activity-article/" + id, "1", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                Debug.e("-------onSuccess----created_at---" + resultData);
                try {
                    JSONObject jsonObject = new JSONObject(resultData.toString()).optJSONObject("data");
                       start_at = jsonObject.optString("start_at");
                      String end_at = jsonObject.optString("end_at");
                    apply_count = jsonObject.optString("apply_count");
                    // Joins the first 10 characters of each time with "  -  ". Both need at least
                    // 10 characters: a shorter one throws StringIndexOutOfBoundsException, which
                    // this JSONException catch does not handle.
                    timeRange=start_at.substring(0,10)+"  "+"-"+"  "+end_at.substring(0,10);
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
    public void onViewClick(View v) {
         switch (v.getId()){
             case R.id.active_detail_back:
                 finish();
                 break;
             case R.id.active_detail_dian_zan:
                 requestLike();
                 break;
             case R.id.active_detail_share:
                 ShareUtils.share(context,img,title,desc,"http://app-server.example/home/find/find_activity_detail?id="+id,this);
                 break;
             case R.id.image_signup:
                 // The current time is formatted and parsed back, so it goes through the same
                 // string2Milliseconds parser as start_at. A positive difference means the
                 // activity has started, so a toast replaces the form.
                 long currentTime= TimeUtils.string2Milliseconds(MyUtil.getDateTime(System.currentTimeMillis()));
                 long startTime = TimeUtils.string2Milliseconds(start_at);
                 if((currentTime-startTime)>0){
                     MyToast.show(context,getString(R.string.Eventhas));
                 }else{

                    // start_at and apply_count are filled by the updateUI response, so this branch
                    // relies on that request having finished; "1" shows the registration message
                    // instead of the form.
                    if(apply_count.equals("1")){
                        MyToast.show(context,getString(R.string.registration));
                    }else {
                        Intent intent=new Intent(context, Act_Activity_Signup.class);
                        intent.putExtra("title",title);
                        intent.putExtra("id",id);
                        intent.putExtra("time",timeRange);
                        intent.putExtra("start_at",start_at);
                        // Request code 200 is what onActivityResult checks for.
                        startActivityForResult(intent,200);
                    }
                 }

                 break;
             case R.id.image_comment:
                 Intent intent=new Intent();
                 intent.putExtra("id",id);
                 intent.putExtra("user_id",user_id);
                 startAct(intent,Act_ActiveComment.class);
                 break;
         }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 200 result from request 200 reloads the time range and apply_count.
        if(requestCode==200&&resultCode==200){
            updateUI();
        }
    }
    /**
     * The POST only sends the id; the icon flips from the local flag, not from the response.
     * setResult(200) is set only when a marked item becomes unmarked.
     */
    private void requestLike(){
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.put("id", id);
        apiHttp.postToString("http://app-server.example/index.php/api/find/activity-change-want", "1", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                     if(wantToGo){
                         wantGo.setImageResource(R.drawable.icon_new_ungo);
                         setResult(200);
                         wantToGo=false;
                     }else{
                         wantGo.setImageResource(R.drawable.icon_new_go);
                         wantToGo=true;
                     }
            }

            @Override
            public void onError(String errors) {
                MyToast.show(context,getResources().getString(R.string.service_net_exc));
            }
        });

    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        // Share callbacks just report the platform in a toast.
        Debug.e("plat","platform"+platform);
        Toast.makeText(context, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        Toast.makeText(context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        // The throwable's message is logged only when one is given.
        if (t != null) {
            Debug.e("throw", "throw:" + t.getMessage());
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        Toast.makeText(context, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
    }
}
