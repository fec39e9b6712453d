package com.melmenia.xmly.bean;

/**
 * 我的收藏的一行 (user/collects)
 */
public class CollCommodityBean {
    // The collect record's id.
    private int id;
    // The collected article's id.
    private int cate_id;
    // The collects type: "1" line, "2" travel note, "3" guide, "4" goods.
    private String states;
    private String img;
    private String price;
    private String title;
    private String desc;
    private String date;
    // true when the collected article has been deleted.
    private boolean isArticle;
    // The article's type, 2 = hotel; 0 outside the goods list.
    private int type;

    public CollCommodityBean(int id, int cate_id, String states, String img, String price, String title,
                             String desc, String date, boolean isArticle, int type) {
        this.id = id;
        this.cate_id = cate_id;
        this.states = states;
        this.img = img;
        this.price = price;
        this.title = title;
        this.desc = desc;
        this.date = date;
        this.isArticle = isArticle;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public int getCate_id() {
        return cate_id;
    }

    public String getStatas() {
        return states;
    }

    public String getImg() {
        return img;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getDate() {
        return date;
    }

    public boolean isArticle() {
        return isArticle;
    }

    public int getType() {
        return type;
    }
}
