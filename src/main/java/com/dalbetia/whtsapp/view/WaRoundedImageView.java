package com.dalbetia.whtsapp.view;

import android.content.Context;
import android.util.AttributeSet;

import com.github.siyamed.shapeimageview.ShaderImageView;
import com.github.siyamed.shapeimageview.shader.RoundedShader;
import com.github.siyamed.shapeimageview.shader.ShaderHelper;

public class WaRoundedImageView extends ShaderImageView {

    public RoundedShader roundedDrawable;

    public WaRoundedImageView(Context context, AttributeSet attrs){
        super(context, attrs);


    }

    @Override
    public ShaderHelper createImageViewHelper() {
        roundedDrawable = new RoundedShader();
        return roundedDrawable;
    }

    public final void setRadius(int value){

        // roundedDrawable stays null until the superclass calls createImageViewHelper(), so a
        // radius set before that is dropped and getRadius returns 0.
        if(roundedDrawable != null) {
            roundedDrawable.setRadius(value);
            invalidate();
        }
    }

    public final int getRadius(){
        if(roundedDrawable != null)
            return roundedDrawable.getRadius();
        else
            return 0;
    }
}
