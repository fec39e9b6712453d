/*
 * A bottom popup for redeeming a points item. The constructor starts the address fetch, whose
 * callback fills data and sets picked; list taps move picked and redraw the check marks. The
 * exchange button posts goods_id with the picked address's id, disabling itself until the request
 * answers. The data list, the picked index and the adapter are shared by the fetch callback, the
 * item clicks and exchange.
 */
package com.melmenia.xmly.popwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.AddressBean;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分商品兑换: loads the user's addresses (the default one picked first), and 立即兑换 sends the
 * goods and the picked address; success closes it, a refusal shows the server's msg.
 */
public class AddressPopWin extends BottomPopwin {
    private String goodsId;
    private List<AddressBean.DataBean> data = new ArrayList<>();
    /**
     * Index into data of the chosen address, or -1 when there is none; reset on every load.
     */
    private int picked = -1;
    private AddressListAdapter adapter;
    private TextView empty;
    private View exchange;

    public AddressPopWin(Context context, String goodsId) {
        super(context, R.layout.pop_address);
        this.goodsId = goodsId;
        empty = (TextView) find(R.id.pop_address_empty);
        ListView list = (ListView) find(R.id.pop_address_list);
        adapter = new AddressListAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                picked = position;
                adapter.notifyDataSetChanged();
            }
        });
        exchange = find(R.id.pop_address_exchange);
        exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchange();
            }
        });
        // Loading starts here, so the list may still be empty when the popup is first shown;
        // exchange refuses until a row is picked.
        getAddress();
    }

    private void getAddress() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.getToString("http://api.example/index.php/api/user/delivery?token="
                + ACache.get(context).getAsString("token"), "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                // The response string is parsed with Gson; a null data list leaves the list empty.
                AddressBean bean = new Gson().fromJson(String.valueOf(resultData), AddressBean.class);
                data.clear();
                if (bean.getData() != null) {
                    data.addAll(bean.getData());
                }
                // The pick defaults to the first row, and then the first row whose is_default
                // equals 1 wins; for example, flags 0,1,1 select index 1, and an empty list gives
                // -1.
                picked = data.isEmpty() ? -1 : 0;
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getIs_default() == 1) {
                        picked = i;
                        break;
                    }
                }
                // The empty label serves both for no addresses and for a failed load.
                empty.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errors) {
                Debug.e("-----收货地址-----" + errors);
                // After a failed load data stays empty, so exchange answers with the pick toast.
                empty.setVisibility(View.VISIBLE);
            }
        });
    }

    private void exchange() {
        // Guards both no pick and an index outside the list, such as picked 0 with no rows.
        if (picked < 0 || picked >= data.size()) {
            MyToast.show(context, context.getString(R.string.pop_address_pick));
            return;
        }
        // Disabled while the request is pending, so repeated taps cannot send a second order; only
        // failure enables it again, since success closes the popup.
        exchange.setEnabled(false);
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.put("goods_id", goodsId);
        // Concatenation with "" turns the id into text for the form field.
        apiHttp.put("delivery_id", data.get(picked).getId() + "");
        apiHttp.postToString("http://api.example/index.php/api/user/integral-order", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                MyToast.show(context, context.getString(R.string.pop_exchange_success));
                dismiss();
            }

            @Override
            public void onError(String errors) {
                Debug.e("-----兑换失败-----" + errors);
                exchange.setEnabled(true);
                // a refusal carries the server's msg, a failed request only its HTTP code
                if (TextUtils.isEmpty(errors) || TextUtils.isDigitsOnly(errors)) {
                    // For example, an error of "500" or an empty string becomes the generic
                    // failure text, while any other text is shown as it is.
                    errors = context.getString(R.string.pop_exchange_failure);
                }
                MyToast.show(context, errors);
            }
        });
    }

    /**
     * Adapter over the outer data list that reads picked directly, so notifyDataSetChanged after a
     * change to either redraws the check marks.
     */
    private class AddressListAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; each call rewrites the name, detail and check views, so a reused
            // row shows no old values.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_address, parent, false);
            }
            AddressBean.DataBean bean = data.get(position);
            ((TextView) convertView.findViewById(R.id.item_pop_address_name)).setText(bean.getName() + "  " + bean.getPhone());
            ((TextView) convertView.findViewById(R.id.item_pop_address_detail)).setText(bean.getAddress());
            ((ImageView) convertView.findViewById(R.id.item_pop_address_check))
                    .setImageResource(position == picked ? R.drawable.icon_hook1 : R.drawable.icon_hook0);
            return convertView;
        }
    }
}
