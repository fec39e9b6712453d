/*
 * Holds one order row shared by two order lists, so the single type field carries whichever of the
 * two keys that list reads. All seven values are fixed in the constructor.
 */
package com.melmenia.xmly.bean;

/**
 * 我的订单的一行 (user/line-orders, user/product-orders)
 */
public class OrderLineBean {
    private String id;
    private String title;
    /**
     * copies and real_price stay strings: no amount is parsed or formatted here.
     */
    private String copies;
    private String real_price;
    private String img;
    private String created_at;
    // "pay_type" in the line orders, "type" in the product orders (2 = hotel rooms).
    private int type;

    /**
     * type comes last in the argument list, after created_at.
     */
    public OrderLineBean(String id, String title, String copies, String real_price, String img, String created_at,
                         int type) {
        this.id = id;
        this.title = title;
        this.copies = copies;
        this.real_price = real_price;
        this.img = img;
        this.created_at = created_at;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCopies() {
        return copies;
    }

    public String getReal_price() {
        return real_price;
    }

    public String getImg() {
        return img;
    }

    public int getType() {
        return type;
    }
}
