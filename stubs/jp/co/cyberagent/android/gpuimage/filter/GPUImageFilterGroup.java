// Stand-in for GPUImage 2.1.0's GPUImageFilterGroup (jp.co.cyberagent.android:gpuimage): applies its filters one after another on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters = new ArrayList<>();

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    @Override
    protected void filterPixels(int[] pixels) {
        for (GPUImageFilter filter : filters) {
            filter.filterPixels(pixels);
        }
    }
}
