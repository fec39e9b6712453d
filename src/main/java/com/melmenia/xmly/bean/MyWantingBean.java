/*
 * Holds one row of the want-to-go list. All six values are set once by the constructor and read
 * through getters, with no setters.
 */
package com.melmenia.xmly.bean;

/**
 * 我想去的一行 (user/want-to-go): a merchant or an activity
 */
public class MyWantingBean {
    private int id;
    private String title;
    private String desc;
    private String img;
    private String address;
    // 1 = the merchant or activity has been deleted.
    private int flag;

    /**
     * Arguments are stored as given, with no checks, so null strings reach the getters unchanged.
     */
    public MyWantingBean(int id, String title, String desc, String img, String address, int flag) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.img = img;
        this.address = address;
        this.flag = flag;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImg() {
        return img;
    }

    public String getAddress() {
        return address;
    }

    public int getFlag() {
        return flag;
    }
}
