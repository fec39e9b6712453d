/*
 * Holds one travel-note row of the signed-in user's list. Nine values are fixed by the
 * constructor, and getters expose the id, title, image, time, avatar and review state.
 */
package com.melmenia.xmly.bean;

/**
 * 我的游记的一行 (user/article type=0); the author is the logged-in user
 */
public class TravelImageBean {
    private int id;
    private String title;
    private String img;
    // yyyy-MM-dd HH:mm:ss
    private String time;
    private int userId;
    private String name;
    private String headImg;
    /**
     * created_at is a separate string from time, and only time has the stated format.
     */
    private String created_at;
    // Review state: "0" refused, "1" passed, "2" no badge.
    private String is_audit;

    public TravelImageBean(int id, String title, String img, String time, int userId, String name, String headImg,
                           String created_at, String is_audit) {
        this.id = id;
        this.title = title;
        this.img = img;
        this.time = time;
        this.userId = userId;
        this.name = name;
        this.headImg = headImg;
        this.created_at = created_at;
        this.is_audit = is_audit;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getTime() {
        return time;
    }

    public String getHeadImg() {
        return headImg;
    }

    /**
     * is_audit is a string, so compare it with "0", "1" or "2" as text, not as a number.
     */
    public String getIs_audit() {
        return is_audit;
    }
}
