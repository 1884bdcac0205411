/*
 * Picks camera preview and picture sizes from a list of supported sizes through a lazily created
 * shared instance; both public getters apply the same width-based rule.
 */
package com.belvitec.fiberhome.util;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择相机预览/拍照尺寸
 */
public class MyCamParaUtils {
    private static MyCamParaUtils instance;

    private final Comparator<Camera.Size> sizeComparator = new Comparator<Camera.Size>() {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            // Sizes are ordered by width only and heights are ignored; the sort is stable, so
            // sizes with equal widths keep their relative order.
            return lhs.width == rhs.width ? 0 : (lhs.width > rhs.width ? 1 : -1);
        }
    };

    public static synchronized MyCamParaUtils getInstance() {
        if (instance == null) {
            instance = new MyCamParaUtils();
        }
        return instance;
    }

    public Camera.Size getPreviewSize(List<Camera.Size> sizes, int minWidth) {
        return pick(sizes, minWidth);
    }

    public Camera.Size getPictureSize(List<Camera.Size> sizes, int minWidth) {
        return pick(sizes, minWidth);
    }

    /**
     * 宽度不小于minWidth的最小尺寸，都小于时取最大的
     */
    private Camera.Size pick(List<Camera.Size> sizes, int minWidth) {
        // A copy is sorted so the caller's list keeps its order.
        List<Camera.Size> sorted = new ArrayList<Camera.Size>(sizes);
        Collections.sort(sorted, sizeComparator);
        // For widths 640, 1280 and 1920, minWidth 1000 gives 1280; with minWidth 2000 none
        // qualifies and 1920 is returned. An empty list makes the fallback throw
        // IndexOutOfBoundsException, so sizes must not be empty.
        for (Camera.Size s : sorted) {
            if (s.width >= minWidth) {
                return s;
            }
        }
        return sorted.get(sorted.size() - 1);
    }
}
