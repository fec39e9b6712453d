package com.melmenia.aextreme.afinal.adapter;

import android.content.Context;
import android.view.View;

/**
 * List adapter base for subclasses that keep their own data and context. It only adds the
 * findViewById helper; getCount, getItem, getItemId and getView stay with the subclass.
 */
public abstract class BaseAdapter extends android.widget.BaseAdapter {

    /**
     * Subclasses keep the context in their own field; the base needs none.
     */
    public BaseAdapter(Context context) {
        super();
    }

    /**
     * Finds a child of a row without a cast at the call site.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
