/*
 * Passes touch events to ViewPager but catches the IllegalArgumentException it can throw, logging
 * it and treating that event as neither intercepted nor handled.
 */
package com.melmenia.xmly.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.melmenia.aextreme.afinal.utils.Debug;

/**
 * ViewPager for zoomable photos: a second finger makes ViewPager throw
 * "pointerIndex out of range"; that event is dropped instead.
 */
public class NewsViewPager extends ViewPager {

    public NewsViewPager(Context context) {
        super(context);
    }

    public NewsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Debug.e("NewsViewPager", e);
            // Returning false lets the event go on to the pages as if not intercepted.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Debug.e("NewsViewPager", e);
            return false;
        }
    }
}
