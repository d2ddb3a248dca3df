/*
 * Handles drags itself: on press it records the row under the finger and dims it to half opacity,
 * and on release it restores opacity and reports from and to positions to the DropListener.
 * dragFrom holds the pressed row between those events and returns to INVALID_POSITION afterwards.
 */
package com.melrerex.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows are dragged to a new place: the row pressed is lifted while the finger moves,
 * and on release the DropListener is told where it went.
 */
class ReorderListView extends ListView {
    private DropListener dropListener;
    private int dragFrom = INVALID_POSITION;

    ReorderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Position under the finger, or INVALID_POSITION outside every row; MOVE ignores it.
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        // These four actions return true without calling super, so the base list's own handling of
        // them doesn't run.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragFrom = position;
                lift(0.5f);
                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP:
                lift(1f);
                // Drops only between two different valid rows: pressing row 2 and releasing over
                // row 5 calls drop(2, 5); releasing on row 2 or outside the rows calls nothing.
                if (dropListener != null && dragFrom != INVALID_POSITION && position != INVALID_POSITION && position != dragFrom) {
                    dropListener.drop(dragFrom, position);
                }
                dragFrom = INVALID_POSITION;
                return true;
            case MotionEvent.ACTION_CANCEL:
                lift(1f);
                dragFrom = INVALID_POSITION;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void lift(float alpha) {
        // Child views count from the first visible row: dragFrom 7 with row 5 first visible gives
        // child 2; a row off screen or INVALID_POSITION yields null.
        View row = getChildAt(dragFrom - getFirstVisiblePosition());
        if (row != null) {
            row.setAlpha(alpha);
        }
    }

    interface DropListener {
        void drop(int from, int to);
    }
}
