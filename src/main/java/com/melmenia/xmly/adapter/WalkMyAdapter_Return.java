/*
 * Shows refund records as rows of a RecyclerView. Each row loads a cover image and an avatar
 * through Glide, fills its text fields, and picks a status icon and which controls to show from
 * the bean's flag. onCreate stores the parent's Context in a field before it builds a holder,
 * because both onBind and the ViewHolder constructor read that field. Taps on the row, the delete
 * button and the second-refund text pass the bound position to listeners that the setters install.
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
 * 退款列表的适配器
 **/
public class WalkMyAdapter_Return extends BaseRecyclerViewAdapter<WalkMyBean> {

    /**
     * Taken from the parent in onCreate and null until the first onCreate runs; Glide and ImgUtil
     * both use it.
     */
    private Context context;
    private OnitenClick onItemClick;
    private OnDeleteClick onDeleteClick;
    private OnReturnMoney onReturnMoney;


    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        // Has to be assigned before the ViewHolder is built, because its constructor passes this
        // field to ImgUtil.
        context = parent.getContext();
        // Passing the parent with attachToRoot false applies the layout params from the XML and
        // leaves adding the view to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_fgt_my_walk, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, final int position, WalkMyBean data) {
        // This cast holds because onCreate only ever returns this adapter's own ViewHolder.
        ViewHolder holder = (ViewHolder) viewHolder;
        /**加载图片*/
        Glide.with(context)
                .load("http://travel.example" + data.getImg())
                .placeholder(R.drawable.icon_img_load_style1)
                .error(R.drawable.icon_img_load_style1)
                .into(holder.img);
        // The avatar uses the same host prefix and placeholder as the cover image.
        Glide.with(context)
                .load("http://travel.example" + data.getHeadImg())
                .placeholder(R.drawable.icon_img_load_style1)
                .error(R.drawable.icon_img_load_style1)
                .into(holder.header);
        /**判断是否退款 0是退款失败 1 是退款成功*/
        String flag = data.getFlag();
        // "0" shows the fail icon and the second-refund text and hides the fee. "1" does the
        // reverse. Any other value leaves the icon and visibilities that a recycled holder had
        // from its earlier bind.
        if (flag.equals("0")){
            //退款失败
            holder.statusImg.setImageResource(R.drawable.icon_refund_fail);
            holder.tx_return.setVisibility(View.VISIBLE);
            holder.fee.setVisibility(View.GONE);
        }else if (flag.equals("1")){
            //退款成功
            holder.tx_return.setVisibility(View.GONE);
            holder.fee.setVisibility(View.VISIBLE);
            holder.statusImg.setImageResource(R.drawable.icon_refund);
        }

        holder.title.setText(data.getTitle());
        holder.content.setText(data.getContent());
        // The date and the fee get fixed Chinese suffixes before display, for "published" and
        // "yuan per person".
        holder.date.setText(data.getDate() + " 发布");
        holder.fee.setText(data.getFee() + " 元/每人");
        // The position is captured when the row is bound, so the click reports that value.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick.onDeleteClick(position);
            }
        });

        // The null check runs at click time, so the item listener can be set after binding and may
        // be left unset.
        holder.layout.setOnClickListener(v -> {
            if (onItemClick != null) {
                onItemClick.onItemClick(position);
            }
        });

        // tx_return is only made visible when the flag is "0", so in practice this callback fires
        // for failed refunds.
        holder.tx_return.setOnClickListener(v -> {
            if (onReturnMoney != null){
                onReturnMoney.onReturnMoney(position);
            }
        });

    }

    /**
     * Each setter replaces the single stored listener rather than adding one.
     */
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

    //设置第二次退款
    public interface OnReturnMoney{
        void onReturnMoney(int position);
    }

    public void setOnReturn(OnReturnMoney onReturnMoney){
        this.onReturnMoney = onReturnMoney;
    }

    /**
     * Inner rather than static so that its constructor can read the adapter's context field.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        Button delete;
        RelativeLayout layout;
        CircleImageView header;
        TextView title, content, date, fee, tx_return;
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
            tx_return = view.findViewById(R.id.tx_Secondrefund);
            statusImg = view.findViewById(R.id.walk_status);
        }

    }

    public interface OnitenClick {
        void onItemClick(int position);
    }
}
