/*
 * Drives an ImageView in MATRIX mode. Touch events go through ScaleDragDetector (pinch, drag and
 * fling) and the platform GestureDetector (single and double tap). Each gesture edits suppMatrix,
 * and checkAndDisplayMatrix then clamps it and pushes baseMatrix followed by suppMatrix to the
 * view. update rebuilds baseMatrix from the drawable and view size and clears suppMatrix; it runs
 * from the constructor, on size changes and from PhotoView's image setters. Flings and double-tap
 * zooms run as runnables posted to the view that re-post themselves each frame, and the edge state
 * that checkBounds records decides when a drag is released to the parent.
 */
package com.melmenia.aextreme.afinal.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.melmenia.aextreme.afinal.view.photoview.gestures.GestureDetector;
import com.melmenia.aextreme.afinal.view.photoview.gestures.OnGestureListener;
import com.melmenia.aextreme.afinal.view.photoview.gestures.ScaleDragDetector;

/**
 * Makes an ImageView zoomable: pinch zoom, drag, fling, double-tap zoom and tap callbacks.
 * <p>
 * The image is fitted to the view (base matrix, like FIT_CENTER); the user's zoom and pan live in a
 * second matrix on top of it, kept so the image never leaves a gap at an edge it could cover.
 * At an edge a horizontal drag is handed to the parent, so a ViewPager can still swipe pages.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener, OnGestureListener {

    /**
     * Tap on the view: inside the image (x, y = 0..1 across the shown image) or beside it.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    /**
     * These bound suppMatrix's scale. A scale of 1 means the fitted size, so the user can never
     * zoom out below the fit and can zoom in to at most three times it.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3f;
    /**
     * Length of a double-tap zoom animation, in milliseconds.
     */
    private static final int ZOOM_DURATION = 200;

    /**
     * Which horizontal edges of the image touch the view's edges, as set by checkBounds. EDGE_BOTH
     * means the image is no wider than the view.
     */
    private static final int EDGE_NONE = 0;
    private static final int EDGE_LEFT = 1;
    private static final int EDGE_RIGHT = 2;
    private static final int EDGE_BOTH = 3;

    private final ImageView imageView;
    /**
     * Fits the drawable into the content area inside the padding.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan, applied after baseMatrix and reset by update.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch result of baseMatrix followed by suppMatrix, reused so that no Matrix is allocated
     * per frame.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    private final GestureDetector scaleDragDetector;
    private final android.view.GestureDetector tapDetector;

    private OnPhotoTapListener photoTapListener;
    private FlingRunnable flingRunnable;
    /**
     * Holds the result of the last checkBounds. It stays EDGE_BOTH while there is no drawable,
     * because checkBounds returns early then.
     */
    private int edge = EDGE_BOTH;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);

        scaleDragDetector = new ScaleDragDetector(imageView.getContext());
        scaleDragDetector.setOnGestureListener(this);
        tapDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        onTap(e.getX(), e.getY());
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        float scale = getScale();
                        // A double tap cycles the scale: below 1.75 it goes to 1.75, below 3 it
                        // goes to 3, and at 3 it returns to 1. For example, a double tap at scale
                        // 2 goes to 3.
                        float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
                        // The zoom runs as a runnable on the view's queue, re-posting itself each
                        // frame until ZOOM_DURATION has passed, with the tap point as its fixed
                        // focus.
                        imageView.post(new AnimatedZoomRunnable(scale, target, e.getX(), e.getY()));
                        return true;
                    }
                });
        // At construction the view has not been laid out, so update's size check fails and the
        // identity base is kept until onLayoutChange sees a real size.
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    /**
     * Refits the image and drops the user's zoom; call after the drawable changed.
     */
    public void update() {
        // A running fling is stopped first, because it would otherwise keep translating the
        // freshly reset matrix.
        cancelFling();
        Drawable d = imageView.getDrawable();
        int viewW = viewWidth();
        int viewH = viewHeight();
        baseMatrix.reset();
        suppMatrix.reset();
        if (d != null && viewW > 0 && viewH > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewW, viewH);
            // CENTER scales uniformly so the whole image fits, then centres it. For example, a
            // 2000x1000 image in a 1000x1000 area gets scale 0.5 and is shifted down 250 px.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        checkAndDisplayMatrix();
    }

    /**
     * The zoom the user added on top of the fitted image (1 = fitted).
     */
    public float getScale() {
        // Scale is read as the length of the matrix's first column, sqrt(scaleX² + skewY²). With
        // pure scaling this is simply MSCALE_X, for example 1.75 after one double tap from the
        // fit.
        suppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /**
     * Where the image is shown, in view coordinates, or null without an image.
     */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Maps the drawable's intrinsic bounds through base then supp. The returned RectF is the
        // shared displayRect field and is overwritten by the next call, so a caller that wants to
        // keep it must copy it.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    public void cancelFling() {
        // Flags the runnable as cancelled so that an already posted frame does nothing, then drops
        // the reference.
        if (flingRunnable != null) {
            flingRunnable.cancel();
            flingRunnable = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Returning false when there is no drawable leaves the touch to the view's other handlers.
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // At the start of each gesture the parent is told not to intercept, so the image
            // receives the drag; onDrag can hand it back at an edge. A new touch also stops a
            // fling in progress.
            disallowParentIntercept(true);
            cancelFling();
        }
        // Both detectors see every event: tapDetector reports single and double taps, and
        // scaleDragDetector reports pinch, drag and fling.
        scaleDragDetector.onTouchEvent(ev);
        tapDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change in width or height refits the image. A plain move keeps the user's zoom,
        // while a resize drops it because update resets suppMatrix.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        // A second guard besides ScaleDragDetector's own: during a pinch, only the pinch focus
        // moves the image.
        if (scaleDragDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        // checkBounds may undo part of dx (for example, a drag right past the left edge is pulled
        // back), and that same clamp sets edge for the test below.
        checkAndDisplayMatrix();
        // at the edge the parent (a pager) gets the swipe
        if (edge == EDGE_BOTH || (edge == EDGE_LEFT && dx >= 1f) || (edge == EDGE_RIGHT && dx <= -1f)) {
            disallowParentIntercept(false);
        }
    }

    /**
     * velocityX/Y in px/s in the finger's direction.
     */
    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // A new fling replaces any running one.
        cancelFling();
        flingRunnable = new FlingRunnable();
        // start sets the scroller's range from the current display rect. If the image fits on both
        // axes, no fling starts, and the posted runnable ends at its first frame because a new
        // scroller reports finished.
        flingRunnable.start(Math.round(velocityX), Math.round(velocityY));
        imageView.post(flingRunnable);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // The requested scale is clamped to 1..3. For example, at scale 2.8 a pinch factor of 1.2
        // asks for 3.36, which is clamped to 3, so the matrix is scaled by 3 / 2.8 ≈ 1.071.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
        // Nothing is done when the scale is already at the limit in the pinch direction; the zero
        // check keeps the division below from dividing by zero.
        if (scale <= 0f || target == scale) {
            return;
        }
        float factor = target / scale;
        // Scaling about the pinch focus keeps the point under the fingers in place before
        // checkBounds re-centres or clamps the image.
        suppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndDisplayMatrix();
    }

    private void onTap(float x, float y) {
        // Without a listener, a single tap acts as an ordinary click on the view.
        if (photoTapListener == null) {
            imageView.performClick();
            return;
        }
        RectF rect = getDisplayRect();
        // A tap on the empty bands beside a fitted image counts as outside. Inside, x and y are
        // fractions of the shown image: a tap 300 px from the left of a 600 px wide rect gives x =
        // 0.5.
        if (rect != null && rect.width() > 0 && rect.height() > 0 && rect.contains(x, y)) {
            photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
        } else {
            photoTapListener.onOutsidePhotoTap();
        }
    }

    private Matrix getDrawMatrix() {
        // Base is applied first and supp after it, so suppMatrix's translations and scale focus
        // points are in view pixels.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private void checkAndDisplayMatrix() {
        // Bounds are corrected before the matrix reaches the view, so no frame shows the image out
        // of bounds.
        checkBounds();
        imageView.setImageMatrix(getDrawMatrix());
    }

    /**
     * Centres an image smaller than the view, else pulls its edges back to the view's edges.
     */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int viewW = viewWidth();
        int viewH = viewHeight();
        float dx = 0;
        float dy = 0;
        // Vertically, an image no taller than the view is centred: 500 px tall in a 1000 px view
        // with its top at 100 gives dy = 250 - 100 = 150. A taller image has any gap at the top or
        // bottom closed.
        if (rect.height() <= viewH) {
            dy = (viewH - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewH) {
            dy = viewH - rect.bottom;
        }
        // Horizontally the same rules apply, and the branch taken also records which edges touch,
        // for onDrag.
        if (rect.width() <= viewW) {
            dx = (viewW - rect.width()) / 2f - rect.left;
            edge = EDGE_BOTH;
        } else if (rect.left >= 0) {
            dx = -rect.left;
            edge = EDGE_LEFT;
        } else if (rect.right <= viewW) {
            dx = viewW - rect.right;
            edge = EDGE_RIGHT;
        } else {
            edge = EDGE_NONE;
        }
        // The correction goes into suppMatrix, so it persists into later gestures.
        suppMatrix.postTranslate(dx, dy);
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private int viewWidth() {
        // Content width inside the padding. It is zero or negative before layout, which update
        // treats as not ready.
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int viewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    /**
     * Zooms from one scale to another around a point, a frame at a time.
     */
    private class AnimatedZoomRunnable implements Runnable {
        private final float from;
        private final float to;
        private final float focusX;
        private final float focusY;
        /**
         * Captured when the runnable is created, so time spent waiting in the queue counts toward
         * the 200 ms.
         */
        private final long startTime = System.currentTimeMillis();

        AnimatedZoomRunnable(float from, float to, float focusX, float focusY) {
            this.from = from;
            this.to = to;
            this.focusX = focusX;
            this.focusY = focusY;
        }

        @Override
        public void run() {
            // t runs from 0 to 1 over ZOOM_DURATION and is clamped there, so the last frame lands
            // exactly on the target scale.
            float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
            float wanted = from + (to - from) * interpolator.getInterpolation(t);
            float scale = getScale();
            if (scale > 0f) {
                // Scaling by wanted / current each frame makes the absolute scale follow the curve
                // whatever the last frame reached. For example, wanting 1.5 at a current 1.2
                // applies 1.25.
                float factor = wanted / scale;
                suppMatrix.postScale(factor, factor, focusX, focusY);
                checkAndDisplayMatrix();
            }
            if (t < 1f) {
                imageView.postOnAnimation(this);
            }
        }
    }

    /**
     * Slides a zoomed image on after a fling, within its bounds.
     */
    private class FlingRunnable implements Runnable {
        private final OverScroller scroller = new OverScroller(imageView.getContext());
        private int currentX;
        private int currentY;
        private boolean cancelled;

        void start(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            int viewW = viewWidth();
            int viewH = viewHeight();
            // the scroller runs on the image's left / top edge
            currentX = Math.round(rect.left);
            currentY = Math.round(rect.top);
            // On an axis where the image is larger than the view, the edge may range from viewW -
            // width up to 0: a 1500 px wide image in a 1000 px view may have its left edge
            // anywhere from -500 to 0. Otherwise min equals max equals current, which pins that
            // axis.
            int minX = rect.width() > viewW ? Math.round(viewW - rect.width()) : currentX;
            int maxX = rect.width() > viewW ? 0 : currentX;
            int minY = rect.height() > viewH ? Math.round(viewH - rect.height()) : currentY;
            int maxY = rect.height() > viewH ? 0 : currentY;
            // If both axes are pinned there is nothing to slide, and the scroller stays finished.
            if (minX != maxX || minY != maxY) {
                scroller.fling(currentX, currentY, velocityX, velocityY, minX, maxX, minY, maxY);
            }
        }

        void cancel() {
            // Stops the scroller and flags the runnable, so any frame already posted returns
            // without moving the image.
            cancelled = true;
            scroller.forceFinished(true);
        }

        @Override
        public void run() {
            // Re-posting stops once the fling is cancelled or the scroller has reached its end.
            if (cancelled || scroller.isFinished() || !scroller.computeScrollOffset()) {
                return;
            }
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            // Only the change since the last frame is applied, because suppMatrix already holds
            // the earlier moves; checkBounds then clamps as usual.
            suppMatrix.postTranslate(x - currentX, y - currentY);
            checkAndDisplayMatrix();
            currentX = x;
            currentY = y;
            imageView.postOnAnimation(this);
        }
    }
}
