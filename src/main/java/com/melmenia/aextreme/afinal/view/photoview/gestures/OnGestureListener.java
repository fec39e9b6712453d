package com.melmenia.aextreme.afinal.view.photoview.gestures;

/**
 * The gesture listener, used for handling simple gestures such as drags, scales and flings.
 */
public interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    /**
     * focusX and focusY give the point the scale is centred on.
     */
    void onScale(float scaleFactor, float focusX, float focusY);
}
