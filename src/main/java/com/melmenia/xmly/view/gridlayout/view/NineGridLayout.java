/*
 * Sets the grid's urls directly and opens each tapped image in Act_ImgSee, passing only its url.
 */
package com.melmenia.xmly.view.gridlayout.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.melmenia.xmly.ui.act.find.Act_ImgSee;

import java.util.List;

/**
 * Travel-circle images (one to nine); a tap opens the image full screen.
 */
public class NineGridLayout extends ImageGrid {
    public NineGridLayout(Context context) {
        this(context, null);
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsShowAll(boolean isShowAll) {
        // This takes effect at the next setUrlList, which makes and loads the views, so call it
        // first.
        showAll = isShowAll;
    }

    public void setUrlList(List<String> urlList) {
        setUrls(urlList);
    }

    @Override
    protected void onImageClick(View view, int position, String url) {
        Context context = getContext();
        Intent intent = new Intent(context, Act_ImgSee.class);
        intent.putExtra("url", url);
        // A context that is not an Activity needs a new task to start the activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
