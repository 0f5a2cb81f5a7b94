// Stand-in for Huawei ML Kit (com.huawei.hms.mlsdk.imgseg, not served here): segmentation options.
package com.huawei.hms.mlsdk.imgseg;

public class MLImageSegmentationSetting {
    private final int analyzerType;
    private final boolean exact;

    private MLImageSegmentationSetting(int analyzerType, boolean exact) {
        this.analyzerType = analyzerType;
        this.exact = exact;
    }

    int getAnalyzerType() {
        return this.analyzerType;
    }

    boolean isExact() {
        return this.exact;
    }

    public static class Factory {
        private int analyzerType;
        private boolean exact = true;

        public Factory setAnalyzerType(int analyzerType) {
            this.analyzerType = analyzerType;
            return this;
        }

        public Factory setExact(boolean exact) {
            this.exact = exact;
            return this;
        }

        public MLImageSegmentationSetting create() {
            return new MLImageSegmentationSetting(this.analyzerType, this.exact);
        }
    }
}
