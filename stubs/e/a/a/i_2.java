package e.a.a;

import android.content.res.Resources;

/**
 * Stand-in for the image picker library's helper class (not served by any registry):
 * b converts density-independent pixels into pixels.
 */
public class i_2 {

    public static int b(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
