/* Stand-in for Google Play services (ads), which no reachable registry serves: called members only. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    private final int width, height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as given (dp) and a tenth of that high, at least 50. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, width / 10));
    }

    int getHeightInPixels(Context context) {
        return (int) ((height < 0 ? 50 : height) * context.getResources().getDisplayMetrics().density);
    }
}
