/*
 * Binds a list of comment threads to RecyclerView rows. Each row shows the poster's avatar, name,
 * time and first comment, and stacks any later comments of the thread beneath as reply lines. Taps
 * on the reply button or on the first comment report (position, 0), while a tap on a reply line
 * reports (position, that reply's index in the thread). The list is held by reference, so the
 * caller's later changes show up on the next bind.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.view.CircleImageView;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.TravelCircleComment;
import com.melmenia.xmly.bean.TravelCircleCommentBean;

import java.util.List;

public class ActiveDetailAdapter extends RecyclerView.Adapter<ActiveDetailAdapter.ViewHolder> {
    private Context context;
    /**
     * Each bean's comment list needs at least one entry, since binding reads index 0 as the row's
     * main comment.
     */
    private List<TravelCircleCommentBean> data;
    private OnClickListener listener;

    public ActiveDetailAdapter(Context context, List<TravelCircleCommentBean> data, OnClickListener listener) {
        this.data = data;
        this.context = context;
        this.listener = listener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_active_detail, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final TravelCircleCommentBean bean = data.get(position);
        // The bean's avatar path is appended to a fixed host, and a failed load shows the fallback
        // drawable instead.
        Glide.with(context)
                .load("http://travel.example" + bean.getHeader())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.header);
        holder.name.setText(bean.getName());
        holder.time.setText(bean.getTime());
        // Index 0 is the thread's main comment; indices from 1 upward are the replies that
        // updateComment renders.
        holder.comment.setText(bean.getComments().get(0).getComment());
        updateComment(holder, bean, position);
        // Both the reply button and the main comment report child position 0, meaning the thread
        // root.
        holder.reply.setOnClickListener(v -> listener.OnClickListener(position, 0));
        holder.comment.setOnClickListener(v -> listener.OnClickListener(position, 0));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnClickListener {
        void OnClickListener(int position, int childPosition);
    }

    /**
     * Holds the row's views, looked up once when the row is inflated and reused on every later
     * bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView header;
        TextView name, time, comment, reply;
        LinearLayout mCommentLayout;

        private ViewHolder(View view) {
            super(view);
            header = view.findViewById(R.id.item_header);
            name = view.findViewById(R.id.item_name);
            time = view.findViewById(R.id.item_time);
            comment = view.findViewById(R.id.item_comment);
            reply = view.findViewById(R.id.item_reply);
            mCommentLayout = view.findViewById(R.id.comment_layout);
        }
    }

    /**
     * Rebuilds the reply lines on each bind, because a recycled holder still carries the previous
     * row's views; clearing first stops replies from piling up. With three comments, two TextViews
     * are added, for indices 1 and 2; with exactly one comment the layout is hidden.
     */
    private void updateComment(final ViewHolder holder, TravelCircleCommentBean bean, final int position) {
        if (bean.getComments().size() > 1) {
            holder.mCommentLayout.removeAllViews();
            holder.mCommentLayout.setVisibility(View.VISIBLE);
            // Starts at 1 to skip the main comment, which is already shown in the row's own text
            // view.
            for (int i = 1; i < bean.getComments().size(); i++) {
                TextView replyView = new TextView(context);
                replyView.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
                replyView.setBackgroundColor(context.getResources().getColor(R.color.line_color));
                replyView.setTextSize(13);
                replyView.setPadding(5, 2, 0, 3);
                replyView.setLineSpacing(3, 1.5f);
                // Each line reads "<replier> replied to <target>:" in a colored span, followed by
                // the reply text, and the whole string is parsed as HTML.
                replyView.setText(Html.fromHtml("<font color='#4A766E'>" + bean.getComments().get(i).getUserName() + "回复了" + bean.getComments().get(i).getComName() + "：</font>" + bean.getComments().get(i).getComment()));
                // Copied into an effectively final local so that each lambda captures its own
                // iteration's index.
                final int comPosition = i;
                replyView.setOnClickListener(v -> listener.OnClickListener(position, comPosition));
                holder.mCommentLayout.addView(replyView);
            }
        } else {
            // Also hides the layout when a recycled row had shown replies for an earlier thread.
            holder.mCommentLayout.setVisibility(View.GONE);
        }
    }
}
