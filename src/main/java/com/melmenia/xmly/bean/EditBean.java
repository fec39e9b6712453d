package com.melmenia.xmly.bean;

/**
 * 遭遇编辑的一块: a text block (word) or an image block (img, uri)
 */
public class EditBean {
    private int id;
    private String word;
    // Stays null for a text block: img != null marks an image block.
    private String img;
    private String uri;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
