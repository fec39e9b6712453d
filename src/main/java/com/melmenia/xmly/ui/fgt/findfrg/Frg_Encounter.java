package com.melmenia.xmly.ui.fgt.findfrg;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.EncounterGridAdapter;
import com.melmenia.xmly.adapter.EncounterListAdapter;
import com.melmenia.xmly.adapter.SpaceItemDecoration;
import com.melmenia.xmly.bean.EncounterGridBean;
import com.melmenia.xmly.bean.EncounterListBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.ui.act.find.Act_EncounterDetail;
import com.melmenia.xmly.ui.act.find.Act_EncounterEdit;
import com.melmenia.xmly.ui.act.find.Act_EncounterList;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.HorizontalListView;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 遇见列表
 */
public class Frg_Encounter extends BaseAct implements EncounterListAdapter.OnItemClickListener, ApiCallback {
    List<EncounterGridBean> been = new ArrayList<>();
    List<EncounterListBean> data = new ArrayList<>();
    private HorizontalListView gridView;
    private EncounterGridAdapter adapter = null;
    EncounterListAdapter listAdapter = null;
    XRecyclerView xRecyclerView;
    private String token;
    int page = 1;
    private String cateId;
    int gridPos=-1;

    @Override
    public int initLayoutId() {
        return R.layout.fgt_encounter;
    }

    @Override
    public void initView() {
        setRightTitle(R.string.find_encounter, R.string.find_encounter_spot);
        token = ACache.get(context).getAsString("token");
        getViewAndClick(R.id.encounter_add_comment);
        xRecyclerView = (XRecyclerView) getView(R.id.encounter_listview);
        /**
         * 使用RecyclerView
         */
        xRecyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        xRecyclerView.setLoadingMoreProgressStyle(17);
        //左侧滑入的动画效果
        xRecyclerView.setItemAnimator(new SlideInLeftAnimator());
        //间距
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.dip_10);
        xRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));

        gridView = (HorizontalListView) getView(R.id.horizontalListView);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            Debug.e("------- getData(0);------------"+been.get(position).getId());
            gridPos=position;
            showLoading();
            data.clear();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            page = 1;
            getData(Integer.parseInt(been.get(position).getId()));

        });
    }


    @Override
    public void initData() {

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int LineLength = dm.widthPixels / 5;

        ApiHttp apiHttp = new ApiHttp(context);
        String url = "http://api.example/index.php/api/find/meet-article-categories?token=" + token;
        apiHttp.getToString(url, "1", new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                JSONArray array = null;
                try {
                    JSONObject object = new JSONObject(o.toString());
                    array = object.optJSONArray("data");

                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject object1 = array.optJSONObject(i);
                        if(object1.optString("name").equals("景区")){
                          cateId= object1.optString("id");
                        }
                        EncounterGridBean bean = new EncounterGridBean(object1.optString("id"), object1.optString("icon"), object1.optString("name"));
                        been.add(bean);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (adapter == null) {
                    adapter = new EncounterGridAdapter(context, been, LineLength);
                    gridView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String s) {
                Debug.e("----errors---->" + s);
            }
        });

        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(() -> {
                    data.clear();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                    page = 1;
                    if(gridPos!=-1){
                        getData(Integer.parseInt(been.get(gridPos).getId()));
                    }else {
                        getData(0);
                    }
                    xRecyclerView.refreshComplete();
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(() -> {
                    page++;
                    if(gridPos!=-1){
                        getData(Integer.parseInt(been.get(gridPos).getId()));
                    }else {
                        getData(0);
                    }
                    xRecyclerView.loadMoreComplete();
                }, 1000);
            }
        });
        showLoading();
        getData(0);

    }

    final void getData(int id){
        ApiHttp apiHttp = new ApiHttp(context);
        String url = "http://api.example/index.php/api/find/meet-article?token=" + token + "&page=" + page + "&cate_id=" + id;

        apiHttp.getToString(url, "1", this);
    }

    @Override
    public void requestData() {

    }

    @Override
    public void updateUI() {

    }

    /** 景区邂逅: the encounters of the scenic-area category */
    @Override
    public void onRightClick() {
        super.onRightClick();
        Intent intent = new Intent();
        intent.putExtra("index", getString(R.string.find_encounter_spot));
        intent.putExtra("cateId", cateId);
        startAct(intent, Act_EncounterList.class);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.encounter_add_comment:
                Intent intent = new Intent();
                intent.putExtra("cateId",cateId);
                intent.putExtra("type","find");
                startAct(intent, Act_EncounterEdit.class);
                break;
        }
    }

    @Override
    public void onItemClickListener(int id) {
        Debug.e("---position----------" + id);
        Intent intent = new Intent();
        intent.putExtra("id", "" + data.get(id-1).getId());
        startAct(intent, Act_EncounterDetail.class);

    }

    @Override
    public void onSuccess(Object o) {
        showCView();
        try {
            JSONObject object = new JSONObject(o.toString());
            JSONArray array = object.optJSONArray("data");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject object1 = array.optJSONObject(i);
                EncounterListBean entity = new EncounterListBean(object1.optInt("id"), object1.optString("img"), object1.optString("title"), object1.optString("desc"),
                        object1.optString("created_at").substring(0,16), "");
                data.add(entity);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (listAdapter == null) {
            listAdapter = new EncounterListAdapter(context, data, Frg_Encounter.this);
            xRecyclerView.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onError(String s) {
        showCView();
        MyToast.show(context, getResources().getString(R.string.service_net_exc));
    }

}
