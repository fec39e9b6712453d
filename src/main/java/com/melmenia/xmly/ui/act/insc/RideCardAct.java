/*
 * Shows a direction card for one place. initData fetches it by the intent's "id" extra, and
 * onSuccess fills the text views and keeps the coordinates and voice path. "Go here" opens a map
 * route between the two stored coordinate pairs. The read button plays the address audio by
 * sending control codes to MusicService as broadcasts. The service is started in initView and is
 * sent 293 when the activity is destroyed.
 */
package com.melmenia.xmly.ui.act.insc;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.xmly.R;
import com.melmenia.xmly.audio.MusicService;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.JumpMapUtil;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class RideCardAct extends BaseAct implements ApiCallback {
    private String lat;
    private String lng;
    private String address_voice_path;
    private TextView cardTitle, cardTrans, cardOtherTrans, cardAddress, cardAddressTrans, cardAddressOtherTrans;
    /**
     * The l_ and r_ pairs come from the response. In the map jump, r_ is the start and l_ the end.
     */
    private String title, l_lng, l_lat, r_lng, r_lat;

    @Override
    public int initLayoutId() {
        return R.layout.act_ride_card;
    }

    @Override
    public void initView() {
        hideHeader();
        getViewAndClick(R.id.card_back);
        getViewAndClick(R.id.card_go_here);
        getViewAndClick(R.id.card_read_address);
        init();
        startService(new Intent(this, MusicService.class));
    }

    private void init(){
        cardTitle = getView(R.id.card_china_title);
        cardTrans = getView(R.id.card_china_trans);
        cardOtherTrans = getView(R.id.card_china_other_trans);
        cardAddress = getView(R.id.card_address);
        cardAddressTrans = getView(R.id.card_address_trans);
        cardAddressOtherTrans = getView(R.id.card_address_other_trans);
    }

    @Override
    public void requestData() {

    }

    @Override
    public void initData() {
        showLoading();
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("id",getIntent().getStringExtra("id"));
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        // This activity is the callback, so its onSuccess and onError receive the response.
        apiHttp.getToString("http://app-server.example/index.php/api/travel/asking-the-way?", this,this);
    }

    @Override
    public void onSuccess(Object resultData) {
        try {
            JSONObject jsonObject = new JSONObject(resultData.toString());
            JSONObject data = jsonObject.getJSONObject("data");
            title = data.optString("title");
            cardTitle.setText(title);
            cardTrans.setText(data.optString("title_en"));
            cardAddress.setText(data.optString("address"));
            cardAddressTrans.setText(data.optString("address_en"));
            address_voice_path = data.optString("address_voice_path");
            l_lng = data.optString("l_lng");
            l_lat = data.optString("l_lat");
            r_lng = data.optString("r_lng");
            r_lat = data.optString("r_lat");
            lat = data.optString("lat");
            lng = data.optString("lng");
            // Runs only after every field has been parsed. A JSONException skips it.
            showCView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errors) {

    }

    @Override
    public void updateUI() {
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.card_back:
                finish();
                break;

            case R.id.card_go_here:
                new JumpMapUtil(context).starMap(r_lat,r_lng,l_lat,l_lng,title);
                break;

            case R.id.card_read_address: {
                if (!MusicService.path.equals(address_voice_path)) {
                    // MusicService.path is a shared static value. Here it is set to the server
                    // host followed by the relative voice path.
                    MusicService.path = "http://app-server.example" + address_voice_path;
                }
                addressPlay();
                break;
            }
        }
    }

    private void addressPlay() {
        // States 290, 292 and 293 send 291, and 291 sends 292, so taps switch between those two
        // codes. Any other state sends nothing.
        switch (MusicService.STATE) {
            case 290:
            case 292:
            case 293:
                sendBroadcastToService(291);
                break;
            case 291:
                sendBroadcastToService(292);
                break;
        }
    }

    protected void sendBroadcastToService(int state) {
        Intent intent = new Intent();
        intent.setAction("com.xmly.musicbox.MUSICSERVICE_ACTION");
        // The service receives the code in the "control" extra of this action.
        intent.putExtra("control", state);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends 293 on the way out, the same code that addressPlay treats as needing 291 on the
        // next tap.
        sendBroadcastToService(293);
    }
}
