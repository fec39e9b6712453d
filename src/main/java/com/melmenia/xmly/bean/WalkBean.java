/*
 * Holds one row of the travel-companion list: an image, an avatar, a title, text, a creation value
 * and a price. All are strings fixed at construction.
 */
package com.melmenia.xmly.bean;

/**
 * 结伴同行列表的一行 (a mate post)
 */
public class WalkBean {
    private String img;
    // The author's avatar.
    private String headImg;
    private String title;
    private String content;
    /**
     * create is returned as given by getCreate; its format is not checked.
     */
    private String create;
    // Price per person.
    private String fee;

    public WalkBean(String img, String headImg, String title, String content, String create, String fee) {
        this.img = img;
        this.headImg = headImg;
        this.title = title;
        this.content = content;
        this.create = create;
        this.fee = fee;
    }

    public String getImg() {
        return img;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreate() {
        return create;
    }

    public String getFee() {
        return fee;
    }
}
