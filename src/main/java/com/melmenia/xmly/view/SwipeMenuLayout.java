/*
 * Lays its children out in one row, the first at its measured size and the rest beyond its right
 * edge, and reveals them by scrolling left up to menuWidth. A drag starts only on a mostly
 * horizontal move past the touch slop, follows the finger, and on release animates open or shut
 * around half the menu width. A static field shared by all instances holds the open row, so
 * opening or touching one row closes any other.
 */
package com.melmenia.xmly.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * List row with a swipe menu: the first child is the content, the others (e.g. a delete button)
 * sit to its right and show when the row is swiped left. One row is open at a time.
 */
public class SwipeMenuLayout extends ViewGroup {
    // the row whose menu is open (or opening)
    private static SwipeMenuLayout viewCache;

    private final int touchSlop;
    private int menuWidth;
    /**
     * Down point for the slop test, and the last x for step-by-step drag deltas.
     */
    private float downX, downY, lastX;
    /**
     * closeOnUp marks a down on the visible content of an open row, which the release turns into a
     * close.
     */
    private boolean dragging, closeOnUp;
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The row whose menu is open, or null. */
    public static SwipeMenuLayout getViewCache() {
        return viewCache;
    }

    public void smoothClose() {
        if (viewCache == this) {
            viewCache = null;
        }
        smoothScrollTo(0);
    }

    private void smoothOpen() {
        if (viewCache != null && viewCache != this) {
            viewCache.smoothClose();
        }
        viewCache = this;
        smoothScrollTo(menuWidth);
    }

    private void smoothScrollTo(int x) {
        // Cancels a running animation so two cannot fight over the scroll; each new one runs 200
        // ms from the current scroll.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getScrollX(), x).setDuration(200);
        animator.addUpdateListener(a -> scrollTo((Integer) a.getAnimatedValue(), 0));
        animator.start();
    }

    private boolean isOpen() {
        // Any non-zero scroll counts as open, including mid-drag or mid-animation.
        return getScrollX() > 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentWidth = 0, contentHeight = 0;
        menuWidth = 0;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The content gets the parent's specs; menu children are measured unbounded in width
            // and summed into menuWidth, the furthest the row can scroll.
            if (i == 0) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                contentWidth = child.getMeasuredWidth();
                contentHeight = child.getMeasuredHeight();
            } else {
                measureChild(child, unspecified, heightMeasureSpec);
                menuWidth += child.getMeasuredWidth();
            }
        }
        // menu buttons are as tall as the content
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
            }
        }
        // The row's own size comes only from the content plus padding, so the menu lies outside
        // the measured width.
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Resets the drag state on each new touch before the children see it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            downY = ev.getY();
            dragging = false;
            // touching another row closes the open one
            if (viewCache != null && viewCache != this) {
                viewCache.smoothClose();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // a tap on the content of an open row only closes it
                closeOnUp = isOpen() && ev.getX() < getWidth() - getScrollX();
                // x ignores scroll, so the visible content spans 0 to width minus scrollX: with
                // width 400 and scrollX 120, a down at 200 is intercepted and only closes, while
                // one at 300 falls on the menu and reaches its button.
                return closeOnUp;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
        }
        return false;
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // Needs a menu and a horizontal move larger than both the slop and the vertical move;
        // lastX restarts here so the content does not jump by the slop.
        if (!dragging && menuWidth > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            lastX = ev.getX();
            // From here the parent, such as a list, cannot take the touch for its own scrolling.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the down so later events arrive here when no child took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    // Moving the finger left raises the scroll; the result is held in
                    // 0..menuWidth.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Settles by the halfway point: with a 160 px menu, a release at scroll 90
                    // opens and at 80 closes.
                    if (getScrollX() > menuWidth / 2) {
                        smoothOpen();
                    } else {
                        smoothClose();
                    }
                } else if (closeOnUp) {
                    smoothClose();
                }
                dragging = false;
                closeOnUp = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    // a recycled row comes back closed
    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        // Clears the shared open-row reference so it does not point at a detached row.
        if (viewCache == this) {
            viewCache = null;
        }
        scrollTo(0, 0);
        super.onDetachedFromWindow();
    }
}
