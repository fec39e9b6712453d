/*
 * Displays picker images by loading the path as a local file with Glide, center-cropped into the
 * view; the width and height arguments are not used.
 */
package com.melmenia.xmly.common;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.loader.ImageLoader;
import com.melmenia.xmly.R;

import java.io.File;

/**
 * The image picker's loader: local files through Glide.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // The same drawable serves as placeholder and error image, so a missing file shows it
        // instead of an empty view.
        Glide.with(activity).load(new File(path)).placeholder(R.drawable.icon_img_load_style1)
                .error(R.drawable.icon_img_load_style1).centerCrop().into(imageView);
    }

    @Override
    public void clearMemoryCache() {
    }
}
