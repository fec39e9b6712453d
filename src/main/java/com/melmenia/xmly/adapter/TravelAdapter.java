/*
 * Binds travel-circle posts to RecyclerView rows: avatar, title, time, text, comment and like
 * counts, plus a grid of photos. Post fields come from data, while photos and image URLs come from
 * mList, which is set through setList. Both lists are read at the same position, so mList must be
 * set before binding and must hold an entry for every post. Like taps and row taps go to the two
 * listeners, comment taps open the post's detail screen, and photo taps open a full-screen image
 * pager.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.view.CircleImageView;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.TravelBean;
import com.melmenia.xmly.ui.act.find.Act_TravelCircleDetails;
import com.melmenia.xmly.view.gridlayout.model.GridModel;
import com.melmenia.xmly.view.gridlayout.view.ImagePagerActivity;
import com.melmenia.xmly.view.gridlayout.view.MultiImageView;
import com.melmenia.xmly.view.gridlayout.view.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class TravelAdapter extends RecyclerView.Adapter<TravelAdapter.ViewHolder> {

    private List<TravelBean> data;
    /**
     * This list is indexed in parallel with data: entry i holds the photos and URL list of post i.
     */
    private List<GridModel> mList;
    private Context context;

    private OnClickListener listener;
    private OnItemClickListener itemClickListener;

    public TravelAdapter(Context context, List<TravelBean> data, OnClickListener listener, OnItemClickListener itemClickListener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.itemClickListener = itemClickListener;
    }

    public void setList(List<GridModel> list) {
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_travel, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The avatar path is appended to a fixed host, and the same drawable shows while loading
        // and on failure.
        Glide.with(context)
                .load("http://travel.app.example" + data.get(position).getHeader())
                .placeholder(R.drawable.icon_img_load_style1)
                .error(R.drawable.icon_img_load_style1)
                .into(holder.header);

        final List<PhotoInfo> photos = mList.get(position).photos;
        // 判断图片集合是否为空；为空时清掉复用行上一条的图
        if (photos != null && photos.size() > 0) {
            holder.gridView.setList(photos);
        } else {
            holder.gridView.setList(null);
        }

        holder.title.setText(data.get(position).getTitle());
        holder.time.setText(data.get(position).getTime());
        holder.content.setText(data.get(position).getContent());
        holder.comment.setText(data.get(position).getComment());
        holder.dianzan.setText(data.get(position).getDianzan());
        // The icon is picked from the post's current like state. Bounds are set by hand because
        // setCompoundDrawables draws with whatever bounds the drawable already has, unlike its
        // intrinsic-bounds variant.
        if (data.get(position).isDianZan()) {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_yi_zan);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.dianzan.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_dian_zan);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.dianzan.setCompoundDrawables(drawable, null, null, null);
        }
        holder.dianzan.setOnClickListener(v -> {
            // Passes the position, post id and like state as they were at bind time, so the caller
            // can tell whether the tap should like or unlike.
            listener.onClickLister(position, data.get(position).getId(), data.get(position).isDianZan());
        });
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // Unlike the like and comment handlers, this one reads the position at click time,
                // so it stays correct after the list shifts.
                itemClickListener.onItemClickListener(holder.getAdapterPosition());
            }
        });
        holder.comment.setOnClickListener(v -> {
            Intent intent = new Intent(context, Act_TravelCircleDetails.class);
            // The int ids are concatenated with a string literal, so the detail screen receives
            // them as String extras.
            intent.putExtra("id", data.get(position).getId() + "");
            intent.putExtra("user_id", data.get(position).getUser_id() + "");
            intent.putExtra("header", data.get(position).getHeader());
            intent.putExtra("name", data.get(position).getTitle());
            intent.putExtra("time", data.get(position).getTime());
            intent.putExtra("content", data.get(position).getContent());
            intent.putExtra("commentNum", data.get(position).getComment());
            intent.putExtra("likes", data.get(position).getDianzan());
            intent.putExtra("isLike", data.get(position).isDianZan());
            // The URLs are copied into a fresh ArrayList because putStringArrayListExtra accepts
            // only an ArrayList.
            ArrayList<String> imgUrl = new ArrayList<>();
            imgUrl.addAll(mList.get(position).urlList);
            intent.putStringArrayListExtra("img", imgUrl);
            context.startActivity(intent);
        });
        holder.gridView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // The tapped cell's measured width and height go to the pager along with pos, the
                // index of the tapped photo within this post's list.
                ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(view.getMeasuredWidth(), view.getMeasuredHeight());
                List<String> photoUrls = new ArrayList<>();
                // The URLs are rebuilt from the photos captured at bind time, so the pager shows
                // them in the same order as the grid.
                for (PhotoInfo photoInfo : photos) {
                    photoUrls.add(photoInfo.url);
                }
                ImagePagerActivity.startImagePagerActivity(TravelAdapter.this.context, photoUrls, pos, imageSize);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows data alone, which is why mList must be at least as long as data.
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        CircleImageView header;
        MultiImageView gridView;

        TextView title;
        TextView time;
        TextView content;
        TextView comment;
        TextView dianzan;   // 点赞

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
        }
    }

    /**
     * isLike carries the like state from before the tap, not the state the tap asks for.
     */
    public interface OnClickListener {
        void onClickLister(int position, int id, boolean isLike);
    }


    public interface OnItemClickListener {
        void onItemClickListener(int position);
    }

}
