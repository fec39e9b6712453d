/*
 * Renders score-history rows in two styles chosen by each bean's flag: a date header row and a
 * timed entry row. The header shows only the date part of created_at with a coin icon, and the
 * entry shows the hour and minute with its content text. In both styles the amount comes from the
 * bean's num string, which must parse as an int.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.MineScoreBean;

import java.util.List;

public class MineScoreAdapter extends RecyclerView.Adapter<MineScoreAdapter.ViewHolder> {

    private List<MineScoreBean> data;
    private Context context;

    public MineScoreAdapter(List<MineScoreBean> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine_score, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each branch sets colours, sizes and visibilities explicitly, because a recycled holder
        // may last have shown the other style.
        MineScoreBean bean = data.get(position);
        // created_at must contain a space followed by at least five characters. For "yyyy-MM-dd
        // HH:mm:ss", dateTime[0] is the date and dateTime[1].substring(0, 5) is "HH:mm". Without the
        // space, dateTime[1] throws.
        String[] dateTime = bean.getCreated_at().split(" ");
        // Flagged beans are header rows: blue point and coin are shown, the content is hidden, and
        // the date is larger.
        if (bean.isFalg()){
            holder.bluePoint.setVisibility(View.VISIBLE);
            holder.date.setTextColor(Color.parseColor("#333333"));
            holder.date.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
            holder.coin.setVisibility(View.VISIBLE);
            holder.total.setTextColor(Color.parseColor("#ffdc6e"));
            holder.total.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            holder.content.setVisibility(View.GONE);
            holder.date.setText(dateTime[0]);
            // Integer.parseInt throws NumberFormatException if num is not an integer string, and
            // that stops the bind.
            int num = Integer.parseInt(bean.getNum());
            // Positive values get an explicit plus sign: "5" becomes "+5". Zero and negative
            // values keep the text as given, so "0" shows as "0" and "-3" as "-3".
            if (num>0){
                holder.total.setText("+"+bean.getNum());
            }else {
                holder.total.setText(bean.getNum());
            }
        }else{
            // Entry rows show the time and content and hide the header decorations.
            holder.content.setVisibility(View.VISIBLE);
            holder.bluePoint.setVisibility(View.GONE);
            holder.total.setVisibility(View.VISIBLE);
            holder.date.setTextColor(Color.parseColor("#666666"));
            holder.date.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            holder.content.setTextColor(Color.parseColor("#666666"));
            holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            holder.coin.setVisibility(View.GONE);
            holder.total.setTextColor(Color.parseColor("#333333"));
            holder.total.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            // For "2019-03-08 14:25:00" this yields "14:25".
            String subTime = dateTime[1].substring(0, 5);
            holder.date.setText(""+subTime);
            if (Integer.parseInt(bean.getNum())>0){
                // A positive amount is prefixed with the bean's type string rather than a plus
                // sign. Otherwise the raw num text is shown.
                holder.total.setText(bean.getType()+bean.getNum());
            }else{
                holder.total.setText(bean.getNum());
            }
            holder.content.setText(bean.getContent());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView bluePoint,coin;
        TextView date,total,content;
        public ViewHolder(View v) {
            super(v);
            bluePoint = v.findViewById(R.id.score_blue_point);
            coin = v.findViewById(R.id.score_coin);
            date = v.findViewById(R.id.score_date);
            total = v.findViewById(R.id.score_total);
            content = v.findViewById(R.id.score_conten);
            v.setTag(this);
        }
    }
}
