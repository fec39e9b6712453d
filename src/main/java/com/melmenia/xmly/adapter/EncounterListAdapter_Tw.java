/*
 * Binds encounter entries into RecyclerView rows that add a delete button to the image, title,
 * content, time and audit badge. Holders are created in onCreateViewHolder, which sizes the image
 * through ImgUtil, and are filled in onBindViewHolder from the item at the bound position. Row
 * taps and delete taps go to the two methods of a single listener, each receiving the row's
 * position read at click time.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.EncounterListBean;
import com.melmenia.xmly.utils.ImgUtil;

import java.util.List;

/**
 * 可删除条目的奇遇列表适配器
 */
public class EncounterListAdapter_Tw extends RecyclerView.Adapter<EncounterListAdapter_Tw.ViewHolder> {

    private Context context;
    private List<EncounterListBean> data;
    private OnItemClickListener listener;

    public EncounterListAdapter_Tw(Context context, List<EncounterListBean> data, OnItemClickListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_encounter_list_tw, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Unlike the badge, the main image comes from the network: the item's path is appended to
        // a fixed host prefix, with a fallback drawable if the load fails.
        Glide.with(context)
                .load("http://img-server.example" + data.get(position).getImg())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.img);

        holder.title.setText(data.get(position).getTitle());
        holder.content.setText(data.get(position).getConntent());
        holder.time.setText(data.get(position).getTime());

        EncounterListBean bean = data.get(position);
        // The badge is chosen by the string audit flag: "0" sets the failure icon, "1" the success
        // icon and "2" hides it. Here the icons are set directly as resources rather than through
        // Glide.
        if(bean.getIs_audit().equals("0")){//审核失败
            holder.iv_review.setVisibility(View.VISIBLE);
            holder.iv_review.setImageResource(R.drawable.icon_review_failure);

        }
        if(bean.getIs_audit().equals("1")){//审核通过
            holder.iv_review.setVisibility(View.VISIBLE);
            holder.iv_review.setImageResource(R.drawable.icon_review_secces);
        }
        if(bean.getIs_audit().equals("2")){
            holder.iv_review.setVisibility(View.GONE);
        }

        holder.layout.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClickListener(holder.getAdapterPosition());
            }
        });

        // Delete only reports the position. Removing the item from data and notifying the adapter
        // is up to the listener, and getItemCount keeps reading the same list object.
        holder.delete.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemDelete(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout layout;
        ImageView img;
        TextView title;
        TextView time;
        TextView content;
        Button delete;
        ImageView iv_review;

        private ViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
            img = view.findViewById(R.id.item_img);
            ImgUtil.setLayoutWidthAndHeight(context, img);
            title = view.findViewById(R.id.item_title);
            time = view.findViewById(R.id.item_time);
            content = view.findViewById(R.id.item_content);
            delete = view.findViewById(R.id.system_delete);

            iv_review = view.findViewById(R.id.iv_review);
        }
    }

    /**
     * onItemClickListener handles a tap on the row and onItemDelete a tap on its delete button.
     * Both can receive RecyclerView.NO_POSITION if the tap happens during a pending layout.
     */
    public interface OnItemClickListener {
        void onItemClickListener(int position);
        void onItemDelete(int position);
    }
}
