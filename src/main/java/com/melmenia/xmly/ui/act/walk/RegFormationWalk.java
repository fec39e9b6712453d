/*
 * Collects one or more registrants' name, phone and ID card for the product whose id, title,
 * price, dates and head-count limit arrive as launch extras, then hands the list on to
 * WalkConfirmOrder. Each registrant is a RegistrationBean in datas paired with an inflated row in
 * layout at the same index. The row's delete button carries that index as its tag, and the row's
 * text watchers read the tag to find which bean to update. Adding, deleting and renumbering must
 * keep datas, the layout children and the tags aligned.
 */
package com.melmenia.xmly.ui.act.walk;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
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
import com.melmenia.xmly.dialog.DisclaimerDailog;

import java.util.ArrayList;

/**
 * 报名信息
 */
public class RegFormationWalk extends BaseAct {
    /**
     * One bean per form row, in the same order as the children of layout; index i here is the row
     * whose delete tag is i.
     */
    private ArrayList<RegistrationBean> datas = new ArrayList<>();

    private LinearLayout layout;
    private ScrollView scrollView;
    private CheckBox cb;
    /**
     * Used only to defer the scroll to the bottom after a row is appended.
     */
    private Handler mHandler = new Handler();
    /**
     * count is the head-count limit checked in onRightClick; it defaults to 0 when the extra is
     * missing.
     */
    private int id, count; //产品id ，报名人数限制
    private String title, price, start, end; //产品名称 ，价格

    @Override
    public int initLayoutId() {
        return R.layout.act_reg_walk;
    }

    @Override
    public void initView() {
        setBackRightTitle(R.string.registrationinformation_title, R.drawable.icon_registration_add);
        getViewAndClick(R.id.reg_enter);
        getViewAndClick(R.id.reg_agree);
        scrollView = getView(R.id.scrollView);
        cb = getView(R.id.reg_cb);
        layout = getView(R.id.reg_layout);

        // All of these extras are forwarded unchanged to the confirm screen, except count, which
        // stays here.
        id = getIntent().getIntExtra("id", -1);
        title = getIntent().getStringExtra("title");
        price = getIntent().getStringExtra("price");
        start = getIntent().getStringExtra("start");
        end = getIntent().getStringExtra("end");
        count = getIntent().getIntExtra("count", 0);
    }

