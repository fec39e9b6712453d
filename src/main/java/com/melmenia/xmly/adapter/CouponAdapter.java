/*
 * Shows coupons in RecyclerView rows, each with a title, an end day, a type label, a background
 * image and an expired marker. Each bind first sets the marker from the end time; then the
 * use_type switch chooses the label and background. For used coupons the switch hides the marker
 * again, so the order of these two steps decides what a used coupon shows. The adapter holds no
 * click handling or callbacks.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.MyUtil;
import com.melmenia.aextreme.afinal.utils.TimeUtils;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.CouponBean;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

    private List<CouponBean> datas;
    private Context context;

    public CouponAdapter(List<CouponBean> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon, null);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CouponBean couponBean = datas.get(position);
        holder.title.setText(couponBean.getTitle());
        // Only the text before the first space of end_at is shown, so yyyy-MM-dd HH:mm:ss shows as
        // yyyy-MM-dd.
        holder.time.setText(couponBean.getEnd_at().split(" ")[0]);

        // The current time is formatted by MyUtil.getDateTime and parsed by the same TimeUtils
        // call as end_at, so both sides are millisecond values read from strings. A coupon counts
        // as expired once now is at or after its end, so a difference of 0 already shows the
        // marker.
        long nowMillis = TimeUtils.string2Milliseconds(MyUtil.getDateTime(System.currentTimeMillis()));
        long endMillis = TimeUtils.string2Milliseconds(couponBean.getEnd_at());
        if (nowMillis - endMillis >= 0) {
            holder.dxpired.setVisibility(View.VISIBLE);
        } else {
            holder.dxpired.setVisibility(View.GONE);
        }

        // Use types "0", "1" and "2" each set their own label and unused background, and any other
        // value sets neither.
        switch (couponBean.getUse_type()) {
            case "0":
                holder.couponStatus.setText(context.getString(R.string.fullaudience));
                // is_used "1" gives the shared used background and hides the expired marker
                // whatever the end time is. Any other value keeps the type's own background and
                // the marker from the date check.
                if (couponBean.getIs_used().equals("1")) {
                    holder.coupon_bac.setImageResource(R.drawable.icon_coupon4);
                    holder.dxpired.setVisibility(View.GONE);
                } else {
                    holder.coupon_bac.setImageResource(R.drawable.icon_coupon1);
                }

                break;
            case "1":
                holder.couponStatus.setText(context.getString(R.string.linecoupons));
                if (couponBean.getIs_used().equals("1")) {
                    holder.coupon_bac.setImageResource(R.drawable.icon_coupon4);
                    holder.dxpired.setVisibility(View.GONE);
                } else {
                    holder.coupon_bac.setImageResource(R.drawable.icon_coupon2);
                }

                break;
            case "2":
                holder.couponStatus.setText(context.getString(R.string.Merchandisevouchers));
                if (couponBean.getIs_used().equals("1")) {
                    holder.coupon_bac.setImageResource(R.drawable.icon_coupon4);
                    holder.dxpired.setVisibility(View.GONE);
                } else {
                    holder.coupon_bac.setImageResource(R.drawable.icon_coupon3);
                }

                break;
        }


    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    /**
     * Caches the title, status, end-day text, expired marker and background views found in
     * item_coupon.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, couponStatus, time;
        ImageView dxpired,coupon_bac;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.coupon_title);
            couponStatus = itemView.findViewById(R.id.item_couponStatics);
            time = itemView.findViewById(R.id.coupon_time);
            dxpired = itemView.findViewById(R.id.coupon_dxpired);
            coupon_bac=itemView.findViewById(R.id.coupon_bac);

        }
    }
}
