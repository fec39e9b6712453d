/*
 * Supplies grid cells, each showing an item's image and title, with both views forced to the width
 * given at construction. getView either inflates a new cell and stores a ViewHolder in its tag, or
 * reads the holder back from a recycled cell's tag. It then sizes the image and title and fills
 * them from the item at that position. The holder lives in a field that every getView call
 * overwrites, so it only describes the cell currently being bound.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.adapter.BaseAdapter;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.EncounterGridBean;

import java.util.List;

/**
 * Grid cell adapter. Each cell's image and title are stretched to the same width, cellWidth,
 * passed in by the caller.
 */
public class EncounterGridAdapter extends BaseAdapter {

    private Context context;
    private List<EncounterGridBean> data;
    /**
     * Applied as the layout width, in pixels, of both the image and the title in every cell.
     */
    private int cellWidth;
    private ViewHolder holder;

    public EncounterGridAdapter(Context context, List<EncounterGridBean> data, int cellWidth) {
        super(context);

        this.context = context;
        this.data = data;
        this.cellWidth = cellWidth;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_encounter_grid, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The cast to LinearLayout.LayoutParams requires the layout's image, and likewise its
        // title, to sit directly inside a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.img.getLayoutParams();
        params.width = cellWidth;
        holder.img.setLayoutParams(params);
        // The stored image path is appended to a fixed host prefix, and a failed load shows the
        // fallback drawable instead.
        Glide.with(context)
                .load("http://img-server.example" + data.get(position).getImg())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.img);

        params = (LinearLayout.LayoutParams) holder.title.getLayoutParams();
        params.width = cellWidth;
        holder.title.setLayoutParams(params);
        holder.title.setText(data.get(position).getTitle());

        return view;
    }

    class ViewHolder{
        ImageView img;
        TextView title;

        private ViewHolder(View view) {
            img = getView(view, R.id.item_img);
            title = getView(view, R.id.item_title);
        }
    }
}
