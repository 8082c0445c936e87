/*
 * Draws a grid of gaps between items. getItemOffsets reserves a strip as wide as the drawable to
 * the right of each item and one as tall as the drawable below it. onDraw fills both strips for
 * every attached child, so neighbouring items are separated on both axes.
 */
package com.lormevio.accounting.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of the drawable's size right of and below each item and paints the drawable in it.
 */
public class DrawableItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable drawable;

    public DrawableItemDecoration(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int right = child.getRight() + drawable.getIntrinsicWidth();
            int bottom = child.getBottom() + drawable.getIntrinsicHeight();
            // The first piece is the column to the right of the child, running from its top down
            // to the bottom of the gap. For a child at (0,0,100,50) and a 4×4 drawable, this
            // column is (100,0,104,54).
            drawable.setBounds(child.getRight(), child.getTop(), right, bottom);
            drawable.draw(c);
            // The second piece is the row under the child, (0,50,104,54) in the example, so the
            // corner square is painted by both draws.
            drawable.setBounds(child.getLeft(), child.getBottom(), right, bottom);
            drawable.draw(c);
        }
    }
}
