/*
 * Checks under Robolectric that the input dialog's send button closes the dialog and hands the
 * trimmed text to its callback, even when nothing was typed. The callback here only records each
 * value in a list.
 */
package com.melmenia.xmly.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.melmenia.xmly.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputBoxDialogTest {

    /** Empty text is handed over too: the comment screens decide what an empty reply means. */
    @Test
    public void sendHandsOverTheTrimmedTextEvenWhenEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> sent = new ArrayList<>();
        InputBoxDialog dialog = new InputBoxDialog(activity, sent::add);
        dialog.show();
        dialog.findViewById(R.id.dlg_input_send).performClick();
        // Sending dismisses the dialog, so it has to be shown again before the second send.
        assertFalse(dialog.isShowing());
        dialog.show();
        ((TextView) dialog.findViewById(R.id.dlg_input_text)).setText("  好玩 ");
        dialog.findViewById(R.id.dlg_input_send).performClick();
        // The first send gives an empty string and the second gives the text without its
        // surrounding spaces, so the list prints as an empty item followed by the word.
        assertEquals("[, 好玩]", sent.toString());
    }
}
