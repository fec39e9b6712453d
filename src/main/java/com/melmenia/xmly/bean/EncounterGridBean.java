/*
 * Immutable encounter category: an id, an icon URL and a name, set once by the constructor.
 */
package com.melmenia.xmly.bean;

/**
 * 遭遇分类 (find/meet-article-categories)
 */
public class EncounterGridBean {
    /**
     * The id is kept as a string, not an int, and is returned unchanged.
     */
    private String id;
    // The "icon" key.
    private String img;
    // The "name" key.
    private String title;

    public EncounterGridBean(String id, String img, String title) {
        this.id = id;
        this.img = img;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }
}
