package com.melmenia.xmly.bean;

/**
 * 旅行圈的一条 (find/travel-circle, user/article type=2); its images live in a parallel list
 */
public class TravelBean {
    private int id;
    private int user_id;
    // The author's avatar.
    private String header;
    // The author's nick name, not a post title.
    private String title;
    private String time;
    private String content;
    // Comment count.
    private String comment;
    // Like count (getDianzan) and like state (isDianZan): the names differ by one letter's case.
    private String dianzan;
    private boolean dianZan;

    public TravelBean(int id, int user_id, String header, String title, String time, String content, String comment,
                      String dianzan, boolean dianZan) {
        this.id = id;
        this.user_id = user_id;
        this.header = header;
        this.title = title;
        this.time = time;
        this.content = content;
        this.comment = comment;
        this.dianzan = dianzan;
        this.dianZan = dianZan;
    }

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getHeader() {
        return header;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getComment() {
        return comment;
    }

    public String getDianzan() {
        return dianzan;
    }

    public void setDianzan(String dianzan) {
        this.dianzan = dianzan;
    }

    public boolean isDianZan() {
        return dianZan;
    }

    public void setDianZan(boolean dianZan) {
        this.dianZan = dianZan;
    }
}
