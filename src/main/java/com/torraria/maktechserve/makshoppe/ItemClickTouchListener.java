/*
 * Works as an item touch listener on a RecyclerView: each intercepted event goes to a
 * GestureDetector, and when the detector reports a single tap the listener gets the adapter
 * position of the row under the finger. It never claims an event, so scrolling and the rows' own
 * click handling keep working.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Reports a single tap on a row of a RecyclerView with the row's position. */
public final class ItemClickTouchListener implements RecyclerView.OnItemTouchListener {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public ItemClickTouchListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the tap on the up event, which is when
                // onItemClick fires.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a row whose
            // data is changing; the value is passed on unchanged.
            listener.onItemClick(view.getChildAdapterPosition(child));
        }
        // Returning false leaves the event with the RecyclerView and its children.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
