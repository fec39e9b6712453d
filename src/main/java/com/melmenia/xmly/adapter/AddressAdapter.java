/*
 * Feeds a list of saved addresses to an adapter view, recycling row views through a holder stored
 * in each view's tag. Each row shows the name, phone and address, marks the default entry with its
 * own icon and text color, and wires four tap targets. Set-default and delete taps report the
 * position plus the address id, while edit taps and whole-row taps report the position only. The
 * click and delete listeners arrive through the constructor, and the edit listener is set
 * separately through setEdLintener.
 */
package com.melmenia.xmly.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.adapter.BaseAdapter;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.AddressBean;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
    private List<AddressBean.DataBean> data;
    private Context context;
    /**
     * Holds whichever holder getView bound most recently; it is assigned and then read within the
     * same call, so it carries nothing from one row to the next.
     */
    private AddressHolder holder;
    private OnClickLintener lintener;
    private OnClickEdLintener edLintener;
    private OnClickDelLintener delLintener;

    public AddressAdapter(Context context, List<AddressBean.DataBean> data, OnClickLintener lintener, OnClickDelLintener delLintener) {
        super(context);
        this.context = context;
        this.data = data;
        this.lintener = lintener;
        this.delLintener = delLintener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // A fresh view gets a new holder stored as its tag, while a recycled view reuses that tag,
        // so the findViewById lookups run only once per row view.
        if (view == null ) {
            view = LayoutInflater.from(context).inflate(R.layout.item_address, null);
            holder = new AddressHolder(view);
            view.setTag(holder);


        } else {

            holder = (AddressHolder) view.getTag();

        }
        holder.name.setText(data.get(position).getName());
        holder.tel.setText(data.get(position).getPhone());
        holder.address.setText(data.get(position).getAddress());
        // An is_default value of 1 marks the default address; any other value, including 0, gets
        // the unselected icon and the normal text color.
        if (data.get(position).getIs_default() == 1) {

            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_seclet_address);
            // setCompoundDrawables draws the drawable within its current bounds, so the bounds are
            // set to its minimum size; without them the icon would have empty bounds.
            drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            holder.default_address.setCompoundDrawables(drawable, null, null, null);
            holder.default_address.setTextColor(context.getResources().getColor(R.color.my_address_default));
        } else {


            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_defult_address);
            drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            holder.default_address.setCompoundDrawables(drawable, null, null, null);
            holder.default_address.setTextColor(context.getResources().getColor(R.color.txt_color));
        }

        // Listeners are reassigned on every bind because a recycled view keeps the previous row's
        // listeners, and each lambda captures this row's position.
        holder.default_address.setOnClickListener((v)->{

            // The address id is read from the list at tap time, using the position captured when
            // the row was bound.
            lintener.OnClickLintener(position, data.get(position).getId());

        });


        holder.edit.setOnClickListener((v)->{

            // The lambda reads the edLintener field when the tap happens, so it uses whichever
            // listener setEdLintener last stored.
            edLintener.onClickEdlintener(position);

        });

        holder.delete.setOnClickListener((v)->{

            delLintener.OnClickDelLintener(position, data.get(position).getId());

        });

        // A tap on the row body goes to the same listener as the default-address tap, through its
        // position-only method.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lintener.OnItemLintener(position);
            }
        });





        return view;
    }

    class AddressHolder {
        TextView name, tel, address, default_address, edit, delete;
        LinearLayout layout;

        public AddressHolder(View itemView) {
            name = itemView.findViewById(R.id.item_name);
            tel = itemView.findViewById(R.id.item_tel);
            address = itemView.findViewById(R.id.item_address);
            default_address = itemView.findViewById(R.id.item_default_address);
            edit = itemView.findViewById(R.id.item_edit);
            delete = itemView.findViewById(R.id.item_delete);
            layout = itemView.findViewById(R.id.itemview);
        }
    }

    public interface OnClickDelLintener{

        void OnClickDelLintener(int position, int address_id);
    }

    /**
     * Covers both the set-default tap, which carries the address id, and the whole-row tap, which
     * carries only the position.
     */
    public interface OnClickLintener {
        void OnClickLintener(int position, int address_id);

        void OnItemLintener(int position);
    }

    public  interface  OnClickEdLintener{
        void onClickEdlintener(int position);
    }

    /**
     * Can be called after rows are bound, since edit taps read this field only when they fire.
     */
    public void setEdLintener(OnClickEdLintener edLintener) {
        this.edLintener = edLintener;
    }
}
