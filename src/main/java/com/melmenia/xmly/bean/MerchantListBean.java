/*
 * Mutable merchant row that is built field by field through setters, with no constructor
 * arguments. Any field not set stays null, or 0 for the id.
 */
package com.melmenia.xmly.bean;

/**
 * 商户列表的一行 (reserve/business), filled by setters
 */
public class MerchantListBean {
    private int id;
    private String img;
    // "name" in Fgt_CharacteristicMerchant, "title" in MerchantAct.
    private String title;
    private String desc;
    private String address;
    private String tel;
    /**
     * Coordinates are strings that setLat and setLng store unparsed, so convert them before using
     * them on a map.
     */
    private String lat;
    private String lng;
    private String want_to_go_num;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getWant_to_go_num() {
        return want_to_go_num;
    }

    /**
     * Stores the count as text, such as "12", and nothing here checks that it is numeric.
     */
    public void setWant_to_go_num(String want_to_go_num) {
        this.want_to_go_num = want_to_go_num;
    }
}
