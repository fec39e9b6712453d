/*
 * Lists travel guides for the city stored in ACache under cityId, page by page, in an
 * XRecyclerView with pull-to-refresh and load-more. Each request asks for the current page, and
 * onSuccess appends what comes back to mData, so a refresh must clear the list and reset the page
 * to 1 before it requests. Rows bind straight from the raw JSONObjects. A tap passes the row's
 * numeric id, as a string, to ConquestH5Act.
 */
package com.melmenia.xmly.ui.act.insc;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市攻略列表（当前城市），点一行打开攻略详情
 */
public class CityConquestAct extends BaseAct implements XRecyclerView.LoadingListener, ApiCallback {

    private XRecyclerView mListView;
    private TextView nothing;
    private ConquestAdapter adapter;
    private List<JSONObject> mData = new ArrayList<>();
    /**
     * One-based page number sent with each request; onLoadMore raises it and onRefresh resets it
     * to 1.
     */
    private int page = 1;

    @Override
    public int initLayoutId() {
        return R.layout.act_explanation_list;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.city_conquest);
        mListView = getView(R.id.list_view);
        nothing = getView(R.id.nothing_data);
        mListView.setLayoutManager(new GridLayoutManager(context, 1));
        mListView.setLoadingMoreProgressStyle(17);
        mListView.setLoadingListener(this);
        adapter = new ConquestAdapter();
        mListView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        showLoading();
        requestData();
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("city_id", ACache.get(context).getAsString("cityId"));
        apiHttp.putUrl("page", page);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://travel.example/index.php/api/travel/raider?", "0", this);
    }

    @Override
    public void onSuccess(Object resultData) {
        try {
            JSONArray data = new JSONObject(resultData.toString()).optJSONArray("data");
            int size = data == null ? 0 : data.length();
            // An empty reply on page 1 is handled by the empty view below. Past page 1 it means
            // the end of the list has been reached, so only then is the no-more toast shown.
            if (size == 0 && page > 1) {
                MyToast.show(context, getString(R.string.no_more_data));
            }
            // Rows are appended, never replaced. After pages 1 and 2 of ten items each, mData
            // holds 20, and positions 10 to 19 come from page 2.
            for (int i = 0; i < size; i++) {
                mData.add(data.optJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Refresh and load-more completion are both signalled whichever one started the request,
        // and also after a parse error, so neither spinner is left running.
        adapter.notifyDataSetChanged();
        nothing.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
        showCView();
        mListView.refreshComplete();
        mListView.loadMoreComplete();
    }

    @Override
    public void onError(String errors) {
        Debug.e("-----raider onError----->" + errors);
        showCView();
        mListView.refreshComplete();
        mListView.loadMoreComplete();
        // A failed request keeps any rows already shown; the error text replaces the empty message
        // only when nothing has loaded.
        if (mData.isEmpty()) {
            nothing.setText(R.string.net_error);
            nothing.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Clearing and notifying before the request empties the view at once, so old rows never
        // sit beside the new first page.
        page = 1;
        mData.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }

    @Override
    public void onLoadMore() {
        page++;
        requestData();
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {

    }

    private void openConquest(int position) {
        Intent intent = new Intent();
        // optInt returns 0 for a missing or non-numeric id, so such a row opens the detail with
        // the id "0".
        intent.putExtra("id", mData.get(position).optInt("id") + "");
        startAct(intent, ConquestH5Act.class);
    }

    class ConquestAdapter extends RecyclerView.Adapter<ConquestAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_conquest, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            JSONObject o = mData.get(position);
            holder.title.setText(o.optString("title"));
            holder.desc.setText(o.optString("desc"));
            // Image paths are relative and need the host in front; a failed load shows the shared
            // placeholder.
            Glide.with(context).load("http://travel.example" + o.optString("img"))
                    .error(R.drawable.icon_img_load_style1).into(holder.img);
            // position here is the row's index in mData (the list's own header rows are not counted)
            holder.itemView.setOnClickListener(v -> openConquest(position));
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            ImageView img;
            TextView title, desc;

            Holder(View v) {
                super(v);
                img = (ImageView) v.findViewById(R.id.conquest_img);
                title = (TextView) v.findViewById(R.id.conquest_title);
                desc = (TextView) v.findViewById(R.id.conquest_desc);
            }
        }
    }
}
