/*
 * Holds one system message row: an image, a title and a message text, each a string fixed at
 * construction.
 */
package com.melmenia.xmly.bean;

/**
 * 系统消息的一行
 */
public class SystemMsgBean {
    private String img;
    private String title;
    private String msg;

    public SystemMsgBean(String img, String title, String msg) {
        this.img = img;
        this.title = title;
        this.msg = msg;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }
}
