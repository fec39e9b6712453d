package com.melmenia.xmly.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melmenia.xmly.R;
import com.melmenia.xmly.ui.act.insc.ScenicSpotAct;

/**
 * 讲解语言：中文 / 英文. The pick is written to ScenicSpotAct.LAN_CHANGE (0 中文, 1 英文), which
 * the spot, audio and explanation screens read, before onLanChange is called.
 */
public class AudioLanDialog extends PlainDialog implements View.OnClickListener {
    private OnLanChangeListener listener;

    public AudioLanDialog(Context context) {
        super(context, R.layout.dialog_audio_lan, true);
        TextView zh = (TextView) findViewById(R.id.dlg_lan_zh);
        TextView en = (TextView) findViewById(R.id.dlg_lan_en);
        zh.setOnClickListener(this);
        en.setOnClickListener(this);
        cancelOn(R.id.dlg_lan_cancel);
        // the language in use is marked
        zh.setSelected(ScenicSpotAct.LAN_CHANGE == 0);
        en.setSelected(ScenicSpotAct.LAN_CHANGE == 1);
    }

    public void setListener(OnLanChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        ScenicSpotAct.LAN_CHANGE = v.getId() == R.id.dlg_lan_en ? 1 : 0;
        dismiss();
        if (listener != null) {
            listener.onLanChange();
        }
    }

    public interface OnLanChangeListener {
        void onLanChange();
    }
}
