// Stand-in for the CAS (CleverAdsSolutions) ad SDK (not served here; not rebuilt): fills no ad.
package com.cleversolutions.ads;

import android.content.Context;

public class AdSize {
    public static AdSize getAdaptiveBannerInScreen(Context context) {
        return new AdSize();
    }
}
