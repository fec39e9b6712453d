/*
 * Turns raw MotionEvents into callbacks on one OnGestureListener. Every event first goes to the
 * platform ScaleGestureDetector for pinches; a switch then follows one active pointer for drags
 * and feeds a VelocityTracker for the fling reported at ACTION_UP. lastX and lastY hold the
 * followed pointer's position at the last report, so each onDrag gets the movement since then.
 * State is rebuilt at ACTION_DOWN and cleared at up or cancel, so onTouchEvent must see every
 * event of a gesture in order.
 */
package com.melmenia.aextreme.afinal.view.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Pinch (through the platform's ScaleGestureDetector), drag past the touch slop and fling
 * (velocity at lift-off). Drags are not reported while a pinch is in progress; when the finger
 * being followed lifts, the drag goes on with another one without a jump.
 */
public class ScaleDragDetector implements GestureDetector {

    /**
     * Means no pointer is followed, between gestures.
     */
    private static final int INVALID_POINTER = -1;

    private final ScaleGestureDetector scaleDetector;
    private final float touchSlop;
    private final float minFlingVelocity;

    private OnGestureListener listener;
    private VelocityTracker velocityTracker;
    private boolean dragging;
    private float lastX;
    private float lastY;
    private int activePointerId = INVALID_POINTER;

    public ScaleDragDetector(Context context) {
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // A NaN or infinite factor is dropped and not passed on.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                if (listener != null) {
                    listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                }
                // Returning true tells the platform detector the factor was used, so the next
                // factor is measured relative to this event.
                return true;
            }
        });
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            scaleDetector.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // pointer index trouble on some devices: the drag below still works
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The first finger becomes the followed pointer, and dragging restarts as false so
                // the slop is measured afresh.
                activePointerId = ev.getPointerId(0);
                lastX = ev.getX();
                lastY = ev.getY();
                dragging = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                }
                // Each gesture gets a fresh tracker; any tracker left from a gesture that ended
                // without up or cancel is recycled.
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int upIndex = ev.getActionIndex();
                if (ev.getPointerId(upIndex) == activePointerId) {
                    // When the followed finger lifts, the detector follows index 0, or index 1 if
                    // index 0 lifted, and rebases lastX and lastY on that finger.
                    int newIndex = upIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newIndex);
                    lastX = ev.getX(newIndex);
                    lastY = ev.getY(newIndex);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int index = ev.findPointerIndex(activePointerId);
                // If the followed pointer is missing from this event, the first pointer is used
                // instead.
                if (index < 0) {
                    index = 0;
                }
                float x = ev.getX(index);
                float y = ev.getY(index);
                float dx = x - lastX;
                float dy = y - lastY;
                if (!dragging) {
                    // Until the finger has moved touchSlop from the down point, nothing is
                    // reported and lastX/lastY stay at that point. With an 8 px slop, a move of
                    // (6, 6) is 8.49 px, so the drag starts with dx = 6 and dy = 6.
                    dragging = Math.hypot(dx, dy) >= touchSlop;
                }
                if (dragging) {
                    if (!scaleDetector.isInProgress() && listener != null) {
                        listener.onDrag(dx, dy);
                    }
                    // The position still advances during a pinch, so the drag resumes without a
                    // jump when the pinch ends.
                    lastX = x;
                    lastY = y;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    // computeCurrentVelocity(1000) gives pixels per second; the faster axis is
                    // compared with the platform minimum fling velocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    float vy = velocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= minFlingVelocity && listener != null) {
                        listener.onFling(lastX, lastY, vx, vy);
                    }
                }
                // reset recycles the tracker, which is no longer needed once onFling has returned.
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            default:
                break;
        }
        return true;
    }

    private void reset() {
        activePointerId = INVALID_POINTER;
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
