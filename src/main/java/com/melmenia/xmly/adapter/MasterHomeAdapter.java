/*
 * Shows a person's posts as rows with a date, time, text, comment and like counts, a like icon and
 * a nine-cell image grid. Post fields and grid contents come from two separate lists read at the
 * same position. So setList must supply a list at least as long as the post list before rows bind.
 * A tap on the like count goes to the OnClickListener with the post id and its current like state,
 * and a tap on the row goes to the optional OnItemClickListener.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.MasterHomeBean;
import com.melmenia.xmly.view.gridlayout.model.GridModel;
import com.melmenia.xmly.view.gridlayout.view.NineGridLayout;

import java.util.List;

/**
 * 大咖主页动态
 */

public class MasterHomeAdapter extends RecyclerView.Adapter<MasterHomeAdapter.ViewHolder> {
    private Context context;
    private List<MasterHomeBean> data;
    private OnItemClickListener itemClickListener;
    private OnClickListener listener;
    /**
     * Runs parallel to data: entry i holds the image URLs and show-all flag for post i.
     */
    private   List<GridModel> mList;

    public MasterHomeAdapter(Context context, List<MasterHomeBean> data,OnClickListener listener,OnItemClickListener itemClickListener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.itemClickListener=itemClickListener;
    }

    public void setList(List<GridModel> list) {
        mList=list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With no parent passed, the layout parameters on the item's XML root are not applied to
        // the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_master_home,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.date.setText(data.get(position).getDate());
            holder.time.setText(data.get(position).getTime());
            holder.content.setText(data.get(position).getContent());
            holder.commentNum.setText(data.get(position).getComment());
            holder.zanNum.setText(data.get(position).getDianZan());
            // Liked posts get icon_yi_zan, and all others get icon_dian_zan.
            if(data.get(position).isDianZan()){
                Drawable drawable= context.getResources().getDrawable(R.mipmap.icon_yi_zan);
                // setCompoundDrawables draws nothing for a drawable without bounds, so they are
                // set to its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.zanNum.setCompoundDrawables(drawable,null,null,null);
            }else {
                Drawable drawable= context.getResources().getDrawable(R.mipmap.icon_dian_zan);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.zanNum.setCompoundDrawables(drawable,null,null,null);
            }

        holder.gridView.setIsShowAll(mList.get(position).isShowAll);
        holder.gridView.setUrlList(mList.get(position).urlList);
        // The like listener is called directly, so the constructor must receive a non-null one,
        // and it gets the position captured at bind time, not the adapter position.
        holder.zanNum.setOnClickListener(view -> listener.onClickLister(position,data.get(position).getId(),data.get(position).isDianZan()));
        holder.layout.setOnClickListener(view -> {
            if(itemClickListener!=null){
                itemClickListener.onItemClickListener(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    class  ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView date,time,content, commentNum,zanNum;
        NineGridLayout gridView;

        private ViewHolder(View view) {
            super(view);
            layout=view.findViewById(R.id.layout);
            date=view.findViewById(R.id.item_date);
            time=view.findViewById(R.id.item_time);
            content=view.findViewById(R.id.item_content);
            commentNum=view.findViewById(R.id.item_comment);
            zanNum=view.findViewById(R.id.item_dian_zan);
            gridView=view.findViewById(R.id.item_img_gridview);
        }
    }

    public interface OnClickListener{
        void  onClickLister(int position,int id,boolean isZan);
    }

    public interface OnItemClickListener{
        void  onItemClickListener(int position);
    }
}
