/*
 * Lists the type names of PopEncounterBean items in RecyclerView rows and reports which row was
 * tapped. The list is given to the constructor, while the listener is attached later through
 * setListener. Taps made before a listener is set are dropped.
 */
package com.melmenia.xmly.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.PopEncounterBean;

import java.util.List;

/**
 * 类型选择适配器
 */
public class EncounterTypeListAdapter extends RecyclerView.Adapter<EncounterTypeListAdapter.ViewHolder> {

    private List<PopEncounterBean> data;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private OnItemClickListener listener;

    public EncounterTypeListAdapter(List<PopEncounterBean> data) {
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching to it lets the row keep the layout
        // parameters declared on its XML root.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_type_encounter_pop, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PopEncounterBean popEncounterBean = data.get(position);
        holder.tv_type.setText(popEncounterBean.getType());

        // The click reports the position value captured when the row was bound, not a position
        // read from the holder at click time.
        holder.layout.setOnClickListener(v -> {
            if (listener != null){
                listener.onItemClickListener(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_type;
        RelativeLayout layout;

        public ViewHolder(View v) {
            super(v);
            tv_type = v.findViewById(R.id.tv_type);
            layout = v.findViewById(R.id.layout);
        }
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position);
    }
}
