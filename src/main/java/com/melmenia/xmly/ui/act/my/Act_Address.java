/*
 * Manages the user's delivery addresses through a list backed by datas and an inline form for
 * adding or editing. Each change (save, set default, delete) is a POST whose success calls
 * requestData. requestData reloads the whole list from the server and redraws it through updateUI,
 * so datas mirrors the last fetched list. Add and edit share one form, which tracks the address it
 * holds in editId. The adapter and DeleteDialog call back into the listener methods here.
 */
package com.melmenia.xmly.ui.act.my;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.utils.MyUtil;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.AddressAdapter;
import com.melmenia.xmly.bean.AddressBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.dialog.DeleteDialog;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址: list, add, edit, delete and set the default address. Started with extra address "1"
 * (LocalTypeDetailOrderAct, req 100) it is also a picker: tapping a row returns resultCode 2 with
 * pos, the row's index in the user/delivery list.
 */
public class Act_Address extends BaseAct implements AddressAdapter.OnClickLintener,
        AddressAdapter.OnClickDelLintener, AddressAdapter.OnClickEdLintener, DeleteDialog.OnConfirmListener {
    private ListView listView;
    private TextView textView, formTitle;
    private LinearLayout form;
    private EditText name, phone, address;
    private AddressAdapter adapter;
    /**
     * Replaced as a whole on each load; positions from the adapter index into this list.
     */
    private List<AddressBean.DataBean> datas = new ArrayList<>();
    /**
     * True when the screen is started with extra address "1"; a row tap then returns a choice
     * instead of opening the editor.
     */
    private boolean isPick;
    /**
     * The address being edited in the form, 0 when the form adds a new one.
     */
    private int editId = 0;

    @Override
    public int initLayoutId() {
        return R.layout.act_address;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.my_stAdd);
        listView = getView(R.id.address_list);
        textView = getView(R.id.nothing_data);
        form = getView(R.id.address_form);
        formTitle = getView(R.id.address_form_title);
        name = getView(R.id.address_name);
        phone = getView(R.id.address_phone);
        address = getView(R.id.address_detail);
        getViewAndClick(R.id.address_add);
        getViewAndClick(R.id.address_save);
        getViewAndClick(R.id.address_cancel);
    }

    @Override
    public void initData() {
        isPick = "1".equals(getIntent().getStringExtra("address"));
        adapter = new AddressAdapter(context, datas, this, this);
        adapter.setEdLintener(this);
        listView.setAdapter(adapter);
        showLoading();
        requestData();
    }

    /**
     * 地址列表
     */
    @Override
    public void requestData() {
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.getToString("http://travel.example/index.php/api/user/delivery?token="
                + ACache.get(context).getAsString("token"), "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                showCView();
                // Gson maps the whole reply onto AddressBean; a null data list leaves the list
                // empty.
                AddressBean bean = new Gson().fromJson(String.valueOf(resultData), AddressBean.class);
                datas.clear();
                if (bean.getData() != null) {
                    datas.addAll(bean.getData());
                }
                updateUI();
            }

            @Override
            public void onError(String errors) {
                Debug.e("-----地址列表失败-----" + errors);
                showCView();
                // A failed load shows the empty view rather than outdated rows.
                datas.clear();
                updateUI();
            }
        });
    }

    @Override
    public void updateUI() {
        adapter.notifyDataSetChanged();
        textView.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.address_add:
                // -1 tells showForm to open blank for a new address.
                showForm(-1);
                break;
            case R.id.address_cancel:
                form.setVisibility(View.GONE);
                break;
            case R.id.address_save:
                save();
                break;
        }
    }

    /**
     * Opens the form, empty for a new address or filled with the row at position.
     */
    private void showForm(int position) {
        // Any negative position means add, and editId 0 then makes save use the create endpoint.
        if (position < 0) {
            editId = 0;
            formTitle.setText(R.string.address_add);
            name.setText("");
            phone.setText("");
            address.setText("");
        } else {
            AddressBean.DataBean bean = datas.get(position);
            // The row's server id, which makes save call the update endpoint.
            editId = bean.getId();
            formTitle.setText(R.string.address_edit);
            name.setText(bean.getName());
            phone.setText(bean.getPhone());
            address.setText(bean.getAddress());
        }
        form.setVisibility(View.VISIBLE);
    }

    /**
     * 新增或修改地址
     */
    private void save() {
        String n = name.getText().toString().trim();
        String p = phone.getText().toString().trim();
        String a = address.getText().toString().trim();
        // The checks run in this order: name, phone, address. The first failure shows its toast
        // and nothing is sent.
        if (TextUtils.isEmpty(n)) {
            MyToast.show(context, getString(R.string.enter_consignee));
            return;
        }
        if (!MyUtil.isMobile(p)) {
            MyToast.show(context, getString(R.string.enter_correct_phone));
            return;
        }
        if (TextUtils.isEmpty(a)) {
            MyToast.show(context, getString(R.string.enter_address));
            return;
        }
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.put("name", n);
        apiHttp.put("phone", p);
        apiHttp.put("address", a);
        String url = "http://travel.example/index.php/api/user/delivery";
        // A non-zero editId switches to the update endpoint and adds the id; otherwise a new
        // address is created.
        if (editId != 0) {
            apiHttp.put("id", editId + "");
            url = "http://travel.example/index.php/api/user/delivery-update";
        }
        apiHttp.postToString(url, "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                MyToast.show(context, getString(R.string.toa1));
                // The form closes only on success, so the typed values stay for a retry after an
                // error.
                form.setVisibility(View.GONE);
                requestData();
            }

            @Override
            public void onError(String errors) {
                Debug.e("-----保存地址失败-----" + errors);
                // The server's message is shown first; if it is empty, the generic failure text is
                // used.
                MyToast.show(context, TextUtils.isEmpty(errors) ? getString(R.string.operation_failure) : errors);
            }
        });
    }

    /**
     * 设为默认地址
     */
    @Override
    public void OnClickLintener(int position, int address_id) {
        // The row is already the default, so nothing is sent.
        if (datas.get(position).getIs_default() == 1) {
            return;
        }
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.put("id", address_id + "");
        apiHttp.postToString("http://travel.example/index.php/api/user/delivery-default", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                // Reloading shows the default flags as the server now has them.
                requestData();
            }

            @Override
            public void onError(String errors) {
                Debug.e("-----默认地址失败-----" + errors);
                MyToast.show(context, getString(R.string.operation_failure));
            }
        });
    }

    /**
     * A row: picked in pick mode, otherwise opened for editing.
     */
    @Override
    public void OnItemLintener(int position) {
        if (isPick) {
            Intent intent = new Intent();
            // pos is sent as a string and holds the row's index in the last loaded list, not an
            // address id.
            intent.putExtra("pos", position + "");
            // Result code 2 is used here rather than RESULT_OK.
            setResult(2, intent);
            finish();
        } else {
            showForm(position);
        }
    }

    @Override
    public void onClickEdlintener(int position) {
        showForm(position);
    }

    @Override
    public void OnClickDelLintener(int position, int address_id) {
        // The row position travels through the dialog and comes back as pos in onConfirmListener.
        DeleteDialog dialog = new DeleteDialog(context, getString(R.string.dele), position);
        dialog.show();
        dialog.setListener(this);
    }

    /**
     * 删除地址 (flag 0 = confirmed)
     */
    @Override
    public void onConfirmListener(int flag, int pos) {
        // The bounds check covers the list being reloaded while the dialog was open; any flag
        // other than 0 is ignored.
        if (flag != 0 || pos < 0 || pos >= datas.size()) {
            return;
        }
        ApiHttp apiHttp = new ApiHttp(context);
        // The id is read from datas when the user confirms, not taken from the address_id passed
        // in when the dialog opened.
        apiHttp.put("id", datas.get(pos).getId() + "");
        apiHttp.postToString("http://travel.example/index.php/api/user/delivery-delete", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                MyToast.show(context, getString(R.string.successfullydeleted));
                requestData();
            }

            @Override
            public void onError(String errors) {
                Debug.e("-----删除地址失败-----" + errors);
                MyToast.show(context, getString(R.string.operation_failure));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back closes the form first
        if (keyCode == KeyEvent.KEYCODE_BACK && form.getVisibility() == View.VISIBLE) {
            form.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
