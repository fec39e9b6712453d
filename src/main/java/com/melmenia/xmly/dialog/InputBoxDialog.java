/*
 * A bottom-sheet comment box: the send button reads and trims the text, closes the dialog and
 * passes the text to the listener given to the constructor. showKeyboard focuses the field and
 * raises the soft keyboard through the main looper. The dismiss override hides the keyboard before
 * the window closes.
 */
package com.melmenia.xmly.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melmenia.xmly.R;

/**
 * 底部评论输入框; 发送 closes it and hands over the typed text (trimmed, possibly empty: the
 * callers decide what an empty comment means).
 */
public class InputBoxDialog extends PlainDialog {
    private InputSelectedListener listener;
    private EditText input;

    public InputBoxDialog(Context context, InputSelectedListener listener) {
        super(context, R.layout.dialog_input_box, true);
        this.listener = listener;
        // ADJUST_RESIZE lets the window shrink above the keyboard, so the bottom-anchored box
        // stays visible while typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        input = (EditText) findViewById(R.id.dlg_input_text);
        findViewById(R.id.dlg_input_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before dismiss; an all-space entry becomes an empty string and
                // is still passed on.
                String content = input.getText().toString().trim();
                dismiss();
                if (InputBoxDialog.this.listener != null) {
                    InputBoxDialog.this.listener.InputSelectedListener(content);
                }
            }
        });
    }

    /** Focuses the box and opens the keyboard; callers run it from a Timer thread. */
    public void showKeyboard() {
        // Posting to the main looper makes the call usable from any thread, since focus and the
        // input method must be driven on the UI thread; the task runs after whatever is already
        // queued there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // getSystemService may return null; then the field is only focused.
                if (imm != null) {
                    imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // The field's window token is used while the window still exists, so the keyboard is
        // hidden before super.dismiss tears the window down.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        super.dismiss();
    }

    public interface InputSelectedListener {
        void InputSelectedListener(String content);
    }
}
