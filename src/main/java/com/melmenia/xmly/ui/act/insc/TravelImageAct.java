/*
 * Shows a paged list of travel notes and lets the user start writing one. requestData fetches the
 * page held in the page field and reports back through this class's own onSuccess and onError.
 * Those callbacks add rows to mData and end both the refresh and the load-more states.
 * Pull-to-refresh resets page to 1 and clears the list before fetching, while load-more raises
 * page and appends. The title bar's right button opens a dialog for the title and then hands off
 * to the note editor.
 */
package com.melmenia.xmly.ui.act.insc;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.TravelImageAdapter;
import com.melmenia.xmly.bean.TravelImageBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.ui.act.find.Act_EncounterEditNext;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;
import com.melmenia.xmly.view.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游记列表；标题栏右边“写游记”：填标题后进编辑页（cateId "yj"）
 */
public class TravelImageAct extends BaseAct implements TravelImageAdapter.OnItemClickListener,
        XRecyclerView.LoadingListener, ApiCallback {

    private XRecyclerView mListView;
    private TextView nothing;
    private TravelImageAdapter adapter;
    /**
     * The adapter shares this list by reference, so every change needs notifyDataSetChanged.
     */
    private List<TravelImageBean> mData = new ArrayList<>();
    /**
     * The 1-based page number of the next request.
     */
    private int page = 1;

    @Override
    public int initLayoutId() {
        return R.layout.act_explanation_list;
    }

    @Override
    public void initView() {
        setRightTitle(R.string.scenic_spot_travel, R.string.travel_image_write_notes);
        mListView = getView(R.id.list_view);
        nothing = getView(R.id.nothing_data);
        mListView.setLayoutManager(new GridLayoutManager(context, 1));
        mListView.setLoadingMoreProgressStyle(17);
        mListView.setLoadingListener(this);
        adapter = new TravelImageAdapter(mData);
        adapter.setListener(this);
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
        // page and token go into the query string.
        apiHttp.putUrl("page", page);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://api.example/index.php/api/travel/note?", "0", this);
    }

    @Override
    public void onSuccess(Object resultData) {
        try {
            JSONArray data = new JSONObject(resultData.toString()).optJSONArray("data");
            // A missing data array counts as an empty page.
            int size = data == null ? 0 : data.length();
            // An empty first page shows the empty view instead; this toast only appears after
            // running past the last page.
            if (size == 0 && page > 1) {
                MyToast.show(context, getString(R.string.no_more_data));
            }
            for (int i = 0; i < size; i++) {
                JSONObject o = data.optJSONObject(i);
                JSONObject user = o.optJSONObject("user");
                String created_at = o.optString("created_at");
                // 列表显示时去掉秒（截掉后三位），不足三位的补空格
                String time = created_at.length() >= 3 ? created_at : created_at + "   ";
                mData.add(new TravelImageBean(o.optInt("id"), o.optString("title"), o.optString("img"), time,
                        o.optInt("user_id"),
                        user == null ? "" : user.optString("nick_name"),
                        user == null ? "" : user.optString("img"),
                        created_at, "2"));
            }
        } catch (JSONException e) {
            // Rows parsed before the failure stay in the list, and the UI is still refreshed
            // below.
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        nothing.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
        showCView();
        // Both completions are called because this one callback serves refresh and load-more
        // alike.
        mListView.refreshComplete();
        mListView.loadMoreComplete();
    }

    @Override
    public void onError(String errors) {
        Debug.e("-----note list onError----->" + errors);
        showCView();
        mListView.refreshComplete();
        mListView.loadMoreComplete();
        // When rows are already shown, a failed request leaves them in place and shows no message.
        if (mData.isEmpty()) {
            nothing.setText(R.string.net_error);
            nothing.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Clearing before the request leaves the list empty while it loads.
        mData.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }

    @Override
    public void onLoadMore() {
        page++;
        requestData();
    }

    /**
     * 列表带刷新头，位置减一
     */
    @Override
    public void onItemClickListener(int position) {
        if (position < 1 || position > mData.size()) {
            return;
        }
        // Position 1 is the first note, at mData index 0; position 0 and anything past the list
        // are ignored by the check above.
        TravelImageBean bean = mData.get(position - 1);
        Intent intent = new Intent();
        intent.putExtra("id", bean.getId() + "");
        intent.putExtra("title", bean.getTitle());
        startAct(intent, TravelImageDetailAct.class);
    }

    /**
     * 写游记：先填标题，再到编辑页加文字和图片
     */
    @Override
    public void onRightClick() {
        super.onRightClick();
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(true);
        input.setHint(R.string.insc_note_title_hint);
        new AlertDialog.Builder(context)
                .setTitle(R.string.travel_image_write_notes)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.dlg_ok, (dialog, which) -> {
                    // AlertDialog buttons dismiss the dialog even when the title is empty, so the
                    // user must open it again.
                    String title = input.getText().toString().trim();
                    if (TextUtils.isEmpty(title)) {
                        MyToast.show(context, getString(R.string.insc_note_title_empty));
                        return;
                    }
                    Intent intent = new Intent();
                    // The editor gets only the title and cateId "yj"; path, content, tag and type
                    // start as empty strings.
                    intent.putExtra("cateId", "yj");
                    intent.putExtra("title", title);
                    intent.putExtra("path", "");
                    intent.putExtra("content", "");
                    intent.putExtra("tag", "");
                    intent.putExtra("type", "");
                    startAct(intent, Act_EncounterEditNext.class);
                })
                .show();
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {

    }
}
