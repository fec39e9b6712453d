package com.melmenia.xmly.bean;

/**
 * 我的结伴 (mate orders, refunds, my started posts); flag, id and refund_count mean different things per list
 */
public class WalkMyBean {
    // Orders: the order id. Refunds: pay_status ("1" = refunded). Started: the author's user id.
    private String flag;
    // Orders and started: the mate id. Refunds: the refund id.
    private String id;
    private String img;
    private String headImg;
    private String title;
    private String content;
    private String date;
    private String fee;
    private int is_sure;
    // Orders: "refund_count". Refunds: the order id. Started: "".
    private String refund_count;

    public WalkMyBean(String flag, String id, String img, String headImg, String title, String content, String date,
                      String fee, int is_sure, String refund_count) {
        this.flag = flag;
        this.id = id;
        this.img = img;
        this.headImg = headImg;
        this.title = title;
        this.content = content;
        this.date = date;
        this.fee = fee;
        this.is_sure = is_sure;
        this.refund_count = refund_count;
    }

    public String getFlag() {
        return flag;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getFee() {
        return fee;
    }

    public int getIs_sure() {
        return is_sure;
    }

    public String getRefund_count() {
        return refund_count;
    }
}
