/*
 * Immutable row of the master list: the user id, avatar, nick name and two counters, all fixed by
 * the constructor.
 */
package com.melmenia.xmly.bean;

/**
 * 达人列表的一行 (find/staff-pick)
 */
public class MasterBean {
    // The master's user id.
    private int id;
    private String header;
    private String nick;
    // travel_circle_num and travel_circle_like_num.
    private String commentNum;
    private String dianZanNum;

    /**
     * The two counts are strings, comment count first and like count second, and both are returned
     * without parsing.
     */
    public MasterBean(int id, String header, String nick, String commentNum, String dianZanNum) {
        this.id = id;
        this.header = header;
        this.nick = nick;
        this.commentNum = commentNum;
        this.dianZanNum = dianZanNum;
    }

    public int getId() {
        return id;
    }

    public String getHeader() {
        return header;
    }

    public String getNick() {
        return nick;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public String getDianZanNum() {
        return dianZanNum;
    }
}
