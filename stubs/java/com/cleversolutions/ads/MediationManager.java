// Stand-in for the CAS (CleverAdsSolutions) ad SDK (not served here; not rebuilt): fills no ad.
// No interstitial is ever ready; a show request answers onShowFailed on the main looper.
package com.cleversolutions.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MediationManager {
    public boolean isInterstitialReady() {
        return false;
    }

    public void showInterstitial(Activity activity, AdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onShowFailed("No Fill"));
    }
}
