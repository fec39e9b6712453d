/*
 * Immutable row of the language chooser: a flag drawable, the language name, yinwen and
 * targ_translate, all set by the constructor.
 */
package com.melmenia.xmly.bean;

/**
 * 语言选择的一行
 */
public class LanguageChoiceBean {
    // Drawable resource id.
    private int image;
    private String name;
    private String yinwen;
    private String targ_translate;

    /**
     * The three strings follow the image id in field order: name, yinwen, then targ_translate.
     */
    public LanguageChoiceBean(int image, String name, String yinwen, String targ_translate) {
        this.image = image;
        this.name = name;
        this.yinwen = yinwen;
        this.targ_translate = targ_translate;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getYinwen() {
        return yinwen;
    }

    public String getTarg_translate() {
        return targ_translate;
    }
}
