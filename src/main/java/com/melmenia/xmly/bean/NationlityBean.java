/*
 * Holds one country or region row for an area-code picker, with values fixed at construction.
 */
package com.melmenia.xmly.bean;

/**
 * 国家/地区区号的一行
 */
public class NationlityBean {
    // English name.
    private String yiwen;
    private String name;
    // e.g. "+86"
    private String areaCode;
    // Flag drawable id.
    private int icon;

    /**
     * yiwen has no getter, so only name, areaCode and icon can be read outside the class.
     */
    public NationlityBean(String yiwen, String name, String areaCode, int icon) {
        this.yiwen = yiwen;
        this.name = name;
        this.areaCode = areaCode;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public int getIcon() {
        return icon;
    }
}
