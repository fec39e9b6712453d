/*
 * Binds a list of TravelImageBean items to item_travel_image_t rows, showing a title, a trimmed
 * time string, two remote images and an audit-status badge. onCreateViewHolder stores the parent's
 * Context in a field before it builds a ViewHolder. The holder's constructor and the Glide calls
 * in onBindViewHolder both read that field. Row clicks and delete-button clicks go to an optional
 * OnItemClickListener with the holder's current adapter position, and are dropped while no
 * listener is set.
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
import com.melmenia.aextreme.afinal.view.CircleImageView;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.TravelImageBean;
import com.melmenia.xmly.utils.ImgUtil;

import java.util.List;

public class TravelImageAdapter_Tw extends RecyclerView.Adapter<TravelImageAdapter_Tw.ViewHolder>{
    private List<TravelImageBean> data;
    /**
     * Set from the parent in onCreateViewHolder before the ViewHolder is built, so the holder
     * constructor and the later Glide calls can use it.
     */
    private Context context;
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    public TravelImageAdapter_Tw(List<TravelImageBean> data){
        this.data=data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context=parent.getContext();
        View v=LayoutInflater.from(context).inflate(R.layout.item_travel_image_t,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        TravelImageBean bean=data.get(position);
        holder.title.setText(bean.getTitle());
        // Keeps characters 0 to 15, so a 19-character time drops its last 3; a time shorter than
        // 16 characters throws StringIndexOutOfBoundsException.
        holder.time.setText(bean.getTime().substring(0,16));
        // Each image path is appended to a fixed host prefix, and a failed load shows the
        // load-style drawable instead.
        Glide
                .with(context)
                .load("http://images.example"+bean.getImg())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.img);
        Glide
                .with(context)
                .load("http://images.example"+bean.getHeadImg())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.headImg);

        // Code "0" shows the failure badge, "1" the success badge and "2" hides it; any other
        // value leaves the badge as the recycled holder last had it.
        if(bean.getIs_audit().equals("0")){
            holder.iv_review.setVisibility(View.VISIBLE);
            holder.iv_review.setImageResource(R.drawable.icon_review_failure);
        }
        if(bean.getIs_audit().equals("1")){
            holder.iv_review.setVisibility(View.VISIBLE);
            holder.iv_review.setImageResource(R.drawable.icon_review_secces);
        }
        if(bean.getIs_audit().equals("2")){
            holder.iv_review.setVisibility(View.GONE);
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    // The position is read at click time, so it reflects inserts or removals made
                    // after this row was bound.
                    listener.onItemClickListener(holder.getAdapterPosition());
                }
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onItemDelete(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView img;
        CircleImageView headImg;
        TextView title;
        TextView time;
        private RelativeLayout layout;
        ImageView iv_review;
        Button delete;
        public ViewHolder(View view) {
            super(view);
            img= view.findViewById(R.id.walk_img);
            ImgUtil.setLayoutWidthAndHeight(context,img);
            headImg= view.findViewById(R.id.walk_head_img);
            title= view.findViewById(R.id.walk_title);
            time= view.findViewById(R.id.walk_date);
            iv_review= view.findViewById(R.id.iv_review);
            layout= view.findViewById(R.id.travel_image_layout);
            delete= view.findViewById(R.id.system_delete);
        }
    }
    public interface OnItemClickListener{
        void onItemClickListener(int position);
        void onItemDelete(int position);
    }
}
