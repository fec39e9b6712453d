/*
 * Binds LinBean.DataBean items into RecyclerView rows showing an image, tag and city names, title,
 * date range, price, lowest_copies and day count. setMyContext must supply the list before the
 * RecyclerView asks for the item count, because datas is null until then. setOnitem must supply
 * the click callback before any row is tapped, because it is called without a null check.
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
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.LinBean;
import com.melmenia.xmly.utils.ImgUtil;

import java.util.List;

/**
 * 线路Adapter
 */

public class LinAdapter extends RecyclerView.Adapter<LinAdapter.ViewHolder> {
    /**
     * context comes from the parent in onCreateViewHolder and is used for resources and ImgUtil;
     * myContext comes from setMyContext and is used by Glide.
     */
    private Context context, myContext;
    private List<LinBean.DataBean> datas;
    public OnItem onitem;

    public void setMyContext(Context context, List<LinBean.DataBean> datas) {
        this.myContext = context;
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This must be set before the ViewHolder is built, because its constructor passes context
        // to ImgUtil.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_lin, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.itemView.setOnClickListener((View v) -> {
            // The position is the one captured at bind time.
            onitem.backItem(position);
        });
        LinBean.DataBean bean = datas.get(position);
        Glide.with(myContext).load("http://app-server.example" + bean.getImg())
                .placeholder(R.drawable.icon_img_load_style1)
                .error(R.drawable.icon_img_load_style1)
                .into(holder.itemImageHeader);
        // Logs the full image URL every time a row is bound.
        Debug.e("http://app-server.example" + bean.getImg());
        holder.tvAddr.setText(bean.getTag().getName() + " | "+bean.getCity().getName()+"出发");

        holder.title.setText(bean.getTitle());
        // Only the part before the first space is used, split on "-", so a value of the form
        // "yyyy-MM-dd hh:mm" gives [yyyy, MM, dd].
        String[] startParts = bean.getStart_at().split(" ")[0].split("-");
        String[] endParts = bean.getEnd_at().split(" ")[0].split("-");
        // Only the second field is compared. When it matches, only the start's first two fields
        // are shown; otherwise both ranges are shown, each followed by getTotal_periods.
        if (startParts[1].equals(endParts[1])) {
            holder.time.setText(startParts[0] + "-" + startParts[1] + "  共" + bean.getTotal_periods() + "期");
        } else {
            holder.time.setText(startParts[0] + "-" + startParts[1] + " 至 " + endParts[0] + "-" + endParts[1] + "  共" + bean.getTotal_periods() + "期");
        }
        // The price gets a ￥ prefix and a trailing space.
        holder.money.setText("￥" + bean.getPrice() + " ");
        holder.baomin.setText(bean.getLowest_copies() + "人开团");
        // getDays is inserted into the line_day_trip format string.
        holder.dayTrip.setText(String.format(context.getString(R.string.line_day_trip), bean.getDays()));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImageHeader;
        TextView time, money, title, baomin, tvAddr, dayTrip;

        public ViewHolder(View itemView) {
            super(itemView);
            itemImageHeader = itemView.findViewById(R.id.linItem);
            // ImgUtil sizes the image view using the context set just before this holder was
            // created.
            ImgUtil.setLayoutWidthAndHeight(context, itemImageHeader);
            tvAddr = itemView.findViewById(R.id.linAddr);
            title = itemView.findViewById(R.id.lin_title);
            time = itemView.findViewById(R.id.lin_Time);
            money = itemView.findViewById(R.id.line_Money);
            baomin = itemView.findViewById(R.id.lin_baomin);
            dayTrip = itemView.findViewById(R.id.lin_day_trip);

        }
    }

    public void setOnitem(OnItem onitem) {
        this.onitem = onitem;
    }

    public interface OnItem {
        void backItem(int position);
    }
}
