/*
 * Binds TravelBean posts to rows showing an avatar, title, time, text, comment and dianzan counts,
 * and a nine-image grid. The grid settings come from a separate GridModel list passed in through
 * setList and matched to posts by position. That list must therefore be set before the first bind
 * and hold an entry for every post. The dianzan label reports taps to OnClickListener with the
 * post id and its current state. Row and delete taps go to OnItemClickListener, and the comment
 * label opens Act_TravelCircleDetails with the post's fields as extras.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.view.CircleImageView;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.TravelBean;
import com.melmenia.xmly.ui.act.find.Act_TravelCircleDetails;
import com.melmenia.xmly.view.gridlayout.model.GridModel;
import com.melmenia.xmly.view.gridlayout.view.NineGridLayout;

import java.util.ArrayList;
import java.util.List;

public class TravelAdapter_Tw extends RecyclerView.Adapter<TravelAdapter_Tw.ViewHolder> {
    private Context context;
    private List<TravelBean> data;
    /**
     * Grid state kept in step with data: entry i describes the images of data.get(i), so it must
     * be at least as long as data.
     */
    private List<GridModel> mList;
    /**
     * The dianzan click calls this without a null check, so it must be non-null; itemClickListener
     * may be null.
     */
    private OnClickListener listener;
    private OnItemClickListener itemClickListener;

    /**
     * Stores the list by reference and does not notify the RecyclerView, so callers refresh the
     * adapter themselves.
     */
    public void setList(List<GridModel> list) {
        mList = list;
    }

    public TravelAdapter_Tw(Context context, List<TravelBean> data,
                            OnClickListener listener, OnItemClickListener itemClickListener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_travel_tw, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Avatar paths are appended to a fixed host; if loading fails, the placeholder drawable is
        // shown.
        Glide.with(context).load("http://travel.example" + data.get(position).getHeader())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.header);

        // The grid takes both its show-all flag and its URLs from mList at the same position as
        // the post.
        holder.gridView.setIsShowAll(mList.get(position).isShowAll);
        holder.gridView.setUrlList(mList.get(position).urlList);
        holder.title.setText(data.get(position).getTitle());
        holder.time.setText(data.get(position).getTime());
        holder.content.setText(data.get(position).getContent());
        holder.comment.setText(data.get(position).getComment());
        holder.dianzan.setText(data.get(position).getDianzan());
        // Picks one of two icons from isDianZan(); setBounds is needed because
        // setCompoundDrawables draws with the drawable's own bounds, which start empty, so without
        // it no icon would appear.
        if (data.get(position).isDianZan()) {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_yi_zan);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.dianzan.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_dian_zan);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.dianzan.setCompoundDrawables(drawable, null, null, null);
        }

        // Reports the bound position, the post id and the liked state as it was at bind time, and
        // leaves the toggle and list update to the listener.
        holder.dianzan.setOnClickListener(v -> listener.onClickLister(position,
                data.get(position).getId(), data.get(position).isDianZan()));
        // Row and delete taps read getAdapterPosition when clicked rather than the bound position,
        // and do nothing when no item listener was given.
        holder.layout.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClickListener(holder.getAdapterPosition());
            }
        });
        holder.iv_delete.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onDelete(holder.getAdapterPosition());
            }
        });
        // Packs the extras the details screen reads: id and user_id become strings through
        // concatenation, while the counts and liked flag keep their own types.
        holder.comment.setOnClickListener(view -> {
            Intent intent = new Intent(context, Act_TravelCircleDetails.class);
            intent.putExtra("id", "" + data.get(position).getId());
            intent.putExtra("user_id", "" + data.get(position).getUser_id());

            //header name time content image
            intent.putExtra("header", data.get(position).getHeader());
            intent.putExtra("name", data.get(position).getTitle());
            intent.putExtra("time", data.get(position).getTime());
            intent.putExtra("content", data.get(position).getContent());
            intent.putExtra("commentNum", data.get(position).getComment());
            intent.putExtra("likes", data.get(position).getDianzan());
            intent.putExtra("isLike", data.get(position).isDianZan());

            //获取图片
            ArrayList<String> imgUrl = new ArrayList<>();
            // The URLs are copied into an ArrayList because putStringArrayListExtra only accepts
            // that concrete type.
            imgUrl.addAll(mList.get(position).urlList);

            intent.putStringArrayListExtra("img", imgUrl);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the row's child views, looked up once when the holder is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView header;
        NineGridLayout gridView;
        TextView title, time, content, comment, dianzan;
        RelativeLayout layout;
        ImageView iv_delete;

        private ViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
            header = view.findViewById(R.id.item_header);
            gridView = view.findViewById(R.id.item_img_gridview);
            title = view.findViewById(R.id.item_title);
            time = view.findViewById(R.id.item_time);
            content = view.findViewById(R.id.item_content);
            comment = view.findViewById(R.id.item_comment);
            dianzan = view.findViewById(R.id.item_dian_zan);
            iv_delete = view.findViewById(R.id.iv_delete);
        }
    }

    public interface OnClickListener {
        /**
         * Receives the row position, post id and the liked state taken when the row was bound.
         */
        void onClickLister(int position, int id, boolean isLike);
    }

    /**
     * Both callbacks receive the adapter position at click time.
     */
    public interface OnItemClickListener {
        void onItemClickListener(int position);

        void onDelete(int position);
    }

}
