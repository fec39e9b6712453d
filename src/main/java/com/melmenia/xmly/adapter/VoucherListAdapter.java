/*
 * Shows PopUseVoucherBean items in item_use_voucher_pop rows with the fee, the title, the date
 * part of the end time and a check icon that follows isCheak. Each row also holds a no_user_item
 * layout, shown only when isFlag is true. A click on that layout goes to onNoUserClickListener,
 * while a click elsewhere on the row goes to onItemClickListener. Both callbacks are skipped while
 * no listener is set.
 */
package com.melmenia.xmly.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.PopUseVoucherBean;

import java.util.List;

public class VoucherListAdapter extends RecyclerView.Adapter<VoucherListAdapter.ViewHolder> {
    private List<PopUseVoucherBean> data;
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public VoucherListAdapter(List<PopUseVoucherBean> data) {
        this.data = data;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_use_voucher_pop, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        PopUseVoucherBean bean=data.get(position);
        holder.price.setText(bean.getFee());
        holder.title.setText(bean.getTitle());
        // Splits the end time on spaces and keeps the first piece, so "A B" shows as "A"; a value
        // with no space is shown whole.
        holder.date.setText("有效期："+bean.getEnd_at().split(" ")[0]);
       // Both branches set the icon, so a recycled holder never keeps the previous row's check
       // state.
       if(bean.isCheak()){
            holder.imageView.setImageResource(R.drawable.icon_hook1);
        }else{
            holder.imageView.setImageResource(R.drawable.icon_hook0);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports one less than the holder's current adapter position, so the row at
                    // adapter position 3 reports 2.
                    listener.onItemClickListener(holder.getAdapterPosition()-1);
                }
            }
        });
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNoUserClickListener();
                }
            }
        });
        // Visibility is set in both branches for the same recycling reason as the check icon.
        if(bean.isFlag()){
            holder.layout.setVisibility(View.VISIBLE);
        }else{
            holder.layout.setVisibility(View.GONE);
        }
        Debug.e(""+"----------"+data.size()+"--"+position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView price;
        TextView title;
        TextView date;
        ImageView imageView;
        RelativeLayout layout;
        public ViewHolder(View view) {
            super(view);
            price = view.findViewById(R.id.item_pop_money);
            title = view.findViewById(R.id.item_pop_title);
            date = view.findViewById(R.id.item_pop_date);
            imageView = view.findViewById(R.id.item_pop_check);
            layout= view.findViewById(R.id.no_user_item);
        }
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position);
        void onNoUserClickListener();
    }
}
