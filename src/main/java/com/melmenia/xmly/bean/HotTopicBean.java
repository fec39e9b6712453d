/*
 * One hot-topic post with its author, text, image, share link and counts. Identity and content are
 * fixed at construction. Only the like count and the like state have setters, so a like toggle can
 * update the row in place without rebuilding it.
 */
package com.melmenia.xmly.bean;

/**
 * 热门话题的一行 (find/hot-topic)
 */
public class HotTopicBean {
    private int id;
    private int user_id;
    // "head_img" and "nickname" here, not img / nick_name.
    private String header;
    private String nick;
    private String time;
    private String content;
    private String img;
    private String shareUrl;
    // Comment count.
    private String comment;
    // Like count (getDianzan) and like state (isDianZan): the names differ by one letter's case.
    private String dianzan;
    private boolean dianZan;

    /**
     * Eleven parameters: the three strings before the final boolean are the share link, then the
     * comment count, then the like count, so a swapped pair of counts still compiles.
     */
    public HotTopicBean(int id, int user_id, String header, String nick, String time, String content, String img,
                        String shareUrl, String comment, String dianzan, boolean dianZan) {
        this.id = id;
        this.user_id = user_id;
        this.header = header;
        this.nick = nick;
        this.time = time;
        this.content = content;
        this.img = img;
        this.shareUrl = shareUrl;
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

    public String getNick() {
        return nick;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getComment() {
        return comment;
    }

    public String getDianzan() {
        return dianzan;
    }

    /**
     * Takes the new count as text and does no arithmetic. The caller converts the number, adds or
     * subtracts one and stores the text back, so "12" becomes "13".
     */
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
