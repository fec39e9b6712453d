/*
 * Lists merchants of one category, or merchants matching a search keyword, with sort and filter
 * popups, pull-to-refresh and paging. When opened with a title extra, initData loads page 1
 * through getData. getData sends page, distance_num, sort_type, the optional cate_id and keyword,
 * a location and cached region ids. A sticky EventBus search event sets key and loads through
 * getDataList instead; key then stays set, so later getData calls also filter by it. Both requests
 * append to mData and share one adapter created on the first reply. Popup choices reset paging and
 * reload, and onDestroy unregisters and clears sticky events.
 */
package com.melmenia.xmly.ui.act.insc;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.utils.MyUtil;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.MerchantTypeAdapter;
import com.melmenia.xmly.bean.EvenBusBean_Merchant;
import com.melmenia.xmly.bean.MerchantTypeBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.popwindow.CharaScreenPopwin;
import com.melmenia.xmly.popwindow.CharaSortingPopwin;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MerchantTypeAct extends BaseAct implements MerchantTypeAdapter.OnItemClickListener,
        XRecyclerView.LoadingListener,CharaSortingPopwin.OnTypeClickListener,
        CharaScreenPopwin.OnDateClickListener,PopupWindow.OnDismissListener {
    private XRecyclerView mListView;
    private MerchantTypeAdapter adapter;
    /**
     * Rows from every loaded page and search reply; the adapter holds this same list, so it is
     * cleared before a new query and notified after appends.
     */
    private List<MerchantTypeBean.DataBean> mData = new ArrayList<>();
    private int page = 1;//页数
    private String lat, lng;
    private RelativeLayout emptyLayout;
    private int cate_id;//业务分类ID
    /**
     * The item picked in the sorting popup plus one; sent with every getData request, and 0 is
     * what refresh restores.
     */
    private int distance_num=0;
    /**
     * The item picked in the filter popup plus one; sent with every getData request, 0 by default
     * and after refresh.
     */
    private int sort_type=0;
    private TextView tvSort,tvFilter;
    /**
     * Whether the sort or filter label currently shows its open style; sortClick flips them and
     * onDismiss resets both.
     */
    private boolean isSort,isFilter;
    /**
     * The anchor view under which both popups are shown.
     */
    private View header;
    /**
     * The keyword from the last EventBus search; null until one arrives, and never reset
     * afterwards.
     */
    private String key;
    @Override
    public int initLayoutId() {
        return R.layout.act_mer_type;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.scenic_spot_merchant);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))){
            setTitle(getIntent().getStringExtra("title"));
        }
        //未传cate_id时为-1
        cate_id=getIntent().getIntExtra("cate_id",-1);
        mListView = getView(R.id.list_view);
        emptyLayout= getView(R.id.layout1);
        getViewAndClick(R.id.head_mer_sort);
        getViewAndClick(R.id.head_mer_filter);
        tvSort= getView(R.id.head_mer_sort_tv);
        tvFilter= getView(R.id.head_mer_filter_tv);
        header = getView(R.id.header);
        // Registering delivers any pending sticky search event on the main thread, so
        // onSearchMerchant may run during this call.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    /**
     * EventBus接收搜索数据
     * sticky = true, threadMode = ThreadMode.MAIN
     */
    @Subscribe(sticky = true ,threadMode = ThreadMode.MAIN)
    public void onSearchMerchant(EvenBusBean_Merchant merchant) {
        // getDataList appends to mData without clearing it, so search results are added to any
        // rows already shown.
        setBackTitle(getString(R.string.Searchlist));
        key=merchant.getMsg();
        getDataList(key);
    }

    @Override
    public void initData() {
        lat = getIntent().getStringExtra("lat");
        lng = getIntent().getStringExtra("lng");
        // Without a title extra nothing is loaded here, and the list is filled only by a search
        // event.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            showLoading();
            getData();
        }
    }

    private void getData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("page", page);
        apiHttp.putUrl("distance_num", distance_num);
        apiHttp.putUrl("sort_type", sort_type);
        // -1 means no cate_id extra was given; the parameter is then left out and no category
        // filter is sent.
        if (cate_id!=-1){
            apiHttp.putUrl("cate_id", cate_id);
        }
        if (!TextUtils.isEmpty(key)){//EventBus接收搜索 时 key不为空
            apiHttp.putUrl("keyword", key);
        }
        // Cached coordinates are used only when both intent values are empty; if just one is
        // present, both intent values are sent as they are. The cached longitude is read from the
        // key lot.
        if (TextUtils.isEmpty(lat) && TextUtils.isEmpty(lng)) {//用户当前定位的经纬度
            apiHttp.putUrl("lat", ACache.get(context).getAsString("lat"));
            apiHttp.putUrl("lng", ACache.get(context).getAsString("lot"));
        } else {
            apiHttp.putUrl("lat", lat);
            apiHttp.putUrl("lng", lng);
        }

        // Province and city ids always come from the cache, not from the intent.
        apiHttp.putUrl("province_id", ACache.get(context).getAsString("pid"));
        apiHttp.putUrl("city_id", ACache.get(context).getAsString("cityId"));

        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        Debug.e("--getData---"+key+"---"+cate_id+"--"+page+"--"+distance_num+"--"+sort_type+"--"+ACache.get(context).getAsString("lat")+"--"+ACache.get(context).getAsString("lot"));
        apiHttp.getToString("http://travel.example/index.php/api/reserve/business?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                Debug.e("------onSuccess-------" + resultData);
                MerchantTypeBean bean = new Gson()
                        .fromJson(String.valueOf(resultData), MerchantTypeBean.class);
                // emptyLayout follows this reply alone: for example, page 3 returning no rows
                // makes it visible and also shows the toast below, while earlier rows remain in
                // mData.
                if (MyUtil.isEmpty(bean.getData())){
                    emptyLayout.setVisibility(View.VISIBLE);
                }else emptyLayout.setVisibility(View.GONE);
                if (MyUtil.isEmpty(bean.getData()) && page > 1) {
                    MyToast.show(context, getString(R.string.no_more_data));
                }
                for (int i = 0; bean.getData() != null && i < bean.getData().size(); i++) {
                    if (bean.getData() == null) {
                        continue;
                    }
                    mData.add(bean.getData().get(i));
                }

                // The first reply builds the adapter over mData and wires item clicks and
                // refresh/load-more; later replies only notify it.
                if (adapter == null) {
                    adapter = new MerchantTypeAdapter(context, mData);
                    adapter.setListener(MerchantTypeAct.this);
                    mListView.setLoadingMoreProgressStyle(17);
                    mListView.setLayoutManager(new GridLayoutManager(context, 1));
                    mListView.setLoadingListener(MerchantTypeAct.this);//加载更多需要 刷新需要
                    mListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                showCView();
            }

            @Override
            public void onError(String errors) {
                showCView();
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 按关键字搜索商家
     */
    private void getDataList(String key) {
        // Only the keyword, region ids and token are sent: no page, cate_id, location, sort or
        // distance parameters.
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.putUrl("keyword", key);
        apiHttp.putUrl("province_id", ACache.get(context).getAsString("pid"));
        apiHttp.putUrl("city_id", ACache.get(context).getAsString("cityId")
        );
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://travel.example/index.php/api/reserve/business?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                Debug.e("------onSuccess-------" + resultData);
                MerchantTypeBean bean = new Gson().fromJson(String.valueOf(resultData), MerchantTypeBean.class);
                // The toast depends on the current page, which this method does not change.
                if (MyUtil.isEmpty(bean.getData()) && page > 1) {
                    MyToast.show(context, getString(R.string.no_more_data));
                }
                for (int i = 0; bean.getData() != null && i < bean.getData().size(); i++) {
                    if (bean.getData() == null) continue;
                    mData.add(bean.getData().get(i));
                }
                if (adapter == null) {
                    adapter = new MerchantTypeAdapter(context, mData);
                    adapter.setListener(MerchantTypeAct.this);
                    mListView.setLoadingMoreProgressStyle(17);
                    mListView.setLayoutManager(new GridLayoutManager(context, 1));
                    mListView.setLoadingListener(MerchantTypeAct.this);//加载更多需要 刷新需要
                    mListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                showCView();
            }

            @Override
            public void onError(String errors) {
                Debug.e("---22---onError------>" + errors);
            }
        });
    }

    @Override
    public void requestData() {

    }

    @Override
    public void onItemClickListener(int position) {
        Intent intent = new Intent();
        // Positions arrive offset by one, so position 1 opens mData[0]; this screen adds no header
        // view of its own. The merchant id is sent under cate_id with type 2, plus its phone,
        // address and coordinates.
        intent.putExtra("cate_id", mData.get(position - 1).getId());//业务ID
        intent.putExtra("type", 2);
        intent.putExtra("tel",mData.get(position - 1).getTel());
        intent.putExtra("address",mData.get(position - 1).getAddress());
        intent.putExtra("lng",mData.get(position - 1).getLng());
        intent.putExtra("lat",mData.get(position - 1).getLat());
        startAct(intent, MerchantTypeDetailAct.class);
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.head_mer_sort:
                // sortClick switches the label to its open style before the popup appears; closing
                // the popup restores it through onDismiss.
                sortClick(tvSort);
                // Each tap builds a new popup anchored under header, with this screen as both
                // choice and dismiss listener.
                CharaSortingPopwin sortPopwin = new CharaSortingPopwin(context,header);
                sortPopwin. show();//展示
                sortPopwin.setListener(this);
                sortPopwin.setOnDismissListener(this);
                tvSort.setSelected(true);
                break;
            case R.id.head_mer_filter:
                sortClick(tvFilter);
                CharaScreenPopwin filterPopwin = new CharaScreenPopwin(context,header);
                filterPopwin. show();//展示
                filterPopwin.setListener(this);
                filterPopwin.setOnDismissListener(this);
                tvFilter.setSelected(true);
                break;
        }
    }

    /**
     * Toggles the open state of the label passed in: tvSort uses isSort, and any other view uses
     * isFilter. For example, the first tap on sort sets isSort to true with the green style, and
     * onDismiss later sets it back.
     */
    private void sortClick(TextView tv) {
        if (tv==tvSort){
            if (isSort){
                tvClose(tv);
                isSort=false;
            }else {
                tvOpen(tv);
                isSort=true;
            }
        }else {
            if (isFilter){
                tvClose(tv);
                isFilter=false;
            }else {
                tvOpen(tv);
                isFilter=true;
            }
        }
    }

    private void tvOpen(TextView tv) {
        tv.setTextColor(Color.parseColor("#00d3aa"));
        Drawable drawable = getResources().getDrawable(R.drawable.icon_conquest_open_green);
        // setCompoundDrawables draws nothing unless bounds are set, so the bounds are sized to the
        // drawable's minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, drawable, null);
    }

    private void tvClose(TextView tv) {
        tv.setTextColor(Color.parseColor("#333333"));
        Drawable drawable = getResources().getDrawable(R.drawable.icon_conquest_open);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void onRefresh() {
        // After one second, distance, sort, page and rows are reset and page 1 is fetched again;
        // key is not reset, so a search keyword keeps applying.
        new Handler().postDelayed(() -> {
            mData.clear();
            distance_num=0;//刷新，恢复默认值
            sort_type=0;
            adapter.notifyDataSetChanged();
            page = 1;
            getData();
            mListView.refreshComplete();
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(() -> {//lambda方式
            // page is raised first, so after page 1 getData asks for page 2 and appends it.
            page++;
            getData();
            mListView.loadMoreComplete();
            adapter.notifyDataSetChanged();
        }, 1000);
    }

    @Override
    public void onTypeClickListener(int position) {
        page = 1;
        isFilter=false;
        tvFilter.setSelected(false);
        distance_num = position + 1;
        mData.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        showLoading();
        getData();
    }

    @Override
    public void onDateClickListener(int position) {
        page = 1;
        isSort=false;
        tvSort.setSelected(false);
        sort_type = position + 1;
        mData.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        showLoading();
        getData();
    }

    @Override
    public void onDismiss() {
        // Both labels are reset whichever popup closed, so the two open flags never outlive a
        // popup.
        isSort = false;
        isFilter = false;
        tvSort.setSelected(false);
        tvFilter.setSelected(false);
        tvClose(tvSort);
        tvClose(tvFilter);
    }

    @Override
    public void onDestroy() {
        // Unregistering stops delivery to this screen; the next call clears sticky events of every
        // type, not only EvenBusBean_Merchant.
        EventBus.getDefault().unregister(this);//取消EventBus注册
        //Sticky需要在unregister()之后，需要手动清除缓存，否则会一直收到最后一条消息
        EventBus.getDefault().removeAllStickyEvents();
        super.onDestroy();
    }
}
