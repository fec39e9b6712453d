/*
 * Shows points-exchange records as cards with the goods image, title, points fee and creation
 * time, one card per ScoreExchangeBean. A tap on a card goes to the listener set with setListener,
 * and taps are ignored while none is set.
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
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.ScoreExchangeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分兑换
 *
 */
public class ScoreExchangeAdapter extends RecyclerView.Adapter<ScoreExchangeAdapter.ViewHolder> {
    /**
     * The constructor replaces this initial empty list with its argument, so the adapter reads the
     * caller's list directly and shows changes to it once notified.
     */
    private  List<ScoreExchangeBean> data  =new ArrayList<>();
    private OnItemClickListener listener;
    private Context context;

    public ScoreExchangeAdapter(List<ScoreExchangeBean> data,Context context){
        this.data = data;
        this.context = context;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    public interface OnItemClickListener {
        void onItemClickListener(int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the card take its layout params from
        // the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_score_exchange,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ScoreExchangeBean bean = data.get(position);
        holder.title.setText(bean.getGoods_title());
        // Concatenation with a string turns the value into text; an int passed directly to setText
        // would be taken as a string resource id.
        holder.score.setText(""+bean.getFee());
        holder.date.setText(""+bean.getCreated_at());
        // The goods image path is appended to the fixed image-host prefix, and a failed load shows
        // the default drawable.
        Glide.with(context)
                .load("http://img.example"+bean.getGoods_img())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.image);
        // The position is read from the holder at tap time rather than taken from the bind-time
        // argument, so it follows any moves made since binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onItemClickListener(holder.getAdapterPosition()-1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView image;
        TextView title,score,date;
        public ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.item_exchange_img);
            title = v.findViewById(R.id.item_exchange_title);
            score = v.findViewById(R.id.item_exchange_score);
            date = v.findViewById(R.id.item_exchange_date);
            v.setTag(this);
        }
    }
}
