/*
 * Moves a view with one finger and scales and rotates it with two, changing only its translation,
 * scale, rotation and pivot properties. Every touch event goes first to a ScaleRotateDetector
 * whose callbacks, in the inner ScaleRotateListener, build a TransformState and apply it through
 * the static helpers. The one-finger path tracks a single active pointer and moves the view only
 * while the detector reports no gesture in progress. Touch coordinates are in the view's own
 * space, so deltas are mapped through the view's matrix before being added to its translation.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

import app.gesture.ScaleRotateDetector;
import app.photo.util.Vector2D;

import com.Eldero.activity.SuitEditorActivity;

/**
 * Touch listener that moves the view with one finger and scales and rotates it with two.
 */
public class GestureTouchListener implements View.OnTouchListener {

    /**
     * Each flag turns off its part of a gesture; with translation off, onTouch returns before the
     * one-finger handling.
     */
    public boolean rotateEnabled = true;
    public boolean translateEnabled = true;
    public boolean scaleEnabled = true;

    /**
     * Bounds on the view's total scale, passed on in each TransformState.
     */
    public float minScale = 0.3f;
    public float maxScale = 4.0f;
    public ScaleRotateDetector scaleDetector;
    /**
     * Id of the finger driving one-finger moves; INVALID_POINTER_ID after the last finger lifts or
     * on cancel.
     */
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Touch-down point in the view's local coordinates; moves never update it.
     */
    public float lastX;
    public float lastY;


    /**
     * Changes the pivot but shifts the translation so the view stays where it was on screen. For
     * example, at scale 2 with pivot (0,0) the origin maps to x=0, and after moving the pivot to
     * (100,0) it maps to 100+2*(0-100)=-100, so translationX grows by 100.
     */
    public static void setPivotKeepPosition(View view, float pivotX, float pivotY) {
        if (view.getPivotX() == pivotX && view.getPivotY() == pivotY) {
            return;
        }

        // We need to remap position in order to keep actual location on screen after changing pivot.
        float[] before = {0, 0};
        view.getMatrix().mapPoints(before);
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        float[] after = {0, 0};
        view.getMatrix().mapPoints(after);
        view.setTranslationX(view.getTranslationX() - (after[0] - before[0]));
        view.setTranslationY(view.getTranslationY() - (after[1] - before[1]));
    }

    public static void applyState(View view, TransformState transformState) {
        applyTransform(view, transformState);
    }

    /**
     * The pivot is set first so that the following scale and rotation turn around the gesture's
     * start focus.
     */
    public static void applyTransform(View view, TransformState transformState) {
        setPivotKeepPosition(view, transformState.pivotX, transformState.pivotY);
        translateView(view, transformState.translationX, transformState.translationY);

        // Multiplies the current scale by the step's factor and clamps it: current 3.5 with factor
        // 1.5 gives 5.25, stored as 4.0.
        float scale = Math.max(transformState.minScale, Math.min(transformState.maxScale, view.getScaleX() * transformState.scale));
        view.setScaleX(scale);
        view.setScaleY(scale);

        float rotation = view.getRotation() + transformState.rotation;
        rotation = normalizeAngle(rotation);
        view.setRotation(rotation);
    }

    /**
     * Wraps once by 360: 190 becomes -170 and -200 becomes 160.
     */
    public static float normalizeAngle(float angle) {
        if (angle > 180) {
            return angle - 360;
        } else if (angle < -180) {
            return angle + 360;
        }
        return angle;
    }

    /**
     * Move view as in plane (parallel to screen).
     *
     * @param view View to move.
     * @param tx   Delta vector.
     * @param ty   Delta vector.
     */
    public static void translateView(View view, float tx, float ty) {
        // mapVectors applies the view's scale and rotation but not its translation, turning a
        // local delta into a parent offset; at scale 2 a local move of 10 becomes 20.
        float[] delta = new float[]{tx, ty};
        view.getMatrix().mapVectors(delta);
        view.setTranslationX(view.getTranslationX() + delta[0]);
        view.setTranslationY(view.getTranslationY() + delta[1]);
    }

    public GestureTouchListener() {
        scaleDetector = new ScaleRotateDetector(new ScaleRotateListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {


        // The detector sees every event, including those that also drive one-finger moves.
        scaleDetector.onTouchEvent(v, event);
        if (!translateEnabled) {
            return true;
        }

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // A touch on this view takes the edit state off the activity's current and
                // previous stickers.
                if (SuitEditorActivity.currentSticker != null) {
                    SuitEditorActivity.currentSticker.setInEdit(false);
                }
                if(SuitEditorActivity.previousSticker != null) {
                    SuitEditorActivity.previousSticker.setInEdit(false);

                }

                System.out.println("touch value" + event.getX());
                if(SuitEditorActivity.currentSticker!=null) {
                    SuitEditorActivity.currentSticker.setInEdit(false);
                }

                final float x = event.getX();
                final float y = event.getY();

                lastX = x;
                lastY = y;
                activePointerId = event.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // If the active pointer is not in this event, the move is ignored.
                final int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex != -1) {
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);

                    // Only move if the scale detector isn't processing a gesture.
                    if (!scaleDetector.isInProgress()) {
                        // lastX is not updated because the view follows the finger, so the
                        // finger's local position keeps returning to the touch-down point and the
                        // delta stays relative to it.
                        final float dx = x - lastX;
                        final float dy = y - lastY;
                        translateView(v, dx, dy);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_POINTER_UP: {
                // Extracts the index of the finger that went up from the packed action value.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;

        }
        return true;
    }

    /**
     * One gesture step's changes (scale factor, added rotation, translation, pivot) plus the scale
     * limits to clamp against.
     */
    public static class TransformState {
        public float rotation;
        public float scale;
        public float minScale;
        public float maxScale;
        public float translationX;
        public float translationY;
        public float pivotX;
        public float pivotY;
    }

    /**
     * Converts detector callbacks into TransformStates using the focus and span recorded at the
     * gesture's start.
     */
    public class ScaleRotateListener extends ScaleRotateDetector.ScaleGestureListener {

        public final Vector2D startSpanVector = new Vector2D();
        public float startX;
        public float startY;

        @Override
        public boolean onScaleBegin(View view, ScaleRotateDetector detector) {
            startX = detector.getFocusX();
            startY = detector.getFocusY();
            startSpanVector.set(detector.getCurrentSpanVector());
            return true;
        }

        @Override
        public boolean onScale(View view, ScaleRotateDetector detector) {
            TransformState transformState = new TransformState();
            // Disabled parts get neutral values: scale 1, rotation 0 and no translation, so
            // applyTransform leaves them unchanged.
            transformState.scale = scaleEnabled ? detector.getScaleFactor() : 1;
            transformState.rotation = rotateEnabled ? Vector2D.angleBetween(startSpanVector, detector.getCurrentSpanVector()) : 0;
            transformState.translationX = translateEnabled ? detector.getFocusX() - startX : 0;
            transformState.translationY = translateEnabled ? detector.getFocusY() - startY : 0;
            // The pivot stays at the start focus for the whole gesture, so scaling and rotating
            // turn around where the fingers first met.
            transformState.pivotX = startX;
            transformState.pivotY = startY;
            transformState.minScale = minScale;
            transformState.maxScale = maxScale;

            applyState(view, transformState);

            return false;
        }
    }

}
