/*
 * Holds one audio-guide entry for a scenic spot: the title, description and image are fixed at
 * construction, and the playing flag is the only state that changes.
 */
package com.melmenia.xmly.bean;

/**
 * 景点语音讲解的一行
 */
public class AudioBean {
    private String title;
    private String desc;
    private String img;
    // Player state, not from the server.
    private boolean playing;

    public AudioBean(String title, String desc, String img) {
        this.title = title;
        this.desc = desc;
        this.img = img;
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

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Callers flip this to mark the row being played; it starts false because the constructor
     * leaves it unset.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
