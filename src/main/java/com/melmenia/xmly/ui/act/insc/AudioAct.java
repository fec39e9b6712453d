/*
 * Plays the commentary for a scenic area or, when an mId extra is given, for one point in it.
 * Intent extras fill the page at once. initData then registers a receiver for the service's
 * broadcasts, starts MusicService and requests the area detail. Its onSuccess picks the matching
 * JSON object, refreshes text and image and calls play(). Control goes to the service as a
 * "control" extra in a broadcast, while path, title and image travel through MusicService's static
 * fields. The isPlaying flag is this screen's own view of playback and drives the play/pause icon.
 */
package com.melmenia.xmly.ui.act.insc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.audio.MusicService;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音讲解：mId 为空时讲整个景区，否则讲景区里的这个讲解点。
 * 打开后按 ScenicSpotAct.LAN_CHANGE（0 中文，1 英文）选音频自动播放；
 * 通过广播控制 MusicService，并把标题、图片写到 MusicService.title/img，返回景区页时据此显示。
 */
public class AudioAct extends BaseAct implements ApiCallback {

    private static final String HOST = "http://scenic.example";

    private ImageView imageView, playView;
    private TextView titleView, descView;

    private String id, mId, title, desc, img;
    private String voiceZh, voiceEn;
    private boolean isPlaying;
    private BroadcastReceiver receiver;

    @Override
    public int initLayoutId() {
        return R.layout.act_audio;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.insc_audio);
        imageView = getView(R.id.audio_img);
        titleView = getView(R.id.audio_title);
        descView = getView(R.id.audio_desc);
        playView = getViewAndClick(R.id.audio_play);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        mId = intent.getStringExtra("mId");
        title = intent.getStringExtra("title");
        desc = intent.getStringExtra("desc");
        img = intent.getStringExtra("img");
        showInfo();

        // 同一段正在播：显示暂停键
        isPlaying = MusicService.STATE == 291;
        showPlayIcon();

        // Only a broadcast with isComplete set to true changes anything here; it turns the icon
        // back to play.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("isComplete", false)) {
                    isPlaying = false;
                    showPlayIcon();
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.xmly.musicbox.MUSICBOX_ACTION");
        // On TIRAMISU and later the receiver is registered with RECEIVER_NOT_EXPORTED, so only
        // broadcasts from this app reach it; earlier versions have no such flag and use the plain
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // The service is started here, before the request, so it has already been started when
        // onSuccess calls play() and broadcasts to it.
        startService(new Intent(this, MusicService.class));

        showLoading();
        requestData();
    }

    /**
     * 景区详情里有景区的讲解和各讲解点（points_intro）的讲解
     */
    @Override
    public void requestData() {
        // Both the area case and the point case use the same detail endpoint keyed by the area id;
        // the point is picked out of the reply in onSuccess.
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("id", id);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString(HOST + "/index.php/api/travel/detail?", "0", this);
    }

    @Override
    public void onSuccess(Object resultData) {
        try {
            JSONObject data = new JSONObject(resultData.toString()).optJSONObject("data");
            JSONObject source = data;
            // With an mId, source is reset to null and is replaced only by a points_intro entry
            // whose id string equals mId. If nothing matches, the intent values stay, both voice
            // paths stay null, and play() shows the no-audio toast.
            if (data != null && !TextUtils.isEmpty(mId)) {
                source = null;
                JSONArray points = data.optJSONArray("points_intro");
                for (int i = 0; points != null && i < points.length(); i++) {
                    JSONObject o = points.optJSONObject(i);
                    if (mId.equals(o.optString("id"))) {
                        source = o;
                        break;
                    }
                }
            }
            if (source != null) {
                // An empty title in the reply keeps the intent title. desc and img fall back to
                // the intent values only when the key is absent, so an empty string from the
                // server does replace them.
                if (!TextUtils.isEmpty(source.optString("title"))) {
                    title = source.optString("title");
                }
                desc = source.optString("desc", desc);
                img = source.optString("img", img);
                // Without a fallback, optString gives an empty string for a missing key, and
                // voicePath() treats that as no audio.
                voiceZh = source.optString("content_voice_path_zh");
                voiceEn = source.optString("content_voice_path_en");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These run even after a JSONException or when no source was found, so the page always
        // leaves its loading state and play() is always attempted.
        showInfo();
        showCView();
        play();
    }

    @Override
    public void onError(String errors) {
        Debug.e("-----AudioAct onError----->" + errors);
        showCView();
        MyToast.show(context, getString(R.string.service_net_exc));
    }

    private void showInfo() {
        titleView.setText(title);
        descView.setText(desc);
        Glide.with(context).load(HOST + img).error(R.drawable.icon_img_load_style1).into(imageView);
    }

    private void showPlayIcon() {
        playView.setImageResource(isPlaying ? R.drawable.icon_scenic_list_pause : R.drawable.icon_scenic_list_play_);
    }

    private String voicePath() {
        // A LAN_CHANGE of 1 picks English and any other value Chinese. An empty or null path
        // returns null; otherwise the host is prepended, e.g. "/v/a.mp3" becomes HOST +
        // "/v/a.mp3".
        String path = ScenicSpotAct.LAN_CHANGE == 1 ? voiceEn : voiceZh;
        return TextUtils.isEmpty(path) ? null : HOST + path;
    }

    /**
     * 放这段讲解（同一段正在放时接着放）
     */
    private void play() {
        String path = voicePath();
        if (path == null) {
            MyToast.show(context, getString(R.string.music_no_audio));
            return;
        }
        // The static fields must be written before the broadcast, because the control intent
        // carries only the state number; ArFullSpotAct later reads img from here.
        MusicService.path = path;
        MusicService.title = title;
        MusicService.img = img;
        sendBroadcastToService(291);
        isPlaying = true;
        showPlayIcon();
    }

    /**
     * The state number goes out as the "control" extra on the service's action, and setPackage
     * keeps the broadcast inside this app.
     */
    protected void sendBroadcastToService(int state) {
        Intent intent = new Intent();
        intent.setAction("com.xmly.musicbox.MUSICSERVICE_ACTION");
        intent.setPackage(getPackageName());
        intent.putExtra("control", state);
        sendBroadcast(intent);
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.audio_play:
                // The toggle trusts the local flag. Pausing sends 292 and flips the icon at once,
                // without waiting for the service. Resuming goes through play(), which writes
                // path, title and image again.
                if (isPlaying) {
                    sendBroadcastToService(292);
                    isPlaying = false;
                    showPlayIcon();
                } else {
                    play();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initData; the null check covers the case where initData
        // never ran.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
