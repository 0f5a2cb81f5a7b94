/*
 * Rotates each page about its horizontal axis while cancelling the pager's sideways slide, so
 * pages flip in place and only the page within half a page of centre is visible.
 */
package app.pager.transform;

import android.view.View;

import app.pager.widget.PageTransformer;

/**
 * Flip Page Transformer
 * <p>
 * Mimics image flipping
 */
public class FlipPageTransformer implements PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        view.setTranslationX(-position * view.getWidth());
        view.setCameraDistance(1000000000);

        if (position < 0.5 && position > -0.5) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }

        if (position < -1f) {
            view.setAlpha(0f);
        } else if (position <= 0f) {
            view.setAlpha(1f);
            // At position -0.5 the angle is 180 × 1.5 = 270 degrees, rising to 360 at 0, which
            // looks the same as no rotation.
            view.setRotationX(180 * (1f - Math.abs(position) + 1f));
        } else if (position <= 1f) {
            view.setAlpha(1f);
            view.setRotationX(-180 * (1f - Math.abs(position) + 1f));
        } else {
            view.setAlpha(0f);
        }
    }
}
