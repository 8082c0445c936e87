/*
 * Draws a horizontal line under each item of a list. getItemOffsets reserves a strip under every
 * item as tall as the drawable's intrinsic height. onDraw paints the drawable across each strip,
 * starting inset from the list's left padding and ending at its right padding, so the line stays
 * clear of the items.
 */
package com.lormevio.accounting.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the drawable (its intrinsic height) below each item, inset from the left.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int inset;

    public DividerDecoration(Drawable divider, int insetPx) {
        this.divider = divider;
        this.inset = insetPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With left padding 16 and an inset of 72, the line starts at x = 88.
        int left = parent.getPaddingLeft() + inset;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            // getBottom is the laid-out position and ignores translationY.
            int top = parent.getChildAt(i).getBottom();
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
