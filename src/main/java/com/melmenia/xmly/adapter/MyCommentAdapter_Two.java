/*
 * Lists comments, each with an avatar, name, time and first comment, followed by an inline block
 * of its replies. The first element of each bean's comment list is the top-level comment; every
 * later element is built into its own TextView. Clicks on the content, on the reply button or on a
 * reply report the item position and the comment index to the listener given at construction.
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
import com.melmenia.xmly.bean.MyCommentBean_Tw;

import java.util.List;

public class MyCommentAdapter_Two extends RecyclerView.Adapter<MyCommentAdapter_Two.ViewHolder> {

    private Context context;
    private List<MyCommentBean_Tw> data;
    /**
     * Required: the click handlers call it without a null check.
     */
    private OnClickListener listener;

    public MyCommentAdapter_Two(Context context, List<MyCommentBean_Tw> data, OnClickListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root layout attributes in the item XML are not applied
        // against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_comment, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MyCommentBean_Tw bean = data.get(position);

        Glide.with(context).load("http://images.example"+bean.getHeader()).error(R.drawable.icon_img_load_style1).into(holder.header);
        holder.tv_name.setText(bean.getName());
        // The comment list must hold at least one element, or get(0) throws.
        holder.tv_content.setText(bean.getComments().get(0).getComment());
        holder.tv_time.setText(bean.getTime());
        updateComment(holder,bean,position);


        // Both the content and the reply button report index 0, meaning the top-level comment. The
        // position is captured at bind time.
        holder.tv_content.setOnClickListener(view -> {
            listener.OnClickListener(position,0);
        });
        holder.reply.setOnClickListener(view -> {
            listener.OnClickListener(position,0);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView header;
        TextView tv_name,tv_content,tv_time,reply;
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

    public interface OnClickListener{
        void OnClickListener(int position,int comPosition);
    }

    /**
     * Builds one TextView for each reply at index 1 and above; for example, three comments give
     * two replies that report comPosition 1 and 2. The old views are removed first, because a
     * recycled holder still holds the replies of the item it showed before.
     */
    private void updateComment(ViewHolder holder, MyCommentBean_Tw bean, int position) {
        if (bean.getComments().size() > 1) {
            holder.mCommentLayout.removeAllViews();
            holder.mCommentLayout.setVisibility(View.VISIBLE);
            for (int i = 1; i < bean.getComments().size(); i++) {
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setLayoutParams(innerParams);
                textView.setBackgroundColor(context.getResources().getColor(R.color.line_color));
                // The single-argument setTextSize is in sp, while the padding is in pixels.
                textView.setTextSize(13);
                textView.setPadding(5, 2, 0, 3);
                // Adds 3 px of extra spacing and multiplies line height by 1.5.
                textView.setLineSpacing(3, 1.5f);
                // The replying user and the target name sit inside a coloured font tag; the reply
                // text that follows uses the default colour.
                textView.setText(Html.fromHtml("<font color='#4A766E'>" + bean.getComments().get(i).getUserName() + "回复了" +
                        bean.getComments().get(i).getComName() + "：</font>" +
                        bean.getComments().get(i).getComment()));
                // Copying the loop index into a local gives the lambda a value that does not
                // change, so each reply reports its own index.
                int comPosition = i;
                textView.setOnClickListener(v -> listener.OnClickListener(position, comPosition));
                holder.mCommentLayout.addView(textView);    //动态加载评论列表
            }
        } else {
            // With one comment or none, the reply block is hidden. Any views still inside it stay
            // there until a later bind removes them.
            holder.mCommentLayout.setVisibility(View.GONE);
        }
    }
}
