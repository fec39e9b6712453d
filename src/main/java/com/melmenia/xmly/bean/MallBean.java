/*
 * Immutable points-mall item: an id, title, price and image, set once by the constructor.
 */
package com.melmenia.xmly.bean;

/**
 * 积分商城的一件商品 (integral-shop)
 */
public class MallBean {
    private int id;
    private String title;
    /**
     * The price is a string and is stored and returned without parsing.
     */
    private String price;
    private String img;

    public MallBean(int id, String title, String price, String img) {
        this.id = id;
        this.title = title;
        this.price = price;
        this.img = img;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getImg() {
        return img;
    }
}
