/*
 * Holds one points-exchange record. Ten values are passed to the constructor and fixed there, and
 * getters expose the goods, the fee, the shipping status and the express details.
 */
package com.melmenia.xmly.bean;

/**
 * 积分兑换记录的一行 (user/integral-orders)
 */
public class ScoreExchangeBean {
    private int id;
    private String goods_title;
    private String goods_img;
    /**
     * fee and express_fee are ints, unlike the string amounts kept by the order rows.
     */
    private int fee;
    // 1 = shipped (express company and number known), 2 = not yet.
    private int status;
    private int is_pinkage;
    private int express_fee;
    private String express_company;
    private String created_at;
    private String express_num;

    // created_at comes before express_num.
    public ScoreExchangeBean(int id, String goods_title, String goods_img, int fee, int status, int is_pinkage,
                             int express_fee, String express_company, String created_at, String express_num) {
        // All ten arguments are stored as given, with no validation or defaults.
        this.id = id;
        this.goods_title = goods_title;
        this.goods_img = goods_img;
        this.fee = fee;
        this.status = status;
        this.is_pinkage = is_pinkage;
        this.express_fee = express_fee;
        this.express_company = express_company;
        this.created_at = created_at;
        this.express_num = express_num;
    }

    public String getGoods_title() {
        return goods_title;
    }

    public String getGoods_img() {
        return goods_img;
    }

    public int getFee() {
        return fee;
    }

    /**
     * Check for status 1 before relying on getExpress_company and getExpress_num; status 2 means
     * the item has not shipped yet.
     */
    public int getStatus() {
        return status;
    }

    public String getExpress_company() {
        return express_company;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getExpress_num() {
        return express_num;
    }
}
