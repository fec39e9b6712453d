/*
 * Immutable row of an encounter article list, used both for the public list and for the user's own
 * articles. All values are set once by the constructor.
 */
package com.melmenia.xmly.bean;

/**
 * 遭遇列表的一行 (find/meet-article, user/article type=1)
 */
public class EncounterListBean {
    private int id;
    private String img;
    private String title;
    // The "desc" key.
    private String conntent;
    private String time;
    // Review state: "0" refused, "1" passed, "2" no badge; "" outside my own list.
    private String is_audit;

    /**
     * is_audit is stored as a string, so its review codes are compared as text and never as
     * numbers.
     */
    public EncounterListBean(int id, String img, String title, String conntent, String time, String is_audit) {
        this.id = id;
        this.img = img;
        this.title = title;
        this.conntent = conntent;
        this.time = time;
        this.is_audit = is_audit;
    }

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The getter keeps the conntent spelling, so callers must use getConntent to read the
     * description.
     */
    public String getConntent() {
        return conntent;
    }

    public String getTime() {
        return time;
    }

    public String getIs_audit() {
        return is_audit;
    }
}
