package com.melmenia.aextreme.afinal.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over the caller's own list, made for lists shown in an XRecyclerView.
 * <p>
 * addDatas adopts the caller's list by reference: callers pass the same growing list after each
 * page and later clear or remove rows from it, so a copy would show rows twice or keep removed
 * ones.
 * <p>
 * onBind gets the item at the data index, and as position the data index + 1, which is the row's
 * place under the XRecyclerView's refresh header. Click handlers report that position and the
 * callers read their list at position - 1.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in front of the data: the XRecyclerView's refresh header.
     */
    private static final int HEADER_OFFSET = 1;

    private List<T> mDatas;

    /**
     * Takes the caller's list as the adapter's data (no copy) and refreshes the rows.
     */
    public void addDatas(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType);

    /**
     * @param position data index + 1 (see the class comment)
     * @param data     the item at the data index
     */
    public abstract void onBind(RecyclerView.ViewHolder holder, int position, T data);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreate(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position is the data index: the XRecyclerView's wrapper has already taken off its rows
        onBind(holder, position + HEADER_OFFSET, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
}
