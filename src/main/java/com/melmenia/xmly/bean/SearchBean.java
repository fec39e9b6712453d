package com.melmenia.xmly.bean;

/**
 * 搜索结果的一行: a scenic spot (with its ids) or a product / merchant name (ids 0)
 */
public class SearchBean {
    private String content;
    private int id;
    private int city_id;

    public SearchBean(String content, int id, int city_id) {
        this.content = content;
        this.id = id;
        this.city_id = city_id;
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

}
