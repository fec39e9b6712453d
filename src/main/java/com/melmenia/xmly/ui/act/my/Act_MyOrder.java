/*
 * Tabbed order list with three pages, one per pay_status, all of one order kind picked by the
 * states extra: "1" gives goods orders, and anything else gives route orders.
 */
package com.melmenia.xmly.ui.act.my;

import android.os.Bundle;

import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseFgt;
import com.melmenia.xmly.common.BaseTabAct;
import com.melmenia.xmly.ui.act.my.fgt_Order.Order_Commodity;
import com.melmenia.xmly.ui.act.my.fgt_Order.Order_Line;

/**
 * 我的订单：待付款、已预订、已完成分页
 * states "0" 线路订单（Order_Line），"1" 商品订单（Order_Commodity）
 */
public class Act_MyOrder extends BaseTabAct {
    private String states;

    @Override
    public int titleId() {
        // states is set only here and page() dereferences it, so titleId must run before addPages.
        // A missing extra defaults to route orders.
        states = getIntent().getStringExtra("states");
        if (states == null) {
            states = "0";
        }
        return states.equals("1") ? R.string.mine_order_goods : R.string.mine_order_line;
    }

    @Override
    public void addPages() {
        // pay_status 1 待付款 2 已预订 3 已完成
        addPage(page("1"), "待付款", "Pending payment");
        addPage(page("2"), "已预订", "Reserved");
        addPage(page("3"), "已完成", "Completed");
    }

    private BaseFgt page(String status) {
        // Each page receives both its status and the states value as arguments.
        BaseFgt fgt = states.equals("1") ? new Order_Commodity() : new Order_Line();
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        bundle.putString("states", states);
        fgt.setArguments(bundle);
        return fgt;
    }
}
