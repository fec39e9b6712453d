/*
 * Shows the items through a ViewPager whose adapter repeats them LOOPS times and starts in the
 * middle, so swiping can go either way for a long time while each position maps to an item by
 * modulo. A main-thread runnable advances one page per interval and posts itself again; touches
 * and attaching remove and repost it, so a finger pauses turning, and detaching removes it. The
 * dot row is rebuilt on each setPages or setPageIndicator and follows the pager through
 * onPageSelected.
 */
package com.melmenia.xmly.view.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melmenia.xmly.view.convenientbanner.holder.CBViewHolderCreator;
import com.melmenia.xmly.view.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

/**
 * Looping banner: a ViewPager of the pages the holders make, turning by itself every
 * startTurning(ms) (paused while touched), with a row of indicator dots.
 */
public class ConvenientBanner<T> extends LinearLayout {
    // pages offered to the pager per data item, so it can loop both ways
    private static final int LOOPS = 300;

    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private final ViewPager pager;
    private final LinearLayout dots;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<T> data = new ArrayList<>();
    private CBViewHolderCreator holderCreator;
    private int[] dotRes;
    private long turnMillis;
    private boolean turning;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (!turning) {
                return;
            }
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            // A single item never moves, but the runnable still reposts itself.
            if (data.size() > 1) {
                int next = pager.getCurrentItem() + 1;
                // At the last page it jumps without animation to the middle. count and middle are
                // both multiples of the item count, so the last page shows the last item and the
                // middle the first, and the order carries on.
                if (next >= count) {
                    pager.setCurrentItem(middle(), false);
                } else {
                    pager.setCurrentItem(next, true);
                }
            }
            handler.postDelayed(this, turnMillis);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout frame = new FrameLayout(context);
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager = new ViewPager(context);
        // A ViewPager needs an id for its state to be saved and restored.
        pager.setId(View.generateViewId());
        frame.addView(pager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        int pad = dp(8);
        dots.setPadding(pad, pad, pad, pad);
        // The dots sit over the bottom of the pager; setPageIndicatorAlign casts to these
        // FrameLayout params.
        frame.addView(dots, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
    }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        data.clear();
        if (datas != null) {
            data.addAll(datas);
        }
        // A new adapter per call drops the old pages; starting in the middle leaves about LOOPS /
        // 2 rounds of swiping each way.
        pager.setAdapter(new BannerAdapter());
        pager.setCurrentItem(middle(), false);
        buildDots();
        return this;
    }

    /** Turns to the next page every ms milliseconds. */
    public ConvenientBanner startTurning(long ms) {
        turnMillis = ms;
        turning = true;
        // Removing first keeps repeated calls from stacking several runnables.
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, ms);
        return this;
    }

    /** {unselected, selected} drawable ids of the dots. */
    public ConvenientBanner setPageIndicator(int[] pageIndicatorId) {
        dotRes = pageIndicatorId;
        buildDots();
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dots.getLayoutParams();
        switch (align) {
            case ALIGN_PARENT_LEFT:
                lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case ALIGN_PARENT_RIGHT:
                lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            default:
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
        }
        dots.setLayoutParams(lp);
        return this;
    }

    private int middle() {
        // With 4 items the adapter has 1200 pages and this is 600, and 600 % 4 = 0 shows the first
        // item; fewer than two items need no looping and start at 0.
        return data.size() > 1 ? data.size() * (LOOPS / 2) : 0;
    }

    private void buildDots() {
        dots.removeAllViews();
        // Dots appear only with both drawables given and at least two items.
        if (dotRes == null || dotRes.length < 2 || data.size() < 2) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = lp.rightMargin = dp(3);
            dots.addView(dot, lp);
        }
        // Marks the current page's dot at once rather than waiting for the next page change.
        showDot(pager.getCurrentItem());
    }

    private void showDot(int position) {
        if (data.isEmpty() || dotRes == null || dotRes.length < 2) {
            return;
        }
        // Maps a looped position back to its item: page 603 of 4 items is item 3.
        int real = position % data.size();
        for (int i = 0; i < dots.getChildCount(); i++) {
            ((ImageView) dots.getChildAt(i)).setImageResource(i == real ? dotRes[1] : dotRes[0]);
        }
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    // a finger on the banner holds the turning
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (turning) {
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(turn);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(turn);
                // After a release the next turn waits a whole interval.
                handler.postDelayed(turn, turnMillis);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Turning resumes on reattach, since detaching removed the runnable.
        if (turning) {
            handler.removeCallbacks(turn);
            handler.postDelayed(turn, turnMillis);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaves no turn pending for a banner that is off the window.
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @SuppressWarnings("unchecked")
    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Two or more items repeat LOOPS times; zero or one item gives that many pages with no
            // looping.
            return data.size() > 1 ? data.size() * LOOPS : data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new holder and view are made for every page; the holder fills its view with the
            // item at position modulo the item count.
            int real = position % data.size();
            Holder<T> holder = (Holder<T>) holderCreator.createHolder();
            View view = holder.createView(getContext());
            container.addView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            holder.UpdateUI(getContext(), real, data.get(real));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
