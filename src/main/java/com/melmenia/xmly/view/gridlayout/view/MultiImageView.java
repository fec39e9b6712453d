/*
 * Gives the grid the urls of a PhotoInfo list in order, so a tap's position is also the item's
 * index in that list, and passes taps to an optional listener.
 */
package com.melmenia.xmly.view.gridlayout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Image grid of PhotoInfo items; a tap is handed to the OnItemClickListener.
 */
public class MultiImageView extends ImageGrid {
    private OnItemClickListener listener;

    public MultiImageView(Context context) {
        this(context, null);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setList(List<PhotoInfo> list) {
        // A null list clears the grid.
        List<String> urls = new ArrayList<>();
        if (list != null) {
            for (PhotoInfo photo : list) {
                urls.add(photo.url);
            }
        }
        setUrls(urls);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onImageClick(View view, int position, String url) {
        // Without a listener a tap does nothing, and the url argument is not passed on.
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
