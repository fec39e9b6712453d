/*
 * Shows the user's own travel guides in rows, using the same item layout and binding as the refund
 * list. Every bind hides the refund status icon and the delete button, so tapping the row is the
 * visible action. onCreate stores the parent's Context in a field before it builds a holder,
 * because onBind and the ViewHolder constructor both read it. Row taps, and delete taps if the
 * button were shown, pass the bound position to listeners installed through the setters.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.adapter.BaseRecyclerViewAdapter;
import com.melmenia.aextreme.afinal.view.CircleImageView;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.WalkMyBean;
import com.melmenia.xmly.utils.ImgUtil;

/**
 * 我的微行攻略
 **/
public class WalkStratMyAdapter extends BaseRecyclerViewAdapter<WalkMyBean> {

    /**
     * Set from the parent in onCreate. It must hold a value before the ViewHolder constructor and
     * Glide run.
     */
    private Context context;
    private OnitenClick onItemClick;
    private OnDeleteClick onDeleteClick;


    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        // Assigned before the holder is constructed, because the constructor uses it to size the
        // image.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_fgt_my_walk, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, final int position, WalkMyBean data) {
        // The cast holds because onCreate only creates this adapter's ViewHolder.
        ViewHolder holder = (ViewHolder) viewHolder;

        /**加载图片*/
        Glide.with(context)
                .load("http://travel.example" + data.getImg())
                .placeholder(R.drawable.icon_img_load_style1)
                .error(R.drawable.icon_img_load_style1)
                .into(holder.img);
        Glide.with(context)
                .load("http://travel.example" + data.getHeadImg())
                .placeholder(R.drawable.icon_img_load_style1)
                .error(R.drawable.icon_img_load_style1)
                .into(holder.header);

        // The shared layout has a status icon, which this list never uses, so it is hidden on each
        // bind.
        holder.statusImg.setVisibility(View.GONE);

        holder.title.setText(data.getTitle());
        holder.content.setText(data.getContent());
        // The date and the fee get fixed suffixes, for "published" and "yuan per person".
        holder.date.setText(data.getDate() + " 发布");
        holder.fee.setText(data.getFee() + " 元/每人");
        // The delete button is hidden on every bind, so its listener below cannot be reached
        // through the UI.
        holder.delete.setVisibility(View.GONE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick.onDeleteClick(position);
            }
        });

        // The position captured at bind time is what the listener receives. This listener is read
        // with no null check, so setOnItemClick is expected before the user taps a row.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onItemClick(position);
            }
        });

    }

    public void setOnItemClick(OnitenClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    //设置删除
    public interface OnDeleteClick {
        void onDeleteClick(int position);
    }

    public void setDeleteClick(OnDeleteClick onDeleteClick) {
        this.onDeleteClick = onDeleteClick;
    }


    /**
     * Inner rather than static so that its constructor can read the adapter's context field.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        Button delete;
        RelativeLayout layout;
        CircleImageView header;
        TextView title, content, date, fee;
        private ImageView statusImg;

        public ViewHolder(View view) {
            super(view);
            delete = view.findViewById(R.id.system_delete);
            layout = view.findViewById(R.id.travel_image_layout);
            img = view.findViewById(R.id.walk_img);
            // Sizes the cover image from the context captured in onCreate.
            ImgUtil.setLayoutWidthAndHeight(context, img);
            header = view.findViewById(R.id.walk_head_img);
            title = view.findViewById(R.id.walk_title);
            content = view.findViewById(R.id.walk_content);
            date = view.findViewById(R.id.walk_date);
            fee = view.findViewById(R.id.walk_fee);
            statusImg = view.findViewById(R.id.walk_status);
        }


    }

    public interface OnitenClick {
        void onItemClick(int position);
    }
}
