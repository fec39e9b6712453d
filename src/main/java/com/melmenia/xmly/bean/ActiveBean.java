/*
 * Immutable row of the activity list: the constructor sets the id, image, title and description
 * once, and afterwards only the getters read them.
 */
package com.melmenia.xmly.bean;

/**
 * 活动列表的一行 (find/activity-article)
 */
public class ActiveBean {
    private int id;
    private String img;
    private String title;
    private String desc;

    /**
     * Takes the values in field order and checks none of them, so a null string passes straight
     * through to its getter.
     */
    public ActiveBean(int id, String img, String title, String desc) {
        this.id = id;
        this.img = img;
        this.title = title;
        this.desc = desc;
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

    public String getDesc() {
        return desc;
    }
}
