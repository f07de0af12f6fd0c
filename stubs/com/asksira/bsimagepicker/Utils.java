package com.asksira.bsimagepicker;

import android.content.res.Resources;

/**
 * Stand-in for the image picker library's helper class (not served by any registry):
 * dp2px converts density-independent pixels into pixels.
 */
public class Utils {

    public static int dp2px(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
