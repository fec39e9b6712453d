/*
 * Binds encounter entries into RecyclerView rows showing an image, title, content, time and audit
 * badge, and forwards row taps to the listener given at construction. onCreateViewHolder inflates
 * the row, and the ViewHolder looks up its views and sizes the image through ImgUtil.
 * onBindViewHolder then fills those views from the item at the bound position. The listener may be
 * null, in which case taps are ignored.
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
import com.melmenia.xmly.bean.EncounterListBean;
import com.melmenia.xmly.utils.ImgUtil;

import java.util.List;

/**
 * 奇遇列表适配器
 */
public class EncounterListAdapter extends RecyclerView.Adapter<EncounterListAdapter.ViewHolder> {

    private Context context;
    private List<EncounterListBean> data;
    private OnItemClickListener listener;

    public EncounterListAdapter(Context context, List<EncounterListBean> data, OnItemClickListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_encounter_list, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The same drawable serves as the placeholder while loading and as the error image, and
        // the item's image path is appended to a fixed host prefix.
        Glide.with(context)
                .load("http://img-server.example" + data.get(position).getImg())
                .placeholder(R.drawable.icon_img_load_style1)
                .error(R.drawable.icon_img_load_style1)
                .into(holder.img);
        holder.title.setText(data.get(position).getTitle());

        EncounterListBean bean = data.get(position);
        // The audit flag is compared as a string: "0" shows the failure badge, "1" the success
        // badge and "2" hides the badge. The two visible badges are loaded through Glide from
        // drawable resources.
        if(bean.getIs_audit().equals("0")){//审核失败
            holder.iv_review.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(R.drawable.icon_review_failure)
                    .error(R.drawable.icon_img_load_style1)
                    .into(holder.iv_review);
        }
        if(bean.getIs_audit().equals("1")){//审核通过
            holder.iv_review.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(R.drawable.icon_review_secces)
                    .error(R.drawable.icon_img_load_style1)
                    .into(holder.iv_review);
        }
        if(bean.getIs_audit().equals("2")){
            holder.iv_review.setVisibility(View.GONE);
        }

        holder.content.setText(data.get(position).getConntent());
        holder.time.setText(data.get(position).getTime());

        // The position is read from the holder at click time rather than captured, so it follows
        // inserts and removals made after binding. getAdapterPosition can return
        // RecyclerView.NO_POSITION (-1) while a layout is pending, and that value is passed on
        // unchanged.
        holder.layout.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClickListener(holder.getAdapterPosition());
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

        ImageView iv_review;

        private ViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
            img = view.findViewById(R.id.item_img);
            // The image is sized by ImgUtil once, when the holder is created, rather than on every
            // bind, so recycled rows keep that size.
            ImgUtil.setLayoutWidthAndHeight(context, img);
            title = view.findViewById(R.id.item_title);
            time = view.findViewById(R.id.item_time);
            content = view.findViewById(R.id.item_content);

            iv_review = view.findViewById(R.id.iv_review);
        }
    }

    /**
     * Implemented by the screen to react to a tapped row; it receives that row's adapter position.
     */
    public interface OnItemClickListener {
        void onItemClickListener(int position);
    }
}
