/*
 * Fragment that lists system messages one page at a time. The loading listener's refresh clears
 * data and resets page to 1, and load-more increments page; both then call requestData. Each reply
 * appends one SystemMsgBean per array item to the list the adapter draws. Success and error both
 * end the refresh and load-more states, so either gesture can be repeated. A failed later page
 * steps page back, so the next load-more asks for that page again.
 */
package com.melmenia.xmly.ui.act.my.fgt_message;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.SpaceItemDecoration;
import com.melmenia.xmly.adapter.SysMsgAdapter;
import com.melmenia.xmly.bean.SystemMsgBean;
import com.melmenia.xmly.common.BaseFgt;
import com.melmenia.xmly.utils.ViewUtil;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息
 */
public class Message_System extends BaseFgt implements ApiCallback {

    XRecyclerView myRecyclerView;
    SysMsgAdapter adapter;
    /**
     * Same list instance the adapter was built on; it is changed in place and then notified.
     */
    List<SystemMsgBean> data = new ArrayList<>();
    int page = 1;
    private TextView textView;

    @Override
    public int initLayoutId() {
        return R.layout.fgt_commentmessage;
    }

    @Override
    public void initView() {
        hideHeader();
        textView = (TextView) getView(R.id.nothing_data);
        myRecyclerView = (XRecyclerView) getView(R.id.travel_listview);
        myRecyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        myRecyclerView.addItemDecoration(new SpaceItemDecoration(ViewUtil.setDividerHeight(context)));
        adapter = new SysMsgAdapter(data);
        myRecyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        myRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Cleared before the request so the page-1 reply fills an empty list.
                data.clear();
                page = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                page++;
                requestData();
            }
        });
        showLoading();
        requestData();
    }

    @Override
    public void requestData() {
        // The page number and cached token are concatenated straight into the URL instead of going
        // through putUrl.
        new ApiHttp(context).getToString("http://api.example/index.php/api/user/messages?page=" + page
                + "&token=" + ACache.get(context).getAsString("token"), "1", this);
    }

    @Override
    public void onSuccess(Object resultData) {
        showCView();
        // Both states are ended whichever gesture started the request, since the reply does not
        // say which one it answers.
        myRecyclerView.refreshComplete();
        myRecyclerView.loadMoreComplete();
        try {
            JSONArray array = new JSONObject(resultData.toString()).optJSONArray("data");
            // A null or empty "data" array shows the no-data text on page 1 and the no-more toast
            // on later pages; the loop below then adds nothing.
            if (array == null || array.length() == 0) {
                if (page == 1) {
                    myRecyclerView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                } else {
                    MyToast.show(context, getResources().getString(R.string.no_more_data));
                }
            }
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject ob = array.optJSONObject(i);
                // Missing fields become "" through optString.
                data.add(new SystemMsgBean(ob.optString("img"), ob.optString("title"), ob.optString("msg")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String errors) {
        Debug.e("-----" + errors);
        showCView();
        myRecyclerView.refreshComplete();
        myRecyclerView.loadMoreComplete();
        if (page == 1) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.net_error);
            myRecyclerView.setVisibility(View.GONE);
        } else {//已显示的列表保留，下次重新请求这一页
            // e.g. load-more raises page from 2 to 3 and the request fails; page returns to 2, so
            // the next load-more asks for 3 again.
            page--;
            MyToast.show(context, getResources().getString(R.string.net_error));
        }
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void sendMsg(int flag, Object obj) {

    }
}
