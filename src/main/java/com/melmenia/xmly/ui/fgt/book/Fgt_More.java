/*
 * Shows a grid of tool entries fetched from the server and opens the tapped entry in
 * Act_Book_WebView. initData calls requestData, which sends a GET request with this fragment as
 * its callback. onSuccess parses the response into mData and then creates the adapter or refreshes
 * it. onItemClick reads mData by grid position and passes that entry's url and title, plus a type
 * string, to the web view activity.
 */
package com.melmenia.xmly.ui.fgt.book;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.FragMoreAdapter;
import com.melmenia.xmly.bean.FragMoreBean;
import com.melmenia.xmly.common.BaseFgt;
import com.melmenia.xmly.ui.act.book.Act_Book_WebView;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fgt_More extends BaseFgt implements AdapterView.OnItemClickListener,ApiCallback{
    /**
     * Holds the entries in server order. onSuccess appends to it and onItemClick reads from it by
     * position. The adapter receives this same list, so notifyDataSetChanged shows whatever has
     * been appended.
     */
    private List<FragMoreBean> mData = new ArrayList<>();
    private MyGridView mGridView;
    /**
     * Stays null until the first successful response, and that response decides whether onSuccess
     * creates an adapter or only notifies one.
     */
    private FragMoreAdapter adapter;
    @Override
    public int initLayoutId() {
        return R.layout.fgt_more;
    }

    @Override
    public void initView() {
        hideHeader();
        mGridView = getView(R.id.grid_view);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        requestData();
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void sendMsg(int what, Object msg) {

    }
    //数据请求
    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        // The response arrives in this class's onSuccess or onError.
        apiHttp.getToString("http://api.example/index.php/api/user/tool","0",this);
    }
    //设置单击事件，携带type、url和title
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position p from 0 to 5 sends type p + 1 as a string, so the third cell (position 2)
        // sends "3". Positions 6 and above start nothing. Each case needs mData to hold at least
        // position + 1 entries.
        switch(position){
            case 0:
                Intent intent1 = new Intent();
                intent1.putExtra("url",mData.get(position).getUrl());
                intent1.putExtra("type","1");
                intent1.putExtra("title",mData.get(position).getTitle());
                startAct(intent1,Act_Book_WebView.class);
                break;
            case 1:
                Intent intent2 = new Intent();
                intent2.putExtra("url",mData.get(position).getUrl());
                intent2.putExtra("type","2");
                intent2.putExtra("title",mData.get(position).getTitle());
                startAct(intent2,Act_Book_WebView.class);
                break;
            case 2:
                Intent intent3 = new Intent();
                intent3.putExtra("url",mData.get(position).getUrl());
                intent3.putExtra("type","3");
                intent3.putExtra("title",mData.get(position).getTitle());
                startAct(intent3,Act_Book_WebView.class);
                break;
            case 3:
                Intent intent4 = new Intent();
                intent4.putExtra("url",mData.get(position).getUrl());
                intent4.putExtra("type","4");
                intent4.putExtra("title",mData.get(position).getTitle());
                startAct(intent4,Act_Book_WebView.class);
                break;
            case 4:
                Intent intent5 = new Intent();
                intent5.putExtra("url",mData.get(position).getUrl());
                intent5.putExtra("type","5");
                intent5.putExtra("title",mData.get(position).getTitle());
                startAct(intent5,Act_Book_WebView.class);
                break;
            case 5:
                Intent intent6= new Intent();
                intent6.putExtra("url",mData.get(position).getUrl());
                intent6.putExtra("type","6");
                intent6.putExtra("title",mData.get(position).getTitle());
                startAct(intent6,Act_Book_WebView.class);
                break;
        }
    }
    //接口回调
    @Override
    public void onSuccess(Object resultData) {
        try {
            // getJSONArray throws JSONException when "data" is missing or is not an array, and
            // then nothing is added. If getJSONObject fails partway through, the entries added
            // before it stay in mData, but the adapter is not created or notified.
            JSONObject object = new JSONObject(String.valueOf(resultData));
            JSONArray array = object.getJSONArray("data");
            for (int i = 0;i<array.length();i++){
                JSONObject jsonObject = array.getJSONObject(i);
                // optString returns an empty string for a missing key, so a bean is still added
                // for an incomplete entry.
                String title = jsonObject.optString("title");
                String url = jsonObject.optString("url");
                String img = jsonObject.optString("img");
                mData.add(new FragMoreBean(title,url,img));
            }
            // The first response attaches a new adapter over mData. Later responses only notify
            // it, so the grid keeps the same adapter instance.
            if (adapter==null){
                adapter = new FragMoreAdapter(context,mData); //设置adapter
                mGridView.setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errors) {

    }
}
