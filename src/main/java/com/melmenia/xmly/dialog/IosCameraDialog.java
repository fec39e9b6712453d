/*
 * A bottom sheet offering take photo, album and cancel; the listener is fixed at construction, and
 * the take and album buttons close the sheet before calling it.
 */
package com.melmenia.xmly.dialog;

import android.content.Context;
import android.view.View;

import com.melmenia.xmly.R;

/**
 * 底部选择：拍照 / 从相册选择 / 取消
 */
public class IosCameraDialog extends PlainDialog implements View.OnClickListener {
    private OnClickCamera listener;

    public IosCameraDialog(Context context, OnClickCamera listener) {
        super(context, R.layout.dialog_camera, true);
        this.listener = listener;
        findViewById(R.id.dlg_camera_take).setOnClickListener(this);
        findViewById(R.id.dlg_camera_album).setOnClickListener(this);
        cancelOn(R.id.dlg_camera_cancel);
    }

    @Override
    public void onClick(View v) {
        // Closing happens before the listener check, so the sheet shuts even with no listener.
        dismiss();
        if (listener == null) {
            return;
        }
        // Only the take and album views use this listener, so any click that is not take is the
        // album choice.
        if (v.getId() == R.id.dlg_camera_take) {
            listener.camera();
        } else {
            listener.photo();
        }
    }

    public interface OnClickCamera {
        void camera();

        void photo();
    }
}
