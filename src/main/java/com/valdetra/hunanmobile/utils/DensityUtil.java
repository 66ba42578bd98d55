/*
 * Converts density-independent pixels to physical pixels using the screen density.
 */
package com.valdetra.hunanmobile.utils;

import android.content.Context;

/**
 * 单位转换
 */
public class DensityUtil {

    private DensityUtil() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("DensityUtil cannot be instantiated");
    }

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, which becomes 5 rather than 4.
        return (int) (dpValue * scale + 0.5f);
    }
}
