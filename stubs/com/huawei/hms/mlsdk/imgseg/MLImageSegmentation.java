// Stand-in for Huawei ML Kit (com.huawei.hms.mlsdk.imgseg, not served here): a segmentation result.
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

public class MLImageSegmentation {
    private final Bitmap foreground;

    MLImageSegmentation(Bitmap foreground) {
        this.foreground = foreground;
    }

    /** The picture with its background made transparent. */
    public Bitmap getForeground() {
        return this.foreground;
    }
}
