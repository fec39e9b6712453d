package com.melmenia.aextreme.afinal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * List adapter over the caller's own list. The list is kept by reference, so a caller that
 * changes it and then calls notifyDataSetChanged sees the change; nothing is copied.
 * Subclasses write only getView(int, View, ViewGroup).
 */
public abstract class MyBaseAdapter<T> extends android.widget.BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<T> list;

    public MyBaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Inflates a row layout without a parent, for a new convertView.
     */
    public View inflate(int layoutRes) {
        return inflater.inflate(layoutRes, null);
    }

    /**
     * Finds a child of a row without a cast at the call site.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(View parent, int id) {
        return (V) parent.findViewById(id);
    }
}
