/*
 * Lays out a changing number of image views in a grid of square cells. setUrls copies the list,
 * makes sure enough ImageView children exist, loads the shown ones with Glide, hides the rest, and
 * then asks for layout. onMeasure and onLayout both work out the cell from the width, the shown
 * count and the column count, so all three read the same shownCount. The "+n" TextView is added
 * once, stays the last child, and is placed over the last shown cell.
 */
package com.melmenia.xmly.view.gridlayout.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of Glide-loaded images shared by NineGridLayout and MultiImageView: one image shows
 * large, four show two by two, others three a row; at most nine unless showAll, with "+n"
 * over the ninth when some are left out.
 */
abstract class ImageGrid extends ViewGroup {
    private static final int MAX = 9;

    private final List<String> urls = new ArrayList<>();
    private final List<ImageView> images = new ArrayList<>();
    private final TextView more;
    private final int gap;
    protected boolean showAll;

    ImageGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The gap between cells is 4dp in pixels, for example 8 at density 2.
        gap = (int) (4 * getResources().getDisplayMetrics().density);
        more = new TextView(context);
        more.setGravity(Gravity.CENTER);
        more.setTextColor(Color.WHITE);
        more.setTextSize(20);
        more.setBackgroundColor(0x66000000);
        more.setVisibility(GONE);
        addView(more);
    }

    /** Called with the tapped image and its index in the url list. */
    protected abstract void onImageClick(View view, int position, String url);

    protected void setUrls(List<String> list) {
        urls.clear();
        if (list != null) {
            urls.addAll(list);
        }
        int shown = shownCount();
        // Views are only ever added, never removed. Later calls with fewer urls reuse them and
        // hide the extras.
        while (images.size() < shown) {
            final ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int index = images.size();
            // The index is fixed when the view is made, but the url is read from urls at click
            // time, so a reused view reports the current list.
            image.setOnClickListener(v -> onImageClick(v, index, urls.get(index)));
            images.add(image);
            addView(image, getChildCount() - 1); // "+n" stays on top
        }
        for (int i = 0; i < images.size(); i++) {
            ImageView image = images.get(i);
            if (i < shown) {
                image.setVisibility(VISIBLE);
                Glide.with(getContext()).load(urls.get(i))
                        .placeholder(new ColorDrawable(0xFFD8D8D8))
                        .error(new ColorDrawable(0xFFD8D8D8))
                        .centerCrop()
                        .into(image);
            } else {
                image.setVisibility(GONE);
            }
        }
        // With showAll, shown equals the url count, so hidden is 0 and the overlay stays gone. For
        // example, 12 urls without showAll give 9 shown and "+3".
        int hidden = urls.size() - shown;
        more.setVisibility(hidden > 0 ? VISIBLE : GONE);
        more.setText("+" + hidden);
        requestLayout();
    }

    private int shownCount() {
        return showAll ? urls.size() : Math.min(MAX, urls.size());
    }

    private int columns() {
        int n = shownCount();
        return n == 1 ? 1 : n == 4 ? 2 : 3;
    }

    private int cellSize(int width) {
        int inner = width - getPaddingLeft() - getPaddingRight();
        // One image takes two thirds of the inner width. Any other count uses a third of it after
        // the gaps, so four images get third-size cells in two columns.
        return shownCount() == 1 ? inner * 2 / 3 : (inner - 2 * gap) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int n = shownCount();
        int cell = Math.max(0, cellSize(width));
        // This is ceiling division: 5 images over 3 columns give (5 + 2) / 3 = 2 rows. With width
        // 330, no padding and gap 8, the cell is (330 - 16) / 3 = 104 and the height is 2 * 104 +
        // 8 = 216.
        int rows = n == 0 ? 0 : (n + columns() - 1) / columns();
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = Math.max(0, cellSize(getWidth()));
        int columns = columns();
        int shown = shownCount();
        // The loop is also bounded by images.size(), because a showAll set after setUrls can make
        // shownCount larger than the number of views made.
        for (int i = 0; i < shown && i < images.size(); i++) {
            int left = getPaddingLeft() + (i % columns) * (cell + gap);
            int top = getPaddingTop() + (i / columns) * (cell + gap);
            images.get(i).layout(left, top, left + cell, top + cell);
            if (i == shown - 1 && more.getVisibility() == VISIBLE) {
                more.layout(left, top, left + cell, top + cell);
            }
        }
    }
}
