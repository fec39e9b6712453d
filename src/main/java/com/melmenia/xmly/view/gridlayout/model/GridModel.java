package com.melmenia.xmly.view.gridlayout.model;

import com.melmenia.xmly.view.gridlayout.view.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of one travel-circle post.
 */
public class GridModel {
    public List<String> urlList = new ArrayList<>();
    public List<PhotoInfo> photos = new ArrayList<>();
    // show every image instead of at most nine
    public boolean isShowAll;
}
