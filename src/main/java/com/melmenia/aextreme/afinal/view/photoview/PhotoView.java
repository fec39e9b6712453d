/*
 * An ImageView whose zooming, panning and tap handling are handed to a PhotoViewAttacher built in
 * the three-argument constructor, which the other two constructors chain to. Each image setter
 * calls the attacher's update after the superclass has stored the new image, so every new picture
 * starts fitted with no zoom left over. Detaching from the window stops any running fling.
 */
package com.melmenia.aextreme.afinal.view.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom, drag and double-tap zoom (see PhotoViewAttacher). The image is
 * refitted whenever a new one is set.
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attacher switches the scale type to MATRIX and registers itself as touch and
        // layout-change listener, so any scale type set in XML no longer applies.
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // null while the super constructor sets the XML image
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attacher.cancelFling();
        super.onDetachedFromWindow();
    }
}
