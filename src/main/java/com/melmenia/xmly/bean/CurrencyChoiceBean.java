package com.melmenia.xmly.bean;

/**
 * 货币选择的一行: flag, name and the currency shown beside it
 */
public class CurrencyChoiceBean {
    // Drawable resource id.
    private int image;
    private String name;
    private String targ_translate;

    public CurrencyChoiceBean(int image, String name, String targ_translate) {
        this.image = image;
        this.name = name;
        this.targ_translate = targ_translate;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getTarg_translate() {
        return targ_translate;
    }
}
