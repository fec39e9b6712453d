/*
 * Holds one coupon row for the coupon popup. Most fields are fixed at construction; cheak is the
 * only field that changes afterwards, through setCheak, as rows are selected.
 */
package com.melmenia.xmly.bean;

/**
 * 可用优惠券 (line/coupon-list)，优惠券弹窗的一行
 */
public class PopUseVoucherBean {
    private int id;
    private String title;
    // "0" = 直接抵扣, otherwise 满减
    private String type;
    /**
     * total_fee and fee stay strings, so no amounts are parsed or compared here.
     */
    private String total_fee;
    private String fee;
    private int is_limit_time;
    private String start_at;
    private String end_at;
    // 是否选中 (sic)
    private boolean cheak;
    // true only on the last row, which also shows "不使用优惠券"
    private boolean flag;

    public PopUseVoucherBean(int id, String title, String type, String total_fee, String fee, int is_limit_time,
                             String start_at, String end_at, boolean cheak, boolean flag) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.total_fee = total_fee;
        this.fee = fee;
        this.is_limit_time = is_limit_time;
        this.start_at = start_at;
        this.end_at = end_at;
        this.cheak = cheak;
        this.flag = flag;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getFee() {
        return fee;
    }

    public String getEnd_at() {
        return end_at;
    }

    public boolean isCheak() {
        return cheak;
    }

    /**
     * Changes only this instance and leaves the selected state of every other row untouched.
     */
    public void setCheak(boolean cheak) {
        this.cheak = cheak;
    }

    public boolean isFlag() {
        return flag;
    }
}
