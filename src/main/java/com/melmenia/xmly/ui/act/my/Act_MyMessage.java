/*
 * Tabbed screen listing comments others left on the user's content, with one page per content kind
 * plus a system-message page.
 */
package com.melmenia.xmly.ui.act.my;

import com.melmenia.xmly.R;
import com.melmenia.xmly.common.BaseTabAct;
import com.melmenia.xmly.ui.act.my.fgt_message.Message_Activity;
import com.melmenia.xmly.ui.act.my.fgt_message.Message_Encounter;
import com.melmenia.xmly.ui.act.my.fgt_message.Message_Journey;
import com.melmenia.xmly.ui.act.my.fgt_message.Message_System;
import com.melmenia.xmly.ui.act.my.fgt_message.Message_Topic;
import com.melmenia.xmly.ui.act.my.fgt_message.Message_Travels;

/**
 * 我的消息：别人对我发布内容的评论，按游记、旅行圈、邂逅、活动、话题分页，及系统消息
 */
public class Act_MyMessage extends BaseTabAct {

    @Override
    public int titleId() {
        return R.string.mine_message;
    }

    @Override
    public void addPages() {
        // Page order follows type numbers 1 to 5, as used by Act_CommentDetail's endpoint arrays,
        // with the system page last. Each page is given two title strings.
        addPage(new Message_Travels(), "游记", "Travels");
        addPage(new Message_Journey(), "旅行圈", "Journey");
        addPage(new Message_Encounter(), "邂逅", "Encounter");
        addPage(new Message_Activity(), "活动", "Activity");
        addPage(new Message_Topic(), "话题", "Topic");
        addPage(new Message_System(), "系统", "System");
    }
}
