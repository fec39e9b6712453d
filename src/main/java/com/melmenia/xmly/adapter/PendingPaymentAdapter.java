/*
 * Binds a list of order rows into a RecyclerView and shows every row in one shared order state
 * chosen by setStatus: 1 for awaiting payment, 2 for reserved with a confirm-receipt button, and 3
 * for completed with a delete button. Each state fills the same title, copies, price and cover
 * image views from the row's OrderLineBean, and sends taps to the OnItem callback registered with
 * setOnitem. Holders are recycled between rows, so each state sets the visibility of both the main
 * button and the delete button itself. Call setStatus and setOnitem before the list is first
 * shown.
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
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.OrderLineBean;

import java.util.List;

/**
 * 支付
 */
public class PendingPaymentAdapter extends RecyclerView.Adapter<PendingPaymentAdapter.ViewHoder> {
    /**
     * Rows are read by index on each bind, so this list is used directly and must match what
     * getItemCount reports.
     */
    private List<OrderLineBean> data;
    /**
     * Scratch field for the row being bound; it is set and read within a single onBindViewHolder
     * call.
     */
    private OrderLineBean bean;
    /**
     * status picks the branch in onBindViewHolder for every row; any value other than 1, 2 or 3,
     * including the default 0, leaves rows unbound.
     */
    private int status,states;
    private Context context;
    /**
     * Null until setOnitem is called; every click handler calls it without a check, so it must be
     * set before the user can tap a row.
     */
    private OnItem onitem;


    public PendingPaymentAdapter(List<OrderLineBean> data, Context context) {
        this.data = data;
        this.context = context;
    }

    /**
     * Stores the state that later binds use; rows already on screen keep their old state until
     * RecyclerView binds them again.
     */
    public void setStatus(int status,int states) {
        this.status = status;
        this.states = states;
    }

