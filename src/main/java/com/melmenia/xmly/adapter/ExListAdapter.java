/*
 * Shows scenic-spot narration entries as RecyclerView rows with a title, description, two images
 * of the same picture and a play/pause button. The Context is taken from the parent in
 * onCreateViewHolder and reused for Glide in onBindViewHolder, so binding relies on a holder
 * having been created first, which RecyclerView ensures. The button icon mirrors each AudioBean's
 * playing flag, and it only changes when the row is rebound after that flag changes.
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
import com.melmenia.xmly.bean.AudioBean;

import java.util.List;

/**
 * 景点讲解列表适配器
 */
public class ExListAdapter extends RecyclerView.Adapter<ExListAdapter.ViewHolder> {

    /**
     * Set in onCreateViewHolder rather than in the constructor, so it stays null until the first
     * holder is created.
     */
    private Context context;
    private List<AudioBean> data;
    private OnListClickListener listener;

    public ExListAdapter(List<AudioBean> data) {
        this.data = data;
    }

    public void setListener(OnListClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_explanation_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AudioBean bean = data.get(position);
        holder.title.setText(bean.getTitle());
        holder.content.setText(bean.getDesc());

        // The same URL, built from a fixed host prefix plus the item's image path, is loaded into
        // both the square image and the round CircleImageView.
        Glide.with(context)
                .load("http://img-server.example" + bean.getImg())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.img);

        Glide.with(context)
                .load("http://img-server.example" + bean.getImg())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.circleImage);

        // Shows the play icon when the item is not playing and the pause icon when it is.
        if (!bean.isPlaying()){
            holder.play.setImageResource(R.drawable.icon_scenic_list_play_);
        }else {
            holder.play.setImageResource(R.drawable.icon_scenic_list_pause_);
        }

        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onAudioPlay(holder.getAdapterPosition() - 1);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onItemClickListener(holder.getAdapterPosition());
                }
            }
        });

        if (data.size() == holder.getAdapterPosition()){
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        ImageView play;
        CircleImageView circleImage;
        TextView content;
        TextView title;
        TextView divider;

        public ViewHolder(View v) {
            super(v);
            img = v.findViewById(R.id.ex_list_image);
            play = v.findViewById(R.id.ex_list_play);
            circleImage = v.findViewById(R.id.ex_list_bg);
            content = v.findViewById(R.id.ex_list_content);
            title = v.findViewById(R.id.ex_list_title);
            divider = v.findViewById(R.id.ex_list_divider);
        }
    }

    /**
     * onItemClickListener is called for a tap anywhere on the row and onAudioPlay for the play
     * button. setListener can be called at any time, and a null listener disables both.
     */
    public interface OnListClickListener{
        void onItemClickListener(int position);
        void onAudioPlay(int position);
    }
}
