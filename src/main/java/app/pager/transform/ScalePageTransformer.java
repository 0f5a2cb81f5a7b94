package app.pager.transform;

import android.view.View;

import app.pager.widget.PageTransformer;

/**
 * Scale Page Transformer
 * <p>
 * Scales the image in/out according to the left/right neighbour scrolling
 */
public class ScalePageTransformer implements PageTransformer {


    @Override
    public void transformPage(View view, float position) {

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            view.setScaleX(Math.max(.65f, 1 - Math.abs(position)));
            // Scale floors at 0.65 and alpha at 0.3: position 0.5 gives scale 0.65 and alpha 0.5;
            // position 0.2 gives scale 0.8 and alpha 0.8.
            view.setScaleY(Math.max(.65f, 1 - Math.abs(position)));
            view.setAlpha(Math.max(.3f, 1 - Math.abs(position)));
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
