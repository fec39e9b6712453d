package com.melmenia.xmly.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.xmly.R;

/**
 * 讲解语言：中文 / 英文. The pick is written to ScenicSpotAct.LAN_CHANGE (0 中文, 1 英文), which
 * the spot, audio and explanation screens read, before onLanChange is called.
 */
public class AudioLanDialog extends PlainDialog implements View.OnClickListener {
    // ScenicSpotAct is one of the screens, so its field is reached by name, not by import
    private static final String SPOT_ACT = "com.melmenia.xmly.ui.act.insc.ScenicSpotAct";
    private static final String LAN_FIELD = "LAN_CHANGE";
    // the last pick, kept here as well
    private static int lan = 0;
    private OnLanChangeListener listener;

    public AudioLanDialog(Context context) {
        super(context, R.layout.dialog_audio_lan, true);
        TextView zh = (TextView) findViewById(R.id.dlg_lan_zh);
        TextView en = (TextView) findViewById(R.id.dlg_lan_en);
        zh.setOnClickListener(this);
        en.setOnClickListener(this);
        cancelOn(R.id.dlg_lan_cancel);
        // the language in use is marked
        int now = getLanChange();
        zh.setSelected(now == 0);
        en.setSelected(now == 1);
    }

    public void setListener(OnLanChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        setLanChange(v.getId() == R.id.dlg_lan_en ? 1 : 0);
        dismiss();
        if (listener != null) {
            listener.onLanChange();
        }
    }

    private static int getLanChange() {
        try {
            lan = Class.forName(SPOT_ACT).getField(LAN_FIELD).getInt(null);
        } catch (Exception e) {
            Debug.e("----LAN_CHANGE----" + e);
        }
        return lan;
    }

    private static void setLanChange(int value) {
        lan = value;
        try {
            Class.forName(SPOT_ACT).getField(LAN_FIELD).setInt(null, value);
        } catch (Exception e) {
            Debug.e("----LAN_CHANGE----" + e);
        }
    }

    public interface OnLanChangeListener {
        void onLanChange();
    }
}
