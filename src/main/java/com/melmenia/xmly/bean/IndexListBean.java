/*
 * City-category tab on the home page: a fixed id, a title and two background drawables, plus a
 * select flag that callers flip to mark the active tab.
 */
package com.melmenia.xmly.bean;

/**
 * 首页城市分类的一行 (travel/categories)
 */
public class IndexListBean {
    private int id;
    private String title;
    // Drawable ids: bg1 unselected, bg2 selected.
    private int bg1;
    private int bg2;
    private boolean select;

    public IndexListBean(int id, String title, int bg1, int bg2, boolean select) {
        this.id = id;
        this.title = title;
        this.bg1 = bg1;
        this.bg2 = bg2;
        this.select = select;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getBg1() {
        return bg1;
    }

    public int getBg2() {
        return bg2;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Setting one row true does not clear the others, so the caller must set the previous
     * selection to false to keep only one tab selected.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }
}
