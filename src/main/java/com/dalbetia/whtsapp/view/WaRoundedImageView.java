/*
 * Image view from the shapeimageview library that draws its image through a RoundedShader, so the
 * picture gets rounded corners. The superclass asks createImageViewHelper for its shader helper,
 * and the view keeps that shader so the corner radius can be read and changed later.
 */
package com.dalbetia.whtsapp.view;

import android.content.Context;
import android.util.AttributeSet;

import com.github.siyamed.shapeimageview.ShaderImageView;
import com.github.siyamed.shapeimageview.shader.RoundedShader;
import com.github.siyamed.shapeimageview.shader.ShaderHelper;

public class WaRoundedImageView extends ShaderImageView {

    public RoundedShader roundedShader;

    public WaRoundedImageView(Context context, AttributeSet attrs){
        super(context, attrs);


    }

    /**
     * Keeping the returned shader is what lets setRadius and getRadius reach the instance the
     * superclass draws with.
     */
    @Override
    public ShaderHelper createImageViewHelper() {
        roundedShader = new RoundedShader();
        return roundedShader;
    }

    public final void setRadius(int value){

        // roundedShader stays null until the superclass calls createImageViewHelper(), so a
        // radius set before that is dropped and getRadius returns 0.
        if(roundedShader != null) {
            roundedShader.setRadius(value);
            // Redraws so the new radius shows right away.
            invalidate();
        }
    }

    public final int getRadius(){
        if(roundedShader != null)
            return roundedShader.getRadius();
        else
            return 0;
    }
}
