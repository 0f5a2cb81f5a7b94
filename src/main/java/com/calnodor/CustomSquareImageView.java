/*
 * An ImageView whose height follows its width: after normal measuring, the width argument is set
 * as both its measured width and its measured height.
 */
package com.calnodor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomSquareImageView extends ImageView {


    public CustomSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(widthMeasureSpec,  widthMeasureSpec);



    }

}
