/*
 * RecyclerView adapter that binds each ActiveBean to an item_active row: its image through Glide,
 * with a placeholder while loading and on error, plus its title and description. The image view is
 * sized once per holder through ImgUtil, and row clicks go to the constructor's listener with the
 * position read at click time.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.ActiveBean;
import com.melmenia.xmly.utils.ImgUtil;

import java.util.List;

/**
 * 活动列表适配器
 */
public class ActiveAdapter extends RecyclerView.Adapter<ActiveAdapter.ViewHolder> {

    private Context context;
    private List<ActiveBean> data;
    private OnItemClickListener listener;

    public ActiveAdapter(Context context, List<ActiveBean> data, OnItemClickListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_active, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ActiveBean bean = data.get(position);
        // The bean's image path is relative and is appended to a fixed host prefix. Glide cancels
        // the earlier request when a recycled view is loaded again.
        Glide.with(context)
                .load("http://api.example" + bean.getImg())
                .placeholder(R.drawable.icon_img_load_style1)
                .error(R.drawable.icon_img_load_style1)
                .into(holder.img);
        holder.title.setText(bean.getTitle());
        holder.content.setText(bean.getDesc());

        // 点击时取位置，含列表头部，调用方减一
        holder.layout.setOnClickListener(v -> {
            // The listener is replaced on every bind and reads getAdapterPosition when clicked, so
            // it follows moved items. It can receive NO_POSITION (-1) while a layout is pending.
            if (listener != null) {
                listener.onItemClickListener(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the list passed to the constructor, kept by reference, so changes to that list
        // show up after a notify call.
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView img;
        TextView title;
        TextView content;

        private ViewHolder(View view) {
            super(view);
            layout = (RelativeLayout) view.findViewById(R.id.layout);
            img = (ImageView) view.findViewById(R.id.item_img);
            // Sizing happens in the holder constructor, so it runs once per inflated row rather
            // than on every bind.
            ImgUtil.setLayoutWidthAndHeight(context, img);
            title = (TextView) view.findViewById(R.id.item_title);
            content = (TextView) view.findViewById(R.id.item_content);
        }
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position);
    }
}
