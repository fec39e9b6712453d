package com.melmenia.aextreme.afinal.view.photoview.gestures;

import android.view.MotionEvent;

/**
 * This class is the contract for a Gesture Detector.
 */
public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    /**
     * This listener receives the drag, fling and scale events found in touch input.
     */
    void setOnGestureListener(OnGestureListener listener);
}
