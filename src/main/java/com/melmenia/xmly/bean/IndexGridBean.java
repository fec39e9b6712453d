/*
 * Immutable home-page scenic-spot tile whose values are all strings, set once by the constructor.
 */
package com.melmenia.xmly.bean;

/**
 * 首页景点的一格 (travel/home)
 */
public class IndexGridBean {
    private String id;
    private String cityId;
    // The star level: the number of "A".
    private String cateId;
    private String title;
    private String titleEn;
    private String img;

    /**
     * Six strings in field order; cityId and cateId sit side by side, so swapping them still
     * compiles.
     */
    public IndexGridBean(String id, String cityId, String cateId, String title, String titleEn, String img) {
        this.id = id;
        this.cityId = cityId;
        this.cateId = cateId;
        this.title = title;
        this.titleEn = titleEn;
        this.img = img;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the level as count text, such as "5" for a spot with five A's, so callers must parse
     * it before repeating the letter.
     */
    public String getCateId() {
        return cateId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getImg() {
        return img;
    }
}