    @Override
    public void initData() {
        // The form always opens with one empty registrant row.
        RegistrationBean bean = new RegistrationBean();
        datas.add(bean);
        addView(datas.size() - 1);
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
            case R.id.reg_agree://免责协议
                // Shows the disclaimer dialog with a fixed escaped text; viewing it does not tick
                // the agreement checkbox, which the user must check separately.
                new DisclaimerDailog(context,
                        "\u4e0b\u5217\u60c5\u51b5\u65f6\u672c\u516c\u53f8\u65e0\u9700\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\uff1a\n\u3000\u30001\u3001\u7531\u4e8e\u60a8\u5c06\u8d26\u6237\u5bc6\u7801\u544a\u77e5\u4ed6\u4eba\u6216\u672a\u4fdd\u7ba1\u597d\u81ea\u5df1\u7684\u5bc6\u7801\u6216\u4e0e\u4ed6\u4eba\u5171\u4eab\u8d26\u6237\u6216\u4efb\u4f55\u5176\u4ed6\u975e\u672c\u516c\u53f8\u7684\u8fc7\u9519\uff0c\u5bfc\u81f4\u60a8\u7684\u4e2a\u4eba\u8d44\u6599\u6cc4\u9732\u3002\n\u3000\u30002\u3001\u4efb\u4f55\u7531\u4e8e\u9ed1\u5ba2\u653b\u51fb\u3001\u8ba1\u7b97\u673a\u75c5\u6bd2\u4fb5\u5165\u6216\u53d1\u4f5c\u3001\u7535\u4fe1\u90e8\u95e8\u6280\u672f\u8c03\u6574\u5bfc\u81f4\u4e4b\u5f71\u54cd\u3001\u56e0\u653f\u5e9c\u7ba1\u5236\u800c\u9020\u6210\u7684\u6682\u65f6\u6027\u5173\u95ed\u3001\u7531\u4e8e\u7b2c\u4e09\u65b9\u539f\u56e0(\u5305\u62ec\u4e0d\u53ef\u6297\u529b\uff0c\u4f8b\u5982\u56fd\u9645\u51fa\u53e3\u7684\u4e3b\u5e72\u7ebf\u8def\u53ca\u56fd\u9645\u51fa\u53e3\u7535\u4fe1\u63d0\u4f9b\u5546\u4e00\u65b9\u51fa\u73b0\u6545\u969c\u3001\u706b\u707e\u3001\u6c34\u707e\u3001\u96f7\u51fb\u3001\u5730\u9707\u3001\u6d2a\u6c34\u3001\u53f0\u98ce\u3001\u9f99\u5377\u98ce\u3001\u706b\u5c71\u7206\u53d1\u3001\u761f\u75ab\u548c\u4f20\u67d3\u75c5\u6d41\u884c\u3001\u7f62\u5de5\u3001\u6218\u4e89\u6216\u66b4\u529b\u884c\u4e3a\u6216\u7c7b\u4f3c\u4e8b\u4ef6\u7b49)\u53ca\u5176\u4ed6\u975e\u56e0\u672c\u516c\u53f8\u8fc7\u9519\u800c\u9020\u6210\u7684\u8ba4\u8bc1\u4fe1\u606f\u6cc4\u9732\u3001\u4e22\u5931\u3001\u88ab\u76d7\u7528\u6216\u88ab\u7be1\u6539\u7b49\u3002\n\u3000\u30003\u3001\u7531\u4e8e\u4e0e\u672c\u516c\u53f8\u94fe\u63a5\u7684\u5176\u5b83\u7f51\u7ad9\u6240\u9020\u6210\u7684\u94f6\u884c\u8d26\u6237\u4fe1\u606f\u6cc4\u9732\u53ca\u7531\u6b64\u800c\u5bfc\u81f4\u7684\u4efb\u4f55\u6cd5\u5f8b\u4e89\u8bae\u548c\u540e\u679c\u3002\n\u3000\u30004\u3001\u4efb\u4f55\u7528\u6237\uff08\u5305\u62ec\u672a\u6210\u5e74\u4eba\u7528\u6237\uff09\u5411\u672c\u516c\u53f8\u63d0\u4f9b\u9519\u8bef\u3001\u4e0d\u5b8c\u6574\u3001\u4e0d\u5b9e\u4fe1\u606f\u7b49\u9020\u6210\u4e0d\u80fd\u901a\u8fc7\u8ba4\u8bc1\u6216\u906d\u53d7\u4efb\u4f55\u5176\u4ed6\u635f\u5931\uff0c\u6982\u4e0e\u672c\u516c\u53f8\u65e0\u5173\u3002\n")
                        .show();
                break;
            case R.id.reg_enter://确认报名
                // Submission checks run in order: agreement checkbox, non-empty list, then each
                // registrant's fields. The first failure shows a toast and stops, so at most one
                // message appears per tap.
                if (!cb.isChecked()) {
                    MyToast.show(context, "您尚未同意免责协议!");
                    return;
                }
                if (datas.size() == 0) {
                    MyToast.show(context, getString(R.string.not_message));
                    return;
                }
                // Registrants are checked in list order and reported 1-based. For each registrant,
                // name, phone and ID card are checked in turn, and the emptiness checks run before
                // the format checks.
                for (int i = 0; i < datas.size(); i++) {
                    if (TextUtils.isEmpty(datas.get(i).getName())) {//验证姓名
                        MyToast.show(context, "您的报名人" + (i + 1) + ",尚未填写-姓名信息");
                        return;
                    } else if (TextUtils.isEmpty(datas.get(i).getPhone())) {//验证手机号
                        MyToast.show(context, "您的报名人" + (i + 1) + ",尚未填写-手机号信息");
                        return;
                    } else if (!MyUtil.isMobile(datas.get(i).getPhone())) {
                        MyToast.show(context, "您的报名人" + (i + 1) + ",手机号输入有误");
                        return;
                    } else if (TextUtils.isEmpty(datas.get(i).getIdcard())) {//验证身份证
                        MyToast.show(context, "您的报名人" + (i + 1) + ",尚未填写-身份证信息");
                        return;
                    } else if (!MyUtil.isIdentity(datas.get(i).getIdcard())) {
                        MyToast.show(context, "您的报名人" + (i + 1) + ",身份证输入有误");
                        return;
                    }
                }
                Intent intent = new Intent();
                // The whole bean list is sent as a parcelable array list, so the confirm screen
                // rebuilds its own copies instead of sharing these objects.
                intent.putParcelableArrayListExtra("data", datas);
                intent.putExtra("id", id);
                intent.putExtra("title", title);
                intent.putExtra("start", start);
                intent.putExtra("end", end);
                intent.putExtra("price", price);
                startAct(intent, WalkConfirmOrder.class);
                break;
            case R.id.reg_delete://移除item
                // Disabling the button for 1000 ms keeps a quick second tap from removing a second
                // row before the tags are renumbered.
                v.setEnabled(false);
                v.postDelayed(()->v.setEnabled(true), 1000);
                // tag is a primitive int, so datas.remove(tag) below removes by index rather than
                // by object equality.
                int tag = (int) v.getTag();

                // The view and the bean are removed at the same index so the two lists stay
                // aligned.
                layout.removeViewAt(tag);
                datas.remove(tag);
                //移除item 后重新编号
                if (tag != layout.getChildCount()) {
                    // Every row at or after the removed position is renumbered to i+1, and its
                    // delete tag is reset to i, so the watchers write to the bean that now sits at
                    // that index. For example, with rows 0, 1 and 2, deleting row 1 leaves two
                    // children; the old row 2 becomes i=1, showing "2" with tag 1. Deleting the
                    // last row makes tag equal to the child count and skips the loop.
                    for (int i = 0; i < layout.getChildCount(); i++) {
                        if (i > tag || i == tag) {
                            // These casts and child indices assume the item_reg_walk structure:
                            // row LinearLayout, then a RelativeLayout holding an inner
                            // LinearLayout (number TextView at index 1) and the delete TextView at
                            // index 1. Any change to that layout must be mirrored here.
                            LinearLayout childAt = (LinearLayout) layout.getChildAt(i);
                            RelativeLayout reg_background_layout = (RelativeLayout) childAt.getChildAt(0);
                            LinearLayout reg_layout_item = (LinearLayout) reg_background_layout.getChildAt(0);
                            TextView tv = (TextView) reg_layout_item.getChildAt(1);
                            tv.setText("" + (i + 1));

                            TextView tv_delete = (TextView) reg_background_layout.getChildAt(1);
                            tv_delete.setTag(i);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // The limit is an equality check against count. For example, with count 3 and three rows
        // the toast appears, and no row is added.
        if (datas.size() == count) {
            MyToast.show(context, "人数已达上限");
        } else {
            RegistrationBean bean = new RegistrationBean();
            bean.setNum("" + (datas.size() - 1));
            datas.add(bean);
            addView(datas.size() - 1);
            // Posting the scroll lets it run after the new row has been laid out, so the scroll
            // reaches the real bottom.
            mHandler.post(() -> {
                scrollView.fullScroll(View.FOCUS_DOWN);
            });
        }
    }

    /**
     * Inflates one registrant row, numbers it position+1, tags its delete button with position,
     * and appends it to layout. The caller must already have added the matching bean at datas
     * index position.
     */
    public void addView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_reg_walk, null);
        TextView tv_num = getView(view, R.id.reg_num);//编号
        TextView tv_delete = getView(view, R.id.reg_delete);//删除
        tv_delete.setOnClickListener(this);//添加点击事件

        tv_num.setText(String.valueOf(position + 1));
        tv_delete.setTag(position);
        EditText name = getView(view, R.id.item_feName);//姓名
        EditText phone = getView(view, R.id.item_fePhone);//手机号
        EditText idcard = getView(view, R.id.item_feIDCard);//身份证
        // The root view's tag is set here, but the renumbering in onViewClick updates only the
        // delete button's tag.
        view.setTag(position);

        name.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Debug.e("------------------>" + tv_delete.getTag());
                // The bean index is read from tv_delete's tag on every edit rather than captured
                // once, so the row keeps writing to the right bean after earlier rows are deleted
                // and this row is renumbered.
                datas.get((int) tv_delete.getTag()).setName(name.getText().toString());
            }
        });
        phone.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                datas.get((int) tv_delete.getTag()).setPhone(phone.getText().toString());
            }
        });
        idcard.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                datas.get((int) tv_delete.getTag()).setIdcard(idcard.getText().toString());
            }
        });
        layout.addView(view);
    }


}
