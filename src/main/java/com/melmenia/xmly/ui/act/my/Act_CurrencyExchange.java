/*
 * Converts an amount between two of seventeen currencies. Three parallel arrays hold display
 * names, flag drawables and currency codes, and from and to are indices into them. Tapping either
 * side shows the list and records which side is being chosen; picking a row stores its position on
 * that side and redraws both labels. Tapping go fetches the rate for the two codes and multiplies
 * the typed amount by it.
 */
package com.melmenia.xmly.ui.act.my;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.adapter.CurrencyChoiceAdapter;
import com.melmenia.xmly.bean.CurrencyChoiceBean;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汇率换算：选两种货币，按服务器给的汇率换算金额
 */
public class Act_CurrencyExchange extends BaseAct implements AdapterView.OnItemClickListener {
    /**
     * Built in initData in array order, so a list position is also an index into name, icon and
     * code.
     */
    private List<CurrencyChoiceBean> datas = new ArrayList<>();
    String name[] = {"澳大利亚元", "英镑", "加拿大元", "人民币", "欧元(法国)", "欧元(德国)", "港币", "欧元(意大利)", "日元", "韩元", "澳门元", "林吉特", "新加坡元", "欧元(西班牙)", "新台币", "泰铢", "美元"};
    int icon[] = {R.drawable.icon_australia, R.drawable.icon_britain, R.drawable.icon_canada, R.drawable.icon_china, R.drawable.icon_france, R.drawable.icon_germany, R.drawable.icon_hongkong, R.drawable.icon_italy, R.drawable.icon_japan, R.drawable.icon_korea, R.drawable.icon_macao, R.drawable.icon_malaysia, R.drawable.icon_singapore, R.drawable.icon_spain, R.drawable.icon_taiwan, R.drawable.icon_thailand, R.drawable.icon_usa};
    /**
     * Four entries share EUR, so France, Germany, Italy and Spain all fetch the same rate.
     */
    String code[] = {"AUD", "GBP", "CAD", "CNY", "EUR", "EUR", "HKD", "EUR", "JPY", "KRW", "MOP", "MYR", "SGD", "EUR", "TWD", "THB", "USD"};
    private ListView listView;
    private ImageView fromFlag, toFlag;
    private TextView fromName, toName, result;
    private EditText amount;
    // 默认人民币换美元
    private int from = 3, to = 16;
    // 0 正在选源货币 1 正在选目标货币
    private int choosing;

    @Override
    public int initLayoutId() {
        return R.layout.act_currency_exchange;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.currency_title);
        fromFlag = getView(R.id.currency_from_flag);
        fromName = getView(R.id.currency_from_name);
        toFlag = getView(R.id.currency_to_flag);
        toName = getView(R.id.currency_to_name);
        amount = getView(R.id.currency_amount);
        result = getView(R.id.currency_result);
        listView = getView(R.id.currency_list);
        setOnClickListener(R.id.currency_from);
        setOnClickListener(R.id.currency_to);
        setOnClickListener(R.id.currency_go);
    }

    @Override
    public void initData() {
        for (int i = 0; i < name.length; i++) {
            datas.add(new CurrencyChoiceBean(icon[i], name[i], code[i]));
        }
        listView.setAdapter(new CurrencyChoiceAdapter(this, datas));
        listView.setOnItemClickListener(this);
        // Shows the default pair, CNY to USD, before any selection.
        updateUI();
    }

    @Override
    public void requestData() {
        // Final so the callback can reuse the exact text the user entered when it formats the
        // result.
        final String money = amount.getText().toString().trim();
        if (TextUtils.isEmpty(money)) {
            MyToast.show(context, getString(R.string.currency_enter_amount));
            return;
        }
        ApiHttp apiHttp = new ApiHttp(context);
        // Only the two codes and the token go in the URL of this GET; the amount itself is not
        // sent, since only the rate is fetched.
        apiHttp.putUrl("from", code[from]);
        apiHttp.putUrl("to", code[to]);
        apiHttp.putUrl("token", ACache.get(context).getAsString("token"));
        apiHttp.getToString("http://api.example/index.php/api/tool/exchange-rate?", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                try {
                    JSONObject data = new JSONObject(String.valueOf(resultData)).getJSONObject("data");
                    // BigDecimal keeps the decimal strings exact. A blank or non-numeric rate or
                    // amount throws NumberFormatException and is reported like a network error.
                    BigDecimal rate = new BigDecimal(data.optString("rate"));
                    // Rounded half-up to two places: 100 CNY at rate 0.1437 gives 14.37, and
                    // 12.345 would become 12.35.
                    BigDecimal value = new BigDecimal(money).multiply(rate).setScale(2, RoundingMode.HALF_UP);
                    result.setText(money + " " + code[from] + " = " + value.toPlainString() + " " + code[to]);
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    MyToast.show(context, getString(R.string.service_net_exc));
                }
            }

            @Override
            public void onError(String errors) {
                Debug.e("------汇率-----" + errors);
                MyToast.show(context, getString(R.string.service_net_exc));
            }
        });
    }

    @Override
    public void updateUI() {
        fromFlag.setImageResource(icon[from]);
        fromName.setText(name[from] + " " + code[from]);
        toFlag.setImageResource(icon[to]);
        toName.setText(name[to] + " " + code[to]);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.currency_from:
                choosing = 0;
                listView.setVisibility(View.VISIBLE);
                break;
            case R.id.currency_to:
                choosing = 1;
                listView.setVisibility(View.VISIBLE);
                break;
            case R.id.currency_go:
                requestData();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // choosing still holds the side set by the last from/to tap, so the row goes to that side;
        // the same currency may be picked for both sides.
        if (choosing == 0) {
            from = position;
        } else {
            to = position;
        }
        listView.setVisibility(View.GONE);
        // The previous result is cleared because it belonged to the old pair.
        result.setText("");
        updateUI();
    }
}
