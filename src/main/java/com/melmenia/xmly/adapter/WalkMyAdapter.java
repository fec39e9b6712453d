/*
 * Renders WalkMyBean items as item_fgt_my_walk rows with a cover, an avatar, a title, content, a
 * date and a fee, and hides the status image on every bind. onCreate stores the parent's Context
 * in a field, which the ViewHolder constructor and the Glide loads in onBind read. Row clicks and
 * delete clicks go to two listeners, set through setOnItemClick and setDeleteClick. The click
 * handlers call those listeners directly, so both must be set before any row is tapped.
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
import com.melmenia.aextreme.afinal.adapter.BaseRecyclerViewAdapter;
import com.melmenia.aextreme.afinal.view.CircleImageView;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.WalkMyBean;
import com.melmenia.xmly.utils.ImgUtil;

public class WalkMyAdapter extends BaseRecyclerViewAdapter<WalkMyBean> {

    private Context context;
    private OnitenClick onItemClick;
    private OnDeleteClick onDeleteClick;

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.item_fgt_my_walk, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, final int position, WalkMyBean data) {
        ViewHolder h = (ViewHolder) holder;
        // Both images have their paths appended to a fixed host prefix and show the load-style
        // drawable while loading and on failure.
        Glide
                .with(context)
                .load("http://images.example" + data.getImg())
                .placeholder(R.drawable.icon_img_load_style1)
                .error(R.drawable.icon_img_load_style1)
                .into(h.img);
        Glide
                .with(context)
                .load("http://images.example" + data.getHeadImg())
                .placeholder(R.drawable.icon_img_load_style1)
                .error(R.drawable.icon_img_load_style1)
                .into(h.header);
        // Set on every bind, so the status image stays hidden even on a recycled holder.
        h.statusImg.setVisibility(View.GONE);
        h.title.setText(data.getTitle());
        h.content.setText(data.getContent());
        h.date.setText(data.getDate() + " 发布");
        h.fee.setText(data.getFee() + " 元/每人");
        h.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick.onDeleteClick(position);
            }
        });
        h.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onItemClick(position);
            }
        });
    }

    /**
     * view 布局
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        CircleImageView header;
        TextView title;
        TextView content;
        TextView date;
        TextView fee;
        ImageView statusImg;
        Button delete;
        RelativeLayout layout;

        public ViewHolder(View view) {
            super(view);
            delete = view.findViewById(R.id.system_delete);
            layout = view.findViewById(R.id.travel_image_layout);
            img = view.findViewById(R.id.walk_img);
            // Depends on context having been set in onCreate before this constructor runs.
            ImgUtil.setLayoutWidthAndHeight(context, img);
            header = view.findViewById(R.id.walk_head_img);
            title = view.findViewById(R.id.walk_title);
            content = view.findViewById(R.id.walk_content);
            date = view.findViewById(R.id.walk_date);
            fee = view.findViewById(R.id.walk_fee);
            statusImg = view.findViewById(R.id.walk_status);
        }
    }

    public void setOnItemClick(OnitenClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setDeleteClick(OnDeleteClick onDeleteClick) {
        this.onDeleteClick = onDeleteClick;
    }

    public interface OnitenClick {
        void onItemClick(int position);
    }

    public interface OnDeleteClick {
        void onDeleteClick(int position);
    }
}
