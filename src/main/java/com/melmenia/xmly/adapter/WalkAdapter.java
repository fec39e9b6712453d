/*
 * Renders WalkBean items as item_fgt_walk rows through the onCreate and onBind hooks of
 * BaseRecyclerViewAdapter. onCreate inflates the row and builds a ViewHolder, and onBind fills
 * that holder from the item it receives. onCreate first saves the parent's Context into a field,
 * which the ViewHolder constructor and the Glide loads in onBind both read. A holder must
 * therefore be created before any bind.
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
import com.melmenia.aextreme.afinal.adapter.BaseRecyclerViewAdapter;
import com.melmenia.aextreme.afinal.view.CircleImageView;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.WalkBean;
import com.melmenia.xmly.utils.ImgUtil;

public class WalkAdapter extends BaseRecyclerViewAdapter<WalkBean> {

    private Context context;
    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        context=parent.getContext();
        View v= LayoutInflater.from(context).inflate(R.layout.item_fgt_walk,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, int position, WalkBean data) {
        ViewHolder viewHolder= (ViewHolder) holder;
        // The cover image shows the load-style drawable both while loading and on failure. The
        // avatar below sets only the failure drawable.
        Glide
                .with(context)
                .load("http://images.example"+data.getImg())
                .placeholder(R.drawable.icon_img_load_style1)
                .error(R.drawable.icon_img_load_style1)
                .into(viewHolder.img);
        Glide
                .with(context)
                .load("http://images.example"+data.getHeadImg())
                .error(R.drawable.icon_img_load_style1)
                .into(viewHolder.header);
        viewHolder.title.setText(data.getTitle());
        viewHolder.content.setText(data.getContent());
        // Appends a fixed Chinese suffix meaning "published" to the creation value; the fee
        // likewise gets a per-person price suffix.
        viewHolder.date.setText(data.getCreate()+" 发布");
        viewHolder.fee.setText(data.getFee()+" 元/每人");
    }
    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView img;
        CircleImageView header;
        TextView title;
        TextView content;
        TextView date;
        TextView fee;
        public ViewHolder(View view) {
            super(view);
            img= view.findViewById(R.id.walk_img);
            // context is already set at this point because onCreate assigns it before it
            // constructs the holder.
            ImgUtil.setLayoutWidthAndHeight(context,img);
            header= view.findViewById(R.id.walk_head_img);
            title= view.findViewById(R.id.walk_title);
            content= view.findViewById(R.id.walk_content);
            date= view.findViewById(R.id.walk_date);
            fee= view.findViewById(R.id.walk_fee);
        }
    }
}
