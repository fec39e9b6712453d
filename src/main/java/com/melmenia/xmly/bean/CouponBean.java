/*
 * Holds one coupon as the server's raw strings. Every value is fixed by the constructor and none
 * is parsed, so a flag such as is_used is matched as text, for example "1", and not as a number.
 */
package com.melmenia.xmly.bean;

/**
 * 我的优惠券的一行 (user/coupons); every field as the server's string
 */
public class CouponBean {
    private String id;
    // From coupon.title.
    private String title;
    private String type;
    private String total_fee;
    private String fee;
    // "1" = used.
    private String is_used;
    private String is_limit_time;
    private String start_at;
    // yyyy-MM-dd HH:mm:ss
    private String end_at;
    // "0" all, "1" lines, "2" products.
    private String use_type;

    /**
     * Ten parameters of the same type in field order, so the compiler cannot catch two that are
     * swapped, such as fee and total_fee.
     */
    public CouponBean(String id, String title, String type, String total_fee, String fee, String is_used,
                      String is_limit_time, String start_at, String end_at, String use_type) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.total_fee = total_fee;
        this.fee = fee;
        this.is_used = is_used;
        this.is_limit_time = is_limit_time;
        this.start_at = start_at;
        this.end_at = end_at;
        this.use_type = use_type;
    }

    public String getTitle() {
        return title;
    }

    public String getIs_used() {
        return is_used;
    }

    /**
     * Returned unparsed, so a caller that checks expiry must parse the date-time text itself.
     */
    public String getEnd_at() {
        return end_at;
    }

    public String getUse_type() {
        return use_type;
    }
}