    @Override
    public ViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pendingpayment, null);
        return new ViewHoder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHoder holder, final int position) {
        // One branch per order state; all three fill the same fields and differ only in the status
        // text, which of the two buttons shows, and what taps do.
        switch (status){
            case 1:
                holder.status.setText(context.getString(R.string.pendingpayment));
                bean = data.get( position);
                holder.tv_title.setText(bean.getTitle());
                // Type 2 labels the count with the total-room text, while type 1 and every other
                // type use the number label; for example, type 2 with 3 copies shows the
                // total-room label followed by 3.
                if(bean.getType() == 1){
                    holder.tv_copies.setText(context.getString(R.string.number)+bean.getCopies());
                }else if (bean.getType() == 2){
                    holder.tv_copies.setText(context.getString(R.string.total_room)+bean.getCopies());
                }else {
                    holder.tv_copies.setText(context.getString(R.string.number)+bean.getCopies());
                }
                holder.tv_real_price.setText(context.getString(R.string.totalprice)+bean.getReal_price());
                // The bean's cover path is appended to the fixed image-host prefix; the same
                // drawable shows while loading and on failure, and centerCrop fills the image
                // view.
                Glide.with(context)
                        .load("http://img.example" + bean.getImg())
                        .centerCrop()
                        .placeholder(R.drawable.icon_img_load_style1)
                        .error(R.drawable.icon_img_load_style1)
                        .into(holder.my_bookImage);
                // Tapping the row body reports, through backItem, the position captured at bind
                // time.
                holder.layout.setOnClickListener(v ->{ onitem.backItem(position); });
                // Delete stays hidden for unpaid orders; it is shown only in the completed state.
                holder.delete.setVisibility(View.GONE);
                // A row bound before in status 3 gets its main button back.
                holder.button.setVisibility(View.VISIBLE);
            break;
            case 2:
                // Visibility is reset first because this holder may last have shown a completed
                // row, with the button hidden and delete shown.
                holder.delete.setVisibility(View.GONE);
                holder.button.setVisibility(View.VISIBLE);
                holder.status.setText(context.getString(R.string.reserved));
                holder.button.setText(context.getString(R.string.confirmreceipt));
                bean = data.get( position);
                holder.tv_title.setText(bean.getTitle());
                if(bean.getType() == 1){
                    holder.tv_copies.setText(context.getString(R.string.number)+bean.getCopies());
                }else if (bean.getType() == 2){
                    holder.tv_copies.setText(context.getString(R.string.total_room)+bean.getCopies());
                }else {
                    holder.tv_copies.setText(context.getString(R.string.number)+bean.getCopies());
                }
                holder.tv_real_price.setText(context.getString(R.string.totalprice)+bean.getReal_price());
                Glide.with(context)
                        .load("http://img.example" + bean.getImg())
                        .centerCrop()
                        .placeholder(R.drawable.icon_img_load_style1)
                        .error(R.drawable.icon_img_load_style1)
                        .into(holder.my_bookImage);

                // Both the whole item view and the inner layout forward to backItem, so a tap
                // outside the inner layout also reports the row.
                holder.itemView.setOnClickListener(v -> onitem.backItem(position));

                // The confirm-receipt button calls onSure with the row position.
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onitem.onSure(position);
                    }
                });
                holder.layout.setOnClickListener(v ->{ onitem.backItem(position); });
                break;
            case 3:
                holder.status.setText(context.getString(R.string.completed));
                // Completed orders swap the main button for delete, and a tap on delete calls
                // onClik.
                holder.button.setVisibility(View.GONE);
                holder.delete.setVisibility(View.VISIBLE);
                bean = data.get( position);
                holder.tv_title.setText(bean.getTitle());
                if(bean.getType() == 1){
                    holder.tv_copies.setText(context.getString(R.string.number)+bean.getCopies());
                }else if (bean.getType() == 2){
                    holder.tv_copies.setText(context.getString(R.string.total_room)+bean.getCopies());
                }else {
                    holder.tv_copies.setText(context.getString(R.string.number)+bean.getCopies());
                }
                holder.tv_real_price.setText(context.getString(R.string.totalprice)+bean.getReal_price());
                Glide.with(context)
                        .load("http://img.example" + bean.getImg())
                        .centerCrop()
                        .placeholder(R.drawable.icon_img_load_style1)
                        .error(R.drawable.icon_img_load_style1)
                        .into(holder.my_bookImage);
                holder.layout.setOnClickListener(v ->{ onitem.backItem(position); });
                holder.delete.setOnClickListener(v ->{ onitem.onClik(position); });
                break;
            // Unknown states bind nothing, so a recycled holder keeps whatever a previous row put
            // into it.
            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must be non-null, because its size is read directly.
        return data.size();
    }

    public void setOnitem(OnItem onitem) {
        this.onitem = onitem;
    }

    /**
     * Looks up each row view once, when the holder is created, so that binds only set text, images
     * and listeners.
     */
    class ViewHoder extends RecyclerView.ViewHolder {

        private TextView status, tv_title, tv_copies, tv_real_price,button;
        private ImageView my_bookImage;
        private RelativeLayout layout;
        Button delete;

        public ViewHoder(View view) {
            super(view);
            status = view.findViewById(R.id.pending_status);
            button = view.findViewById(R.id.pending_fragment);
            tv_title = view.findViewById(R.id.tv_title);
            tv_copies = view.findViewById(R.id.tv_copies);
            tv_real_price = view.findViewById(R.id.tv_real_price);
            my_bookImage = view.findViewById(R.id.my_bookImage);
            layout = itemView.findViewById(R.id.layout);
            delete = itemView.findViewById(R.id.system_delete);
        }
    }

    /**
     * Callback for row taps: onSure comes from the confirm-receipt button, backItem from the row
     * body, and onClik from the delete button of completed orders.
     */
    public interface OnItem {
        void onSure(int position);

        void backItem(int position);

        void onClik(int position);//删除订单
    }
}
