// Stand-in for the Hyphenate (Easemob) chat SDK (not rebuilt): dp to pixel conversion, from the
// display density.
package com.hyphenate.util;

import android.content.Context;

public class DensityUtil {

    private DensityUtil() {
    }

    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
