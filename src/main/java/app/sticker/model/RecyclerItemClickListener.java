/*
 * Turns taps on a RecyclerView's items into item clicks without taking the touch stream away from
 * the items. onInterceptTouchEvent watches every event and feeds it to a GestureDetector while it
 * lies over an item. It reports that item when the detector sees a tap end.
 */
package app.sticker.model;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a single tap on a RecyclerView item with the item's view and adapter position. The
 * events still reach the items themselves.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClick {
        void onItemClick(View view, int position);
    }

    private final OnItemClick listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClick listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true on the up event of
                // a single tap, which is the signal onInterceptTouchEvent acts on.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(child);
            // NO_POSITION comes back for an item whose adapter position isn't known, such as one
            // being removed, so no click is reported for it.
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(child, position);
            }
        }
        // Never intercepts, so RecyclerView never routes the gesture to onTouchEvent below, and
        // the items and scrolling keep working.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
