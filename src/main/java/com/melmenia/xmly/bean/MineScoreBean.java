package com.melmenia.xmly.bean;

/**
 * 我的积分的一行 (user/integral): a day header (falg) or one change
 */
public class MineScoreBean {
    // true = the day's header row, whose num is the day's total.
    private boolean falg;
    private String content;
    // "+" = gain.
    private String type;
    private String num;
    // yyyy-MM-dd HH:mm:ss
    private String created_at;

    public MineScoreBean(boolean falg, String content, String type, String num, String created_at) {
        this.falg = falg;
        this.content = content;
        this.type = type;
        this.num = num;
        this.created_at = created_at;
    }

    public boolean isFalg() {
        return falg;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getCreated_at() {
        return created_at;
    }
}
