/*
 * Text editor for one block of a post's body. initData loads the old text and the block id from
 * the intent. The right-hand "done" button returns the trimmed text with that id, and an empty
 * text is refused.
 */
package com.melmenia.xmly.ui.act.find;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melmenia.aextreme.afinal.utils.MyToast;
import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseAct;

/**
 * 编辑正文里的一段文字。
 * 传入 word（原文字，新加时为 ""）、id（正文块 id）；点“完成”带回 resultCode 1、word、id
 */
public class Act_EditWord extends BaseAct {

    private EditText et_word;
    /**
     * Block id, -1 when the extra is missing, echoed back unchanged.
     */
    private int id;

    @Override
    public int initLayoutId() {
        return R.layout.act_edit_word;
    }

    @Override
    public void initView() {
        setRightTitle(R.string.edit_word_title, R.string.edit_done);
        et_word = (EditText) getView(R.id.edit_word_content);
    }

    @Override
    public void initData() {
        id = getIntent().getIntExtra("id", -1);
        String word = getIntent().getStringExtra("word");
        // Null or empty text leaves the field blank for a new block.
        if (!TextUtils.isEmpty(word)) {
            et_word.setText(word);
            // Places the cursor after the existing text.
            et_word.setSelection(word.length());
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

    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        String word = et_word.getText().toString().trim();
        // Blank or whitespace-only text is refused and the screen stays open, so this button never
        // returns an empty word.
        if (TextUtils.isEmpty(word)) {
            MyToast.show(context, getString(R.string.input_content));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("word", word);
        intent.putExtra("id", id);
        // The result code is taken from Act_EncounterEditNext.code, so both screens use the same
        // constant.
        setResult(Act_EncounterEditNext.code, intent);
        finish();
    }
}
