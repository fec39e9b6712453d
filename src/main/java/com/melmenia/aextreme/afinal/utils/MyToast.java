/*
 * Shows a message as a short toast on the given context, with no other settings.
 */
package com.melmenia.aextreme.afinal.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class MyToast {

    private MyToast() {
        throw new UnsupportedOperationException("u can't fuck me...");
    }

    public static void show(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }
}
