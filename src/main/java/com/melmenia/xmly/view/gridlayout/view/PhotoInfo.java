package com.melmenia.xmly.view.gridlayout.view;

/**
 * One image of a MultiImageView.
 */
public class PhotoInfo {
    public String url;
}
