/*
 * Lists people as rows with a round avatar, a nickname, a comment count and a like count. The
 * click listener is fixed by the constructor and checked for null on each tap. Each tap reports
 * the row's adapter position unchanged.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.view.CircleImageView;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.MasterBean;

import java.util.List;

/**
 * 点赞大咖
 */

public class MasterAdapter extends RecyclerView.Adapter<MasterAdapter.ViewHolder> {
    private OnItemClickListener listener;
    private Context context;
    private List<MasterBean> data;

    public MasterAdapter(Context context, List<MasterBean> data, OnItemClickListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With no parent passed, the layout parameters on the item's XML root are not applied to
        // the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_master,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The avatar path is appended to a fixed host prefix, and a failed load shows the
        // placeholder drawable.
        Glide.with(context)
                .load("http://travel.example"+data.get(position).getHeader())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.header);
        holder.nick.setText(data.get(position).getNick());
        holder.commentNum.setText(data.get(position).getCommentNum());
        holder.dianZanNum.setText(data.get(position).getDianZanNum());
        holder.layout.setOnClickListener(view -> {
            if(listener!=null){
                // The position is read when tapped rather than at bind time, so it stays right
                // after rows are inserted or removed above this one.
                listener.onItemClickListener(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class  ViewHolder extends RecyclerView.ViewHolder{
        LinearLayout layout;
        CircleImageView  header;
        TextView nick,commentNum,dianZanNum;
        private ViewHolder(View view) {
            super(view);
            layout=view.findViewById(R.id.layout);
            header=view.findViewById(R.id.item_header);
            nick=view.findViewById(R.id.item_nick);
            commentNum=view.findViewById(R.id.item_comment_num);
            dianZanNum=view.findViewById(R.id.item_dian_zan_num);
        }
    }

    public interface OnItemClickListener{
        void onItemClickListener(int position);
    }
}
