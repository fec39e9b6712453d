/*
 * Collects name, phone, ID card and remark for each registrant, with one inflated row per person,
 * and passes the list to Act_ConfirmRegistration. initData builds the starting rows from the num
 * extra. addView ties each row's text fields to the RegistrationBean at that row's index, the
 * header's right button adds rows, and each row's delete button removes one. datas and the
 * children of layout must stay in the same order, because a row finds its bean through the index
 * stored as its delete button's tag, and deleting a row renumbers those tags.
 */
package com.melmenia.xmly.ui.act.lin;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.aextreme.afinal.utils.MyUtil;
import com.melmenia.xmly.R;
import com.melmenia.xmly.bean.RegistrationBean;
import com.melmenia.xmly.common.BaseAct;

import java.util.ArrayList;

/**
 * 报名信息填写
 */
public class Act_RegFormation extends BaseAct {
    private LinearLayout layout;

    private int id;
    /**
     * copies is the row limit checked in onRightClick and must parse as an integer; the other
     * values pass through to the confirmation screen.
     */
    private String price, title, date, copies;
    private int num;
    /**
     * One bean per row, in the same order as the children of layout.
     */
    private ArrayList<RegistrationBean> datas = new ArrayList<>();
    /**
     * Stays -1 when the launcher supplies no date id.
     */
    private int dateId = -1;


    @Override
    public int initLayoutId() {
        return R.layout.act_regformation;
    }

    @Override
    public void initView() {

        setBackRightTitle(R.string.registrationinformation_title, R.drawable.icon_registration_add);
        layout = getView(R.id.reg_layout);
        getViewAndClick(R.id.reg_enter);
        myScrollView = getView(R.id.reg_scrollView);
    }

    @Override
    public void initData() {

        id = getIntent().getIntExtra("id", 0);
        dateId = getIntent().getIntExtra("dateId", -1);
        price = getIntent().getStringExtra("price");
        title = getIntent().getStringExtra("title");
        date = getIntent().getStringExtra("date");
        // num defaults to 1, so one empty row appears when the extra is absent; a num of 0 leaves
        // no rows, which the submit check reports.
        num = getIntent().getIntExtra("num", 1);
        copies = getIntent().getStringExtra("copies");
        for (int i = 0; i < num; i++) {
            RegistrationBean bean = new RegistrationBean();
            bean.setNum(i + "");
            datas.add(bean);
            addView(i);
        }
    }

