/*
 * Translates typed text into a chosen target language. initData shows the default English target.
 * Tapping the chooser opens Act_LanguageChoice for a result, whose extras set targ, the language
 * label and a flag index into flags. Tapping translate posts the text with automatic source
 * detection and targ, then shows the returned dst text in result.
 */
package com.melmenia.xmly.ui.act.my;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.aextreme.afinal.utils.Debug;
import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 翻译：输入文字，译成所选国家的语言（在 Act_LanguageChoice 里选）
 */
public class Act_Translate extends BaseAct {
    // 与 Act_LanguageChoice 的行顺序一致，返回的 img 是行号
    private final int[] flags = {R.drawable.icon_australia, R.drawable.icon_britain, R.drawable.icon_canada, R.drawable.icon_china, R.drawable.icon_france, R.drawable.icon_germany, R.drawable.icon_hongkong, R.drawable.icon_italy, R.drawable.icon_japan, R.drawable.icon_korea, R.drawable.icon_macao, R.drawable.icon_malaysia, R.drawable.icon_singapore, R.drawable.icon_spain, R.drawable.icon_taiwan, R.drawable.icon_thailand, R.drawable.icon_usa};
    private ImageView flag;
    private TextView language, result;
    private EditText input;
    // 目标语言，默认英语
    private String targ = "en";

    @Override
    public int initLayoutId() {
        return R.layout.act_translate;
    }

    @Override
    public void initView() {
        setBackTitle(R.string.translate_go);
        flag = getView(R.id.translate_flag);
        language = getView(R.id.translate_language);
        input = getView(R.id.translate_input);
        result = getView(R.id.translate_result);
        setOnClickListener(R.id.translate_choice);
        setOnClickListener(R.id.translate_go);
    }

    @Override
    public void initData() {
        // Matches the default targ "en" set at the field, so the screen and the request agree
        // before any choice is made.
        flag.setImageResource(R.drawable.icon_britain);
        language.setText("英国(britain)");
    }

    @Override
    public void requestData() {
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            MyToast.show(context, getString(R.string.input_content));
            return;
        }
        // The loading view is hidden again via showCView in both callbacks.
        showLoading();
        ApiHttp apiHttp = new ApiHttp(context);
        apiHttp.put("q", text);
        // "auto" leaves detecting the source language to the service.
        apiHttp.put("from", "auto");
        apiHttp.put("to", targ);
        apiHttp.put("token", ACache.get(context).getAsString("post_token"));
        apiHttp.postToString("http://api.example/index.php/api/tool/translate", "0", new ApiCallback() {
            @Override
            public void onSuccess(Object resultData) {
                showCView();
                try {
                    JSONObject data = new JSONObject(String.valueOf(resultData)).getJSONObject("data");
                    // optString gives an empty string when dst is missing, which blanks the
                    // result; a JSON error leaves the previous text in place.
                    result.setText(data.optString("dst"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errors) {
                Debug.e("------翻译-----" + errors);
                showCView();
                MyToast.show(context, getString(R.string.service_net_exc));
            }
        });
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.translate_choice://选择语言
                startActivityForResult(Act_LanguageChoice.class, 100);
                break;
            case R.id.translate_go://翻译
                requestData();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 100 with result code 5 and non-null data; closing the chooser
        // any other way leaves the current language.
        if (requestCode == 100 && resultCode == 5 && data != null) {
            targ = data.getStringExtra("targ_translate");
            language.setText(data.getStringExtra("lan") + "(" + data.getStringExtra("language") + ")");
            try {
                // img arrives as a row-number string. A non-numeric or out-of-range value keeps
                // the previous flag, while targ and the label still change.
                int pos = Integer.parseInt(data.getStringExtra("img"));
                if (pos >= 0 && pos < flags.length) {
                    flag.setImageResource(flags[pos]);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The old translation is cleared because it was for the previous language.
            result.setText("");
        }
    }
}
