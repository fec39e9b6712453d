/*
 * Shows comment threads: each TravelCircleCommentBean becomes one row whose first comment is the
 * main text and whose later comments become reply lines built at bind time. onBindViewHolder fills
 * the fixed views, then updateComment rebuilds that row's reply container. Every tap reports the
 * row position and a comment index to one OnClickListener. The index is 0 for the main comment or
 * the reply button, and the reply's list index for a reply line.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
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

public class TravelCommentAdapter extends RecyclerView.Adapter<TravelCommentAdapter.ViewHolder> {
    private Context context;
    private List<TravelCircleCommentBean> data;
    private OnClickListener listener;

    public TravelCommentAdapter(Context context, List<TravelCircleCommentBean> data,
                                OnClickListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_comment, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        TravelCircleCommentBean bean = data.get(position);
        Glide.with(context).load("http://travel.example" + bean.getHeader())
                .error(R.drawable.icon_img_load_style1)
                .into(holder.header);
        holder.tv_name.setText(bean.getName());
        // Index 0 is the main comment, so each bean must carry at least one comment or this call
        // throws.
        holder.tv_content.setText(bean.getComments().get(0).getComment());
        holder.tv_time.setText(bean.getTime());
        updateComment(holder, bean, position);
        holder.tv_content.setOnClickListener(view -> listener.OnClickListener(position, 0));

        // The reply button reports index 0, the same as tapping the main comment.
        holder.reply.setOnClickListener(view -> listener.OnClickListener(position, 0));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Builds one TextView per comment from index 1 to size-1. For example, three comments give two
     * reply lines that report comPosition 1 and 2, and a single comment hides the container.
     */
    private void updateComment(ViewHolder holder, TravelCircleCommentBean bean, final int position) {
        if (bean.getComments().size() > 1) {
            // Holders are recycled, so clearing first stops the reply lines of a previously bound
            // row from staying and the new ones from stacking after them.
            holder.mCommentLayout.removeAllViews();
            holder.mCommentLayout.setVisibility(View.VISIBLE);
            for (int i = 1; i < bean.getComments().size(); i++) {
                TextView replyView = new TextView(context);
                replyView.setLayoutParams(new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT)));
                // Each reply gets the line colour as its background and wraps its text.
                replyView.setBackgroundColor(context.getResources().getColor(R.color.line_color));
                replyView.setTextSize(13f);
                replyView.setPadding(5, 2, 0, 3);
                // Line height becomes 1.5 times normal plus 3 pixels.
                replyView.setLineSpacing(3f, 1.5f);

                TravelCircleComment comment = bean.getComments().get(i);
                // Names and text are escaped before going into the markup, so characters such as <
                // or & typed by users appear as typed and are not parsed; only the prefix naming
                // both users is coloured.
                replyView.setText(Html.fromHtml("<font color='#4A766E'>" +
                        htmlText(comment.getUserName()) + "回复了" +
                        htmlText(comment.getComName()) + "：</font>" +
                        htmlText(comment.getComment())));
                // A copy of i is needed because the lambda can capture only an effectively final
                // local.
                int comPosition = i;
                replyView.setOnClickListener(view -> listener.OnClickListener(position, comPosition));
                holder.mCommentLayout.addView(replyView);
            }
        } else {
            holder.mCommentLayout.setVisibility(View.GONE);
        }

    }

    /**
     * String.valueOf turns null into the text "null", then htmlEncode escapes markup characters,
     * so a<b becomes a&lt;b.
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView header;
        TextView tv_name, tv_content, tv_time, reply;
        LinearLayout mCommentLayout;

        private ViewHolder(View view) {
            super(view);
            header = view.findViewById(R.id.item_header);
            tv_name = view.findViewById(R.id.item_name);
            tv_content = view.findViewById(R.id.item_content);
            tv_time = view.findViewById(R.id.item_time);
            reply = view.findViewById(R.id.item_reply);
            mCommentLayout = view.findViewById(R.id.comment_layout);
        }
    }

    public interface OnClickListener {
        /**
         * position is the row; comPosition is 0 for the main comment, otherwise the reply's index
         * in getComments().
         */
        void OnClickListener(int position, int comPosition);
    }
}
