/*
 * Background audio player driven by broadcasts: onCreate registers a receiver for SERVICE_ACTION,
 * whose control extra maps to play, pause or stop. Other code passes the track through the static
 * path field and reads STATE, so path must be set before the play broadcast. play either resumes
 * the MediaPlayer already loaded with the same path or loads the new one. Preparation is
 * asynchronous, and onPrepared starts playback only if STATE is still PLAYING. Completion and
 * errors both broadcast BOX_ACTION with isComplete, errors after fail has reset the player.
 */
package com.melmenia.xmly.audio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;

/**
 * 语音讲解播放服务。界面改好 path 后发广播 MUSICSERVICE_ACTION（control：291 播放，292 暂停，293 停止），
 * 播放状态放在 STATE；播完发 MUSICBOX_ACTION（isComplete = true）。
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String SERVICE_ACTION = "com.xmly.musicbox.MUSICSERVICE_ACTION";
    private static final String BOX_ACTION = "com.xmly.musicbox.MUSICBOX_ACTION";

    /**
     * These state codes double as the control values: 291, 292 and 293 in an intent map to play,
     * pause and stop.
     */
    private static final int IDLE = 290;
    private static final int PLAYING = 291;
    private static final int PAUSED = 292;
    private static final int STOPPED = 293;

    /** 要播放的音频地址 */
    public static String path = "";
    /** 正在讲解的图片、标题 */
    public static String img = "";
    public static String title = "";
    /** 290 未播放，291 播放中，292 暂停，293 停止 */
    public static int STATE = IDLE;

    /**
     * Created on the first load and reused with reset for later tracks until onDestroy releases
     * it.
     */
    private MediaPlayer player;
    /** 播放器里装着的地址，null 为没装 */
    private String loadedPath;
    /**
     * True only between onPrepared and the next reset. start and pause are called only when it is
     * set, because a player cannot start before preparation completes.
     */
    private boolean prepared;

    private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing or unknown control values (read as -1) are ignored.
            switch (intent.getIntExtra("control", -1)) {
                case PLAYING:
                    play();
                    break;
                case PAUSED:
                    pause();
                    break;
                case STOPPED:
                    stop();
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(SERVICE_ACTION);
        // From API 33 the registration takes an export flag; RECEIVER_NOT_EXPORTED keeps other
        // apps' broadcasts out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(controlReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service if it is killed; the receiver is its only
        // control channel.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(controlReceiver);
        if (player != null) {
            player.release();
            player = null;
        }
        loadedPath = null;
        prepared = false;
        // STATE is static, so it is reset here to keep a stale PLAYING from outliving the service.
        STATE = IDLE;
        super.onDestroy();
    }

    private void play() {
        // The static path is read once, so the check and the load use the same value.
        String p = path;
        if (TextUtils.isEmpty(p)) {
            MyToast.show(this, getString(R.string.music_no_audio));
            return;
        }
        // A play after a pause with the same path resumes from the paused position instead of
        // reloading.
        if (player != null && p.equals(loadedPath)) {
            // 同一段音频：接着播（还在缓冲就等 onPrepared）
            STATE = PLAYING;
            if (prepared && !player.isPlaying()) {
                player.start();
            }
            return;
        }
        load(p);
    }

    /** 换了音频，重新装 */
    private void load(String p) {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        } else {
            // reset returns an existing player to idle, which setDataSource requires.
            player.reset();
        }
        prepared = false;
        loadedPath = p;
        // STATE is already PLAYING while the track buffers. A pause before onPrepared turns it to
        // PAUSED, and onPrepared then holds off.
        STATE = PLAYING;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                player.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build());
            } else {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            player.setDataSource(p);
            // prepareAsync keeps buffering off the calling thread; onPrepared or onError follows.
            player.prepareAsync();
        } catch (Exception e) {
            Debug.e("MusicService", "load " + p + ": " + e);
            fail();
        }
    }

    private void pause() {
        // Pause acts only on PLAYING. While the track is still buffering it only changes STATE.
        if (STATE != PLAYING) {
            return;
        }
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        STATE = PAUSED;
    }

    private void stop() {
        if (player != null) {
            player.reset();
        }
        loadedPath = null;
        prepared = false;
        // IDLE is left as is, so stopping before anything has played does not report STOPPED.
        if (STATE != IDLE) {
            STATE = STOPPED;
        }
    }

    /** 放不了：停下并告诉界面 */
    private void fail() {
        if (player != null) {
            player.reset();
        }
        loadedPath = null;
        prepared = false;
        // Unlike stop, fail always sets STOPPED and also broadcasts completion, so one listener
        // handles both failed and finished tracks.
        STATE = STOPPED;
        MyToast.show(this, getString(R.string.music_play_failure));
        notifyComplete();
    }

    private void notifyComplete() {
        Intent intent = new Intent(BOX_ACTION);
        // setPackage limits the broadcast to this app.
        intent.setPackage(getPackageName());
        intent.putExtra("isComplete", true);
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // 缓冲期间被暂停就先不播
        if (STATE == PLAYING) {
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player keeps the track loaded after completion, so a later play with the same path
        // finds it prepared but not playing and starts it again from the beginning.
        STATE = STOPPED;
        notifyComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Debug.e("MusicService", "error " + what + "/" + extra + " on " + loadedPath);
        fail();
        // Returning true marks the error as handled, so onCompletion is not also called.
        return true;
    }
}
