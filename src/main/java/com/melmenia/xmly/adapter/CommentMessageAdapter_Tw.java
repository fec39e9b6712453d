/*
 * Lists comment messages in RecyclerView rows and opens a comment detail screen when a row is
 * tapped. Each bind loads the avatar and the item image from a fixed host plus the bean's path,
 * fills in nick, comment and time, and picks the title from isFlag() and getTitle(). The tap
 * handler first tells the optional OnItemClickListener the holder's adapter position. It then
 * either shows a toast for an item whose flag is false or starts Act_CommentDetail with the bean's
 * fields as extras. The type string given to the constructor is forwarded unchanged as the "type"
 * extra.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.view.CircleImageView;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.CommentMessageBean_Tw;
import com.melmenia.xmly.ui.act.my.Act_CommentDetail;

import java.util.List;

public class CommentMessageAdapter_Tw extends RecyclerView.Adapter<CommentMessageAdapter_Tw.ViewHolder> {

    private Context context;
    private List<CommentMessageBean_Tw> data;
    private OnItemClickListener listener;
    private String type;

    public CommentMessageAdapter_Tw(Context context, List<CommentMessageBean_Tw> data, OnItemClickListener listener, String type) {
        this.context = context;
        this.listener = listener;
        this.data = data;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_commentmessage, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Glide.with(context)
                .load("http://assets.example" + data.get(position).getHeader())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.header);
        Glide.with(context)
                .load("http://assets.example" + data.get(position).getImg())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.img);
        holder.nick.setText(data.get(position).getNick());
        holder.comment.setText(data.get(position).getComment());
        holder.time.setText(data.get(position).getTime());
        // A false flag shows the artdelete string. Otherwise, a title equal to the literal text
        // "null" is shown as empty, and any other title is shown as it is.
        if(!data.get(position).isFlag()){
            holder.title.setText(context.getString(R.string.artdelete));
        }else {
           if(data.get(position).getTitle().equals("null")){
               holder.title.setText("");
           }else {
               holder.title.setText(data.get(position).getTitle());
           }
        }
        holder.layout.setOnClickListener(view -> {
            // The null check lets callers pass no listener. The notified position comes from
            // getAdapterPosition(), while the extras below read data at the bound position.
            if (listener != null) {
                listener.OnItemClickListener(holder.getAdapterPosition());
            }
            Intent intent = new Intent(context, Act_CommentDetail.class);
            // The numeric id and p_user_id are turned into strings by appending "", so 42 becomes
            // "42".
            intent.putExtra("id", data.get(position).getId() + "");
            intent.putExtra("name", data.get(position).getTitle());
            intent.putExtra("header", data.get(position).getHeader());
            intent.putExtra("img", data.get(position).getImg());
            intent.putExtra("act_time", data.get(position).getCreated_at());
            intent.putExtra("act_content", data.get(position).getContent());
            intent.putExtra("type", type);
            intent.putExtra("p_user_id", data.get(position).getP_user_id() + "");
            // The intent is built on every tap but only started when the flag is true, so a
            // flagged-off item shows the artdelete toast and never opens the detail screen.
            if(!data.get(position).isFlag()){
                MyToast.show(context,context.getString(R.string.artdelete));
            }else {
                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView header;
        TextView nick, comment, title, time;
        ImageView img;
        LinearLayout layout;

        public ViewHolder(View view) {
            super(view);
            header = view.findViewById(R.id.item_header);
            nick = view.findViewById(R.id.item_nick);
            comment = view.findViewById(R.id.item_comment);
            title = view.findViewById(R.id.item_title);
            time = view.findViewById(R.id.item_time);
            img = view.findViewById(R.id.item_img);
            layout = view.findViewById(R.id.layout);
        }
    }

    /**
     * Receives the adapter position of a tapped row before the detail screen is opened.
     */
    public interface OnItemClickListener {
        void OnItemClickListener(int position);
    }


}
