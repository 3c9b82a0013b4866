/*
 * Converts between dp, sp and pixels using the context's display density, rounding to the nearest
 * whole unit.
 */
package com.beltavan.itlms.util;

import android.content.Context;

/**
 * 尺寸换算工具
 */
public class DensityUtils {

    /**
     * dp 转 px
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds the result: at density 1.5, 45dp gives 67.5 + 0.5,
        // which becomes 68 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * dip 转 px，与 dpToPx 相同
     */
    public static int dip2px(Context context, float dip) {
        return dpToPx(context, dip);
    }

    /**
     * px 转 dip
     */
    public static int px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 3.0, 100 px gives 33.33 + 0.5, which is truncated to 33 dp.
        return (int) (px / density + 0.5f);
    }

    /**
     * sp 转 px
     */
    public static int sp2px(Context context, float sp) {
        // scaledDensity also includes the user's font-size setting, so sp results grow with larger
        // system text.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }
}
