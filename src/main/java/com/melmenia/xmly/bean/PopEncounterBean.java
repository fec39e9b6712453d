package com.melmenia.xmly.bean;

/**
 * 遭遇类型弹窗的一行
 */
public class PopEncounterBean {
    // The type's name, shown as text.
    private String type;

    public PopEncounterBean(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
