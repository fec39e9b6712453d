/*
 * Shows a paged list of staff-picked users, each with avatar, nickname and two counts. The JSON
 * pages are appended to data and rendered by MasterAdapter inside an XRecyclerView with
 * pull-to-refresh and load-more. An empty first page or a failed request hides the list and shows
 * the text view in its place. Tapping a user opens Act_MasterHome with that user's id, image and
 * nickname. page is the only cursor: refresh resets it to 1 and clears data, and load-more
 * increments it.
 */
package com.melmenia.xmly.ui.act.find;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.MasterAdapter;
import com.melmenia.xmly.bean.MasterBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//***********************************达人界面**************************************************

public class Act_Master extends BaseAct implements MasterAdapter.OnItemClickListener, ApiCallback {

    /**
     * Text shown in place of the list for an empty first page or a network error.
     */
    private TextView textView;
    XRecyclerView xRecyclerView;
    List<MasterBean> data = new ArrayList<>();
    MasterAdapter adapter = null;
    int page=1;

    @Override
    public int initLayoutId() {
        return R.layout.act_master;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.find_travel_master);
        textView = getView(R.id.nothing_data);
        xRecyclerView = getView(R.id.master_listview);
        xRecyclerView.setLayoutManager(new GridLayoutManager(context,1));
        xRecyclerView.setLoadingMoreProgressStyle(17);
        xRecyclerView.setItemAnimator(new SlideInLeftAnimator());
    }

    @Override
    public void initData() {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // After a one-second delay this empties the list and notifies the adapter before
                // refetching page 1; refreshComplete runs when the request is sent, not when it
                // returns.
                new Handler().postDelayed(() -> {
                    data.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    page=1;
                    requestData();
                    xRecyclerView.refreshComplete();
                },1000);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(() -> {
                    // page is incremented first so that the fetched page is appended after the
                    // current items.
                    page++;
                    requestData();
                    xRecyclerView.loadMoreComplete();
                },1000);
            }
        });
        showLoading();
        requestData();
    }

    @Override
    public void requestData() {
        ApiHttp apiHttp=new ApiHttp(context);
        // The token is concatenated without encoding; results come back to this activity's
        // onSuccess or onError.
        apiHttp.getToString("http://app.example/index.php/api/find/"+"staff-pick?token="+ACache.get(context).getAsString("token")+"&page="+page,"1",this);
    }

    @Override
    public void onSuccess(Object resultData) {
        // The loading view is cleared before parsing; the adapter is created on the first
        // response, with items scaling in only on first appearance, and later responses only
        // notify it.
        showCView();
        jsonData(resultData.toString());
        if (adapter == null) {
            adapter = new MasterAdapter(context,data,this);
            ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(adapter);
            scaleInAnimationAdapter.setFirstOnly(true);
            scaleInAnimationAdapter.setDuration(500);
            scaleInAnimationAdapter.setInterpolator(new OvershootInterpolator(.5f));
            xRecyclerView.setAdapter(scaleInAnimationAdapter);
        } else {
            adapter.notifyDataSetChanged();

        }
    }

    private void jsonData(String resultData) {
        try {
            JSONArray array=new JSONObject(resultData).optJSONArray("data");
            // An empty first page swaps the list for the empty text; on later pages a toast
            // reports no more data and the list keeps its items.
            if (array ==null || array.length()==0){
                if (page==1){
                    xRecyclerView.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                }else{
                    MyToast.show(context,"暂无更多数据！");
                }
            }
            for (int i=0;array!=null && i<array.length();i++){
                JSONObject object=array.optJSONObject(i);
                // id is read as an int, which is 0 when absent; the two counts are kept as
                // strings.
                data.add(new MasterBean(
                        object.optInt("id"),
                        object.optString("img"),
                        object.optString("nick_name"),
                        object.optString("travel_circle_num"),
                        object.optString("travel_circle_like_num")
                ));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errors) {
        Debug.e("----->" + errors);
        showCView();
        // Any failure, including a failed load-more, replaces the whole list with the network
        // error text.
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.net_error);
        xRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void onItemClickListener(int position) {
        Intent intent=new Intent();
        // Positions are shifted down by one before indexing data, so adapter position 1 maps to
        // data[0]; the int id is passed as a string extra.
        intent.putExtra("id",""+data.get(position-1).getId());
        intent.putExtra("img",data.get(position-1).getHeader());
        intent.putExtra("name",data.get(position-1).getNick());
        startAct(intent,Act_MasterHome.class);
    }
}