    @Override
    public void requestData() {

    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.reg_enter:
                // Rows are checked in order, and within a row in this order: name present, phone
                // present, phone format, ID present, ID format. Checking stops at the first
                // problem, and the toast names the row counting from 1.
                if (datas.size() == 0) {
                    MyToast.show(context, getString(R.string.not_message));
                } else {
                    for (int i = 0; i < datas.size(); i++) {
                        if (TextUtils.isEmpty(datas.get(i).getName())) {
                            MyToast.show(context,
                                    "您的报名人" + (i + 1) + ",尚未填写-姓名信息");
                            return;
                        }
                        if (TextUtils.isEmpty(datas.get(i).getPhone())) {
                            MyToast.show(context,
                                    "您的报名人" + (i + 1) + ",尚未填写-手机号信息");
                            return;
                        }
                        if (!MyUtil.isMobile(datas.get(i).getPhone())) {
                            MyToast.show(context,
                                    "您的报名人" + (i + 1) + ",手机号输入有误");
                            return;
                        }
                        if (TextUtils.isEmpty(datas.get(i).getIdcard())) {
                            MyToast.show(context,
                                    "您的报名人" + (i + 1) + ",尚未填写-身份证信息");
                            return;
                        }
                        if (!MyUtil.isIdentity(datas.get(i).getIdcard())) {
                            MyToast.show(context,
                                    "您的报名人" + (i + 1) + ",身份证输入有误");
                            return;
                        }
                        // After this loop every bean has a non-empty remark, so the next screen
                        // always receives remark text.
                        if (TextUtils.isEmpty(datas.get(i).getRemark())) {
                            datas.get(i).setRemark("无");
                        }
                    }

                    Intent intent = new Intent(context, Act_ConfirmRegistration.class);
                    intent.putParcelableArrayListExtra("data", datas);
                    intent.putExtra("id", id);
                    intent.putExtra("dateId", dateId);
                    intent.putExtra("price", price);
                    intent.putExtra("title", title);
                    intent.putExtra("date", date);
                    startActivity(intent);
                }

                break;
            case R.id.reg_delete:
                // Ignores further taps on this button for one second.
                v.setEnabled(false);
                v.postDelayed(() -> v.setEnabled(true), 1000);
                // The tag is a primitive int, so datas.remove(tag) removes by index rather than by
                // object.
                int tag = (int) v.getTag();
                layout.removeViewAt(tag);
                datas.remove(tag);

                // After the removal, childCount equals the old last index, so equality means the
                // last row was deleted and nothing needs renumbering.
                if (tag != layout.getChildCount()) {
                    // renumber the rows after the removed one
                    for (int i = 0; i < layout.getChildCount(); i++) {
                        // Only rows at or after the removed index have shifted down. For example,
                        // with rows 0, 1 and 2 and row 1 deleted, the former row 2 now sits at
                        // index 1 and gets label 2 and tag 1, so its watchers write into datas[1],
                        // where its bean moved.
                        if (i > tag || i == tag) {
                            LinearLayout childAt = (LinearLayout) layout.getChildAt(i);
                            // These casts depend on the item layout's nesting: the header is the
                            // first child, the number TextView is the second child of the header's
                            // first child, and the delete TextView is the header's second child.
                            RelativeLayout rowHeader = (RelativeLayout) childAt.getChildAt(0);

                            LinearLayout numberLayout = (LinearLayout) rowHeader.getChildAt(0);
                            TextView tvNum = (TextView) numberLayout.getChildAt(1);
                            tvNum.setText(i + 1 + "");
                            TextView delete = (TextView) rowHeader.getChildAt(1);
                            delete.setTag(i);
                        }
                    }
                    Debug.e("--------tag-->" + tag);
                }

                break;
        }
    }


    private Handler mHandler = new Handler();
    private ScrollView myScrollView;

    /**
     * Inflates one row and binds it to datas at index i; the bean at i must already exist, because
     * any text change indexes into datas.
     */
    public void addView(int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_fegistrationinformation, null);
        TextView tvNum = getView(view, R.id.reg_num);
        TextView delete = getView(view, R.id.reg_delete);
        delete.setOnClickListener(this);
        tvNum.setText(String.valueOf(i + 1));
        delete.setTag(i);
        EditText name = getView(view, R.id.item_feName);
        EditText phone = getView(view, R.id.item_fePhone);

        EditText idcard = getView(view, R.id.item_feIDCard);
        EditText remark = getView(view, R.id.item_febeizhu);
        view.setTag(i);

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Debug.e("------------------>" + delete.getTag());
                // The index is read from the delete button's tag when the text changes, not
                // captured as i, so it stays correct after a deletion renumbers the tags.
                datas.get((int) delete.getTag()).setName(name.getText().toString());

            }
        });

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                datas.get((int) delete.getTag()).setPhone(phone.getText().toString());
            }
        });

        idcard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                datas.get((int) delete.getTag()).setIdcard(idcard.getText().toString());
            }
        });

        remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the remark stores 无 rather than an empty string.
                if (remark.getText().toString().equals("")) {
                    datas.get((int) delete.getTag()).setRemark("无");
                } else {
                    datas.get((int) delete.getTag()).setRemark(remark.getText().toString());
                }

            }
        });

        layout.addView(view);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();

        // copies must hold a decimal integer, since Integer.parseInt throws otherwise. Rows can be
        // added only while there are fewer than copies, and never beyond 4, because the bean is
        // added first and removed again if the list grows past 4. For example, copies 10 with 4
        // rows gives 5, so the bean is dropped and no_count is shown.
        if (Integer.parseInt(copies) <= datas.size()) {
            MyToast.show(context, getString(R.string.not_enough));
        } else {
            RegistrationBean bean = new RegistrationBean();
            bean.setNum(datas.size() - 1 + "");
            datas.add(bean);
            if (datas.size() > 4) {
                datas.remove(bean);
                MyToast.show(context, getString(R.string.no_count));
            } else {
                addView(datas.size() - 1);
                // Posted so the scroll runs after the new row has been added to the layout.
                mHandler.post(() -> myScrollView.fullScroll(ScrollView.FOCUS_DOWN));
            }
        }
    }
}
