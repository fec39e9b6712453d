/*
 * Turns a list of HotTopicBean posts into RecyclerView rows. Each row gets an avatar and an image
 * loaded with Glide, its text fields, and four click targets. A click on the dianzan view goes to
 * the required OnClickListener. A click on the row goes to the optional OnItemClickListener. Share
 * goes through ShareUtils with the given UMShareListener, and comment opens Act_HotTopicDetail.
 * The adapter reads the caller's list but never changes it, so the caller must update the beans
 * and notify the adapter after any change.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.view.CircleImageView;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.HotTopicBean;
import com.melmenia.xmly.ui.act.find.Act_HotTopicDetail;
import com.melmenia.xmly.utils.ShareUtils;
import com.umeng.socialize.UMShareListener;

import java.util.List;

public class HotTopicAdapter extends RecyclerView.Adapter<HotTopicAdapter.ViewHolder> {
    /**
     * The caller's list, kept by reference and read by position both at bind time and at click
     * time.
     */
    private List<HotTopicBean> data;
    private Context context;
    /**
     * Called on every dianzan click without a null check, so it must be supplied.
     */
    private OnClickListener listener;
    /**
     * May be null; the row click checks it before calling.
     */
    private OnItemClickListener itemClickListener;
    private UMShareListener umShareListener;

    public HotTopicAdapter(Context context, List<HotTopicBean> data, OnClickListener listener, OnItemClickListener itemClickListener, UMShareListener umShareListener) {
        this.data = data;
        this.context = context;
        this.listener = listener;
        this.itemClickListener = itemClickListener;
        this.umShareListener = umShareListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // With a null root, layout attributes that need a parent are not resolved against the
        // RecyclerView.
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_topic,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Bean paths are relative and are appended to a fixed server prefix; if a load fails,
        // icon_img_load_style1 is shown.
        Glide.with(context).load("http://app-server.example"+data.get(position).getHeader()).error(R.drawable.icon_img_load_style1).into(holder.header);
        Glide.with(context).load("http://app-server.example"+data.get(position).getImg()).error(R.drawable.icon_img_load_style1).into(holder.img);
        holder.nick.setText(data.get(position).getNick());
        holder.time.setText(data.get(position).getTime());
        holder.content.setText(data.get(position).getContent());
        holder.comment.setText(data.get(position).getComment());
        holder.dianzan.setText(data.get(position).getDianzan());
        // The flag picks icon_yi_zan or icon_dian_zan. Both branches set the icon because recycled
        // rows keep the last row's drawable.
        if (data.get(position).isDianZan()) {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_yi_zan);
            // setCompoundDrawables draws using the drawable's own bounds, so without these bounds
            // the icon would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.dianzan.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_dian_zan);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.dianzan.setCompoundDrawables(drawable, null, null, null);
        }
        // The position is the one captured at bind. The adapter does not flip the flag here, so
        // the icon only changes when the row is bound again.
        holder.dianzan.setOnClickListener((View view) ->
                listener.onClickLister(data.get(position).getId(), position, data.get(position).isDianZan())
        );
        holder.share.setOnClickListener((View v) ->
                ShareUtils.share(context, data.get(position).getImg(), context.getResources().getString(R.string.app_name), data.get(position).getContent(), data.get(position).getShareUrl(), umShareListener));
        holder.layout.setOnClickListener((View view) -> {
            if (itemClickListener!=null){
                // getAdapterPosition gives the row's current position, which can be -1
                // (NO_POSITION) while the row is being removed.
                itemClickListener.onItemClickListener(holder.getAdapterPosition());
            }
        });
        holder.comment.setOnClickListener((View view) -> {
            Intent intent = new Intent(context, Act_HotTopicDetail.class);
            // Both values are turned into strings by concatenation, so the detail screen receives
            // String extras.
            intent.putExtra("id", "" + data.get(position).getId());
            intent.putExtra("user_id", "" + data.get(position).getUser_id());
            context.startActivity(intent);
        });
    }


    @Override
    public int getItemCount() {
            return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        CircleImageView header;
        ImageView img;
        TextView nick, time, content, share, comment, dianzan;

        private ViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
            header = view.findViewById(R.id.item_header);
            img = view.findViewById(R.id.item_img);
            nick = view.findViewById(R.id.item_nick);
            time = view.findViewById(R.id.item_time);
            content = view.findViewById(R.id.item_content);
            share = view.findViewById(R.id.item_share);
            comment = view.findViewById(R.id.item_comment);
            dianzan = view.findViewById(R.id.item_dian_zan);
        }
    }

    public interface OnClickListener {
        /**
         * pos is the bound position, and isDianZan is the flag as it was before the click.
         */
        void onClickLister(int id, int pos, boolean isDianZan);
    }
    public interface OnItemClickListener {
        void onItemClickListener(int pos);
    }
}
