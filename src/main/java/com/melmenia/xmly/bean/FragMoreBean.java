/*
 * Immutable tile of the more-tools grid: a title, a url and an icon image, all set by the
 * constructor.
 */
package com.melmenia.xmly.bean;

/**
 * 更多工具的一格 (user/tool)
 */
public class FragMoreBean {
    private String title;
    private String url;
    private String img;

    public FragMoreBean(String title, String url, String img) {
        this.title = title;
        this.url = url;
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }
}
