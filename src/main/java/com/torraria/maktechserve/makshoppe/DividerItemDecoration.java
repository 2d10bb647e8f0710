/*
 * Draws the theme's android:listDivider drawable between RecyclerView items. getItemOffsets
 * reserves a gap after each item equal to the drawable's intrinsic size, and onDraw paints the
 * drawable into that gap, spanning the list's padded width or height. The constructor sets the
 * orientation to vertical, so the gap sits below each child.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * This array holds a single attribute, so index 0 of the styled attributes is listDivider.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        // Recycling returns the TypedArray to the system pool. The drawable has already been taken
        // out, so it stays usable.
        styledAttributes.recycle();

        orientation = LinearLayoutManager.VERTICAL;
    }

    @Override
    public final void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {

        if (orientation == LinearLayoutManager.VERTICAL) {
            // Adds only a bottom inset: a 2px-high divider adds 2px under every item, the last one
            // included.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {

            // Padding is excluded so the line spans only the content area.
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Starts below the child's bottom margin so the drawable lands in the inset that
                // getItemOffsets reserved.
                final int top  = child.getBottom()   + params.bottomMargin;
                final int bottom = top               + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

        } else {

            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                final int left  = child.getRight() + params.rightMargin;
                final int right = left            + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
