/*
 * Lists TravelImageBean entries as cards with a picture, an author avatar, a title and a shortened
 * time. The context is taken from the parent in onCreateViewHolder and stored before the
 * ViewHolder is built. The holder's constructor uses it on the picture view, and binding uses it
 * for Glide. Item taps are passed by adapter position to an optional listener set through
 * setListener.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.view.CircleImageView;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.TravelImageBean;
import com.melmenia.xmly.utils.ImgUtil;

import java.util.List;

public class TravelImageAdapter extends RecyclerView.Adapter<TravelImageAdapter.ViewHolder> {
    private Context context;
    private List<TravelImageBean> data;
    private OnItemClickListener listener;

    /**
     * May be called at any time: clicks check the field when they happen, so a listener set after
     * binding is still used.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public TravelImageAdapter(List<TravelImageBean> data) {
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must be assigned before the ViewHolder is created below, because its constructor reads
        // this field.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_travel_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TravelImageBean bean = data.get(position);
        holder.title.setText(bean.getTitle());
        String time = bean.getTime();
        // Drops the last three characters, so 12:30:45 shows as 12:30; the string must be non-null
        // and at least three characters long.
        holder.time.setText(time.substring(0, time.length() - 3));
        // Picture and avatar paths are appended to a fixed host, and each falls back to the same
        // placeholder if it fails to load.
        Glide.with(context).load("http://travel.example" + bean.getImg())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.img);
        Glide.with(context).load("http://travel.example" + bean.getHeadImg())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.headImg);
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClickListener(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        CircleImageView headImg;
        TextView title, time;

        public ViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.walk_img);
            // Runs once per created holder, not on each bind, and relies on context already being
            // set in onCreateViewHolder.
            ImgUtil.setLayoutWidthAndHeight(context, img);
            headImg = view.findViewById(R.id.walk_head_img);
            title = view.findViewById(R.id.walk_title);
            time = view.findViewById(R.id.walk_date);
        }
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position);
    }
}
