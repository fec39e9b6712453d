package com.melmenia.xmly.popwindow;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.VoucherListAdapter;
import com.melmenia.xmly.bean.PopUseVoucherBean;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.List;

/**
 * 选择优惠券. The rows are VoucherListAdapter's inside an XRecyclerView with no refresh or paging,
 * whose refresh header is the one row the adapter's "getAdapterPosition()-1" takes off, so the
 * index reported is the coupon's index in the caller's list. The last coupon (flag) carries
 * the 不使用优惠券 row. The pick is marked (cheak) in that list, so reopening shows it.
 */
public class UseVoucherPopwin extends BottomPopwin implements VoucherListAdapter.OnItemClickListener {
    private List<PopUseVoucherBean> data;
    private VoucherListAdapter adapter;
    private OnVoucherPickListener listener;

    public UseVoucherPopwin(Context context, List<PopUseVoucherBean> data) {
        super(context, R.layout.pop_use_voucher);
        this.data = data;
        XRecyclerView list = (XRecyclerView) find(R.id.pop_voucher_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new VoucherListAdapter(data);
        adapter.setListener(this);
        list.setAdapter(adapter);
    }

    public void setListener(OnVoucherPickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClickListener(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        check(position);
        dismiss();
        if (listener != null) {
            listener.onVoucherPickConfirm(position);
        }
    }

    @Override
    public void onNoUserClickListener() {
        check(-1);
        dismiss();
        if (listener != null) {
            listener.onNoUserClickListener();
        }
    }

    private void check(int position) {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setCheak(i == position);
        }
        adapter.notifyDataSetChanged();
    }

    public interface OnVoucherPickListener {
        void onVoucherPickConfirm(int index);

        void onNoUserClickListener();
    }
}
