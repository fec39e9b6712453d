/*
 * One travel-circle post on a master's home page. Everything except the likes is fixed at
 * construction, so a like toggle updates the count string and the state flag in place.
 */
package com.melmenia.xmly.bean;

/**
 * 达人主页的一条旅行圈 (find/staff-pick/{id})
 */
public class MasterHomeBean {
    private int id;
    private int user_id;
    // yyyy-MM-dd and HH:mm.
    private String date;
    private String time;
    private String content;
    private String comment;
    // Like count (getDianZan) and like state (isDianZan); setDianZan is overloaded for the two.
    private String dianZan;
    private boolean isDianZan;

    /**
     * The date and the time are separate strings, with the date passed first.
     */
    public MasterHomeBean(int id, int user_id, String date, String time, String content, String comment,
                          String dianZan, boolean isDianZan) {
        this.id = id;
        this.user_id = user_id;
        this.date = date;
        this.time = time;
        this.content = content;
        this.comment = comment;
        this.dianZan = dianZan;
        this.isDianZan = isDianZan;
    }

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getDate() {
        return date;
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

    public String getDianZan() {
        return dianZan;
    }

    /**
     * Replaces the count, so pass text such as "8" and not a number.
     */
    public void setDianZan(String dianZan) {
        this.dianZan = dianZan;
    }

    public boolean isDianZan() {
        return isDianZan;
    }

    /**
     * Java picks between the two overloads by argument type: setDianZan(true) sets the state,
     * while setDianZan("1") sets the count.
     */
    public void setDianZan(boolean isDianZan) {
        this.isDianZan = isDianZan;
    }
}
