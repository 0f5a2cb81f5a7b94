/*
 * Tracks one gesture at a time in fields kept between calls. ACTION_DOWN starts a drag, a second
 * finger switches to pinching from that moment's spacing and scale, and lifting back to one finger
 * re-anchors the drag so the view does not jump. Drag deltas use raw screen positions, which stay
 * put as the view moves under the finger. Pinch spacing is measured in the view's space and
 * multiplied back by its scale.
 */
package com.lormeza.neon.photo.editor.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on with one finger, and scales it with a two-finger pinch. The view's
 * translation and scale are changed; its layout stays as it is.
 */
public class PreviewTouchListener implements View.OnTouchListener {
    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 8f;

    private float lastRawX;
    private float lastRawY;
    private float startSpacing;
    private float startScale = 1f;
    private boolean pinching;

    public PreviewTouchListener() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.pinching = false;
                this.lastRawX = event.getRawX();
                this.lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    this.startSpacing = spacing(event, view);
                    this.startScale = view.getScaleX();
                    // Fingers 10 px apart or closer do not start a pinch, which keeps a tiny
                    // divisor from making the scale leap; the gesture goes on as a drag.
                    this.pinching = this.startSpacing > 10f;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.pinching && event.getPointerCount() >= 2) {
                    // Scale follows the ratio of the spacings: begun at scale 1 with the fingers
                    // 100 px apart, 250 px gives 2.5, and 5 px gives 0.05, which is clamped to
                    // 0.2.
                    float scale = this.startScale * spacing(event, view) / this.startSpacing;
                    scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                } else if (!this.pinching) {
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    view.setTranslationX(view.getTranslationX() + rawX - this.lastRawX);
                    view.setTranslationY(view.getTranslationY() + rawY - this.lastRawY);
                    this.lastRawX = rawX;
                    this.lastRawY = rawY;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifting pointer is still counted in this event, so a count of 2 means one
                // finger stays down; with three or more fingers nothing changes here.
                if (event.getPointerCount() <= 2) {
                    // Back to one finger: it drags from where it is now.
                    this.pinching = false;
                    // If pointer 1 lifts, the remaining index is 0 and the offset below is zero,
                    // so the anchor is just pointer 0's raw position.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    // getX/getY are in the view's scaled space; getRawX/getRawY are pointer 0's.
                    this.lastRawX = event.getRawX() + (event.getX(remaining) - event.getX(0)) * view.getScaleX();
                    this.lastRawY = event.getRawY() + (event.getY(remaining) - event.getY(0)) * view.getScaleY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.pinching = false;
                break;
            default:
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what keeps the later moves of the
        // gesture coming to this listener.
        return true;
    }

    /** The fingers' distance on the screen: getX/getY are in the view's space, which its scale divides. */
    private static float spacing(MotionEvent event, View view) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        // Fingers 50 px apart in the view's space at scale 2 give 100 px.
        return (float) Math.sqrt(dx * dx + dy * dy) * view.getScaleX();
    }
}
