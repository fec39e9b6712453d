/*
 * Lists the commentary points of one scenic area, read from points_intro in the area detail, and
 * lets each row start or pause its own audio through MusicService. Row data lives in AudioBean
 * objects in mData, while point ids and both voice paths sit in parallel lists filled in the same
 * loop. markPlaying rebuilds the playing flags from MusicService.STATE and MusicService.path after
 * each load and when AudioAct returns, and a completion broadcast clears them all. Starting a row
 * writes path, title and img to the service's static fields before broadcasting 291.
 */
package com.melmenia.xmly.ui.act.insc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.ExListAdapter;
import com.melmenia.xmly.audio.MusicService;
import com.melmenia.xmly.bean.AudioBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 景区讲解列表：景区里各讲解点，行内可直接播放/暂停，点行进入该点的语音讲解页
 */
public class ExplanationListAct extends BaseAct implements ExListAdapter.OnListClickListener,
        XRecyclerView.LoadingListener, ApiCallback {

    private static final String HOST = "http://scenic.example";

    private XRecyclerView mListView;
    private TextView nothing;
    private ExListAdapter adapter;
    private List<AudioBean> mData = new ArrayList<>();
    // 与 mData 同序：讲解点 id、中英文音频（相对路径）
    private List<String> pointIds = new ArrayList<>();
    private List<String> voiceZh = new ArrayList<>();
    private List<String> voiceEn = new ArrayList<>();
    /**
     * Scenic area id from the intent; it is sent with each detail request and passed on to
     * AudioAct.
     */
    private String id;
    private BroadcastReceiver receiver;

    @Override
    public int initLayoutId() {
        return R.layout.act_explanation_list;
    }

    @Override
    public void initView() {
        // An empty or missing title extra falls back to the default screen title.
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            setBackTitle(R.string.insc_explanation_list);
        } else {
            setBackTitle(title);
        }
        mListView = getView(R.id.list_view);
        nothing = getView(R.id.nothing_data);
        nothing.setText(R.string.insc_no_point);
        mListView.setLayoutManager(new GridLayoutManager(context, 1));
        mListView.setLoadingMoreProgressStyle(17);
        mListView.setLoadingListener(this);
        adapter = new ExListAdapter(mData);
        adapter.setListener(this);
        mListView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        id = getIntent().getStringExtra("id");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On completion every row is cleared, not only the one that was playing.
                if (intent.getBooleanExtra("isComplete", false)) {
                    for (AudioBean bean : mData) {
                        bean.setPlaying(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.xmly.musicbox.MUSICBOX_ACTION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        startService(new Intent(this, MusicService.class));
        showLoading();
        requestData();
    }

    /**
     * 讲解点来自景区详情的 points_intro
     */
    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("id", id);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString(HOST + "/index.php/api/travel/detail?", "0", this);
    }

    @Override
    public void onSuccess(Object resultData) {
        // The four lists are cleared and refilled together so an index means the same point in
        // each; a parse failure leaves all of them empty.
        mData.clear();
        pointIds.clear();
        voiceZh.clear();
        voiceEn.clear();
        try {
            JSONObject data = new JSONObject(resultData.toString()).optJSONObject("data");
            // A missing data object or points_intro array gives an empty list and shows the
            // no-point message.
            JSONArray points = data == null ? null : data.optJSONArray("points_intro");
            for (int i = 0; points != null && i < points.length(); i++) {
                JSONObject o = points.optJSONObject(i);
                mData.add(new AudioBean(o.optString("title"), o.optString("desc"), o.optString("img")));
                pointIds.add(o.optString("id"));
                voiceZh.add(o.optString("content_voice_path_zh"));
                voiceEn.add(o.optString("content_voice_path_en"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // markPlaying notifies the adapter itself, so no separate notify is needed here.
        markPlaying();
        nothing.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
        showCView();
        mListView.refreshComplete();
    }

    @Override
    public void onError(String errors) {
        Debug.e("-----ExplanationListAct onError----->" + errors);
        showCView();
        mListView.refreshComplete();
        if (mData.isEmpty()) {
            nothing.setText(R.string.net_error);
            nothing.setVisibility(View.VISIBLE);
        }
    }

    private String voicePath(int index) {
        // Language choice as in AudioAct: a LAN_CHANGE of 1 selects English and any other value
        // Chinese. An empty path yields null so callers can show the no-audio toast.
        String path = ScenicSpotAct.LAN_CHANGE == 1 ? voiceEn.get(index) : voiceZh.get(index);
        return TextUtils.isEmpty(path) ? null : HOST + path;
    }

    /**
     * 按 MusicService 当前在放的音频标出正在播放的行
     */
    private void markPlaying() {
        for (int i = 0; i < mData.size(); i++) {
            String path = voicePath(i);
            // A row counts as playing only when STATE is 291 and its full path, host included,
            // equals MusicService.path. With HOST + "/a.mp3" stored, only the row whose path in
            // the chosen language is "/a.mp3" is marked.
            mData.get(i).setPlaying(MusicService.STATE == 291 && path != null && path.equals(MusicService.path));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 行内播放键，position 为 mData 的下标
     */
    @Override
    public void onAudioPlay(int position) {
        // Positions outside mData are ignored.
        if (position < 0 || position >= mData.size()) {
            return;
        }
        AudioBean bean = mData.get(position);
        // Pausing is decided by the row's own flag, and sends 292.
        if (bean.isPlaying()) {
            sendBroadcastToService(292);
            bean.setPlaying(false);
        } else {
            String path = voicePath(position);
            if (path == null) {
                MyToast.show(context, getString(R.string.music_no_audio));
                return;
            }
            // The static fields must be set before the broadcast, which carries only the control
            // value.
            MusicService.path = path;
            MusicService.title = bean.getTitle();
            MusicService.img = bean.getImg();
            sendBroadcastToService(291);
            // After a start exactly one row is marked, matched by reference, so two rows with the
            // same path are not marked together.
            for (AudioBean other : mData) {
                other.setPlaying(other == bean);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 点行：进入该讲解点的语音讲解（列表带刷新头，位置减一）
     */
    @Override
    public void onItemClickListener(int position) {
        // A tap reported as position 1 opens mData[0]; position 0, and anything past the end, is
        // ignored.
        int index = position - 1;
        if (index < 0 || index >= mData.size()) {
            return;
        }
        AudioBean bean = mData.get(index);
        Intent intent = new Intent(context, AudioAct.class);
        intent.putExtra("id", id);
        intent.putExtra("mId", pointIds.get(index));
        intent.putExtra("title", bean.getTitle());
        intent.putExtra("desc", bean.getDesc());
        intent.putExtra("img", bean.getImg());
        intent.putExtra("voiceCh", voiceZh.get(index));
        intent.putExtra("voiceEn", voiceEn.get(index));
        // Request code 100 is used only to run markPlaying again on return, because AudioAct may
        // have started or paused audio; the result code is not checked.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            markPlaying();
        }
    }

    protected void sendBroadcastToService(int state) {
        Intent intent = new Intent();
        intent.setAction("com.xmly.musicbox.MUSICSERVICE_ACTION");
        intent.setPackage(getPackageName());
        intent.putExtra("control", state);
        sendBroadcast(intent);
    }

    @Override
    public void onRefresh() {
        // Refresh reloads the whole list; onSuccess clears first, so rows are replaced rather than
        // duplicated.
        requestData();
    }

    @Override
    public void onLoadMore() {
        // All points come in one reply, so load-more only stops the footer spinner.
        mListView.loadMoreComplete();
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {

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
