package com.melmenia.xmly.view.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Makes and fills one banner page.
 */
public interface Holder<T> {
    View createView(Context context);

    /** position is the index in the banner's data list. */
    void UpdateUI(Context context, int position, T data);
}
