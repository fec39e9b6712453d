/*
 * Feeds SystemMsgBean items into a RecyclerView. Each row shows a remote image, a title and a
 * message, plus a tappable content area and a delete button. Taps on either are forwarded to an
 * optional OnItemClickListener as the row's adapter position, and the owner of the list decides
 * what follows.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.view.CircleImageView;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.SystemMsgBean;

import java.util.List;

public class SysMsgAdapter extends RecyclerView.Adapter<SysMsgAdapter.ViewHolder> {

    /**
     * The list is held by reference, so getItemCount and binding see whatever the caller later
     * does to it.
     */
    private List<SystemMsgBean> data;
    private OnItemClickListener listener;
    private Context context;

    public SysMsgAdapter(List<SystemMsgBean> data) {
        this.data = data;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is captured here because binding needs it for Glide and the constructor
        // takes none. RecyclerView always creates a holder before it binds one.
        this.context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_sys_msg, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        SystemMsgBean bean = data.get(position);
        // The bean's image path is appended to a fixed host prefix, and failed loads show
        // icon_img_load_style1.
        Glide.with(context)
                .load("http://travel.app.example" + bean.getImg())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.image);
        holder.title.setText(bean.getTitle());
        holder.msg.setText(bean.getMsg());

        holder.content.setOnClickListener(view -> {
            if (listener != null) {
                // The position is read at click time, so after insertions or removals the listener
                // gets the row's current index rather than the one it had when bound. With no
                // listener set, taps do nothing.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });

        holder.delete.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemDelete(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView image;
        TextView title, msg;
        RelativeLayout content;
        Button delete;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.system_image);
            title = itemView.findViewById(R.id.system_title);
            msg = itemView.findViewById(R.id.system_msg);
            content = itemView.findViewById(R.id.content);
            delete = itemView.findViewById(R.id.system_delete);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemDelete(int position);
    }
}
