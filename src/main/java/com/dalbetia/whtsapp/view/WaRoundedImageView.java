package com.dalbetia.whtsapp.view;

import android.content.Context;
import android.util.AttributeSet;

import c.q.d.e.a_2;
import c.q.d.e.b_2;
import c.q.d.e.c_2;

public class WaRoundedImageView extends c_2 {

    public a_2 roundedDrawable;

    public WaRoundedImageView(Context context, AttributeSet attrs){
        super(context, attrs);


    }

    @Override
    public b_2 a() {
        roundedDrawable = new a_2();
        return roundedDrawable;
    }

    public final void setRadius(int value){

        // roundedDrawable stays null until the superclass calls a(), so a radius set before that
        // is dropped and getRadius returns 0.
        if(roundedDrawable != null) {
            roundedDrawable.s(value);
            invalidate();
        }
    }

    public final int getRadius(){
        if(roundedDrawable != null)
            return roundedDrawable.r();
        else
            return 0;
    }
}
