/*
 * Copies each event and maps it through the view's current transform matrix into the space the
 * view is laid out in, where finger positions stay put as the photo moves under them. A drag
 * stores the finger position and the translation at its start, then sets the translation from the
 * total offset, so errors do not build up. Two fingers store distance, angle, scale and rotation
 * at their start and apply ratios and differences of those. Lifting one of two fingers re-anchors
 * the drag on the finger that stays down.
 */
package frame.ui.image;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.sylevia.activity.FrameEditorActivity;

/**
 * Moves the photo under the frame with one finger, and scales and rotates it with two. The view
 * itself is translated, scaled and rotated, so a snapshot of its container shows it as placed.
 * Finger positions are taken in the parent's coordinates, so they do not shift as the view moves.
 */
public class PhotoTouchListener implements View.OnTouchListener {

    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 10f;

    public final FrameEditorActivity activity;

    private float downX, downY;
    private float startTranslationX, startTranslationY;
    private float startDistance, startAngle;
    private float startScale, startRotation;
    private boolean multiTouch;

    public PhotoTouchListener(FrameEditorActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The copy is recycled in the finally block because MotionEvent.obtain copies come from a
        // shared pool; the original event is left untouched.
        MotionEvent parentEvent = MotionEvent.obtain(event);
        parentEvent.transform(view.getMatrix());
        try {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    multiTouch = false;
                    startDrag(view, parentEvent, 0);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // A third finger restarts the pinch from pointers 0 and 1 and from the current
                    // scale and rotation.
                    if (parentEvent.getPointerCount() >= 2) {
                        multiTouch = true;
                        startDistance = distance(parentEvent);
                        startAngle = angle(parentEvent);
                        startScale = view.getScaleX();
                        startRotation = view.getRotation();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (multiTouch && parentEvent.getPointerCount() >= 2) {
                        // Two fingers on the same spot would give a zero divisor, so the scale is
                        // left as it is.
                        if (startDistance > 0) {
                            float scale = startScale * distance(parentEvent) / startDistance;
                            scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                        }
                        // Fingers turning from horizontal to vertical move the angle from 0° to
                        // 90°, which adds 90° to the rotation the pinch began with.
                        view.setRotation(startRotation + angle(parentEvent) - startAngle);
                    } else if (!multiTouch) {
                        view.setTranslationX(startTranslationX + parentEvent.getX(0) - downX);
                        view.setTranslationY(startTranslationY + parentEvent.getY(0) - downY);
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // Back to dragging with the finger that stays down.
                    multiTouch = false;
                    // When pointer 0 lifts, index 1 becomes the dragging finger; otherwise pointer
                    // 0 keeps dragging.
                    int remaining = parentEvent.getActionIndex() == 0 ? 1 : 0;
                    startDrag(view, parentEvent, remaining);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    multiTouch = false;
                    break;
            }
        } finally {
            parentEvent.recycle();
        }
        return true;
    }

    private void startDrag(View view, MotionEvent parentEvent, int pointerIndex) {
        downX = parentEvent.getX(pointerIndex);
        downY = parentEvent.getY(pointerIndex);
        startTranslationX = view.getTranslationX();
        startTranslationY = view.getTranslationY();
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Screen y grows downward, so a positive angle turns clockwise, which matches the sign of View
     * rotation.
     */
    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
