// Stand-in for the CAS (CleverAdsSolutions) ad SDK (not served here; not rebuilt): fills no ad.
// The banner loads nothing: loadNextAd() reports onAdViewFailed (no fill) on the main looper.
package com.cleversolutions.ads.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cleversolutions.ads.AdError;
import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.AdViewListener;
import com.cleversolutions.ads.MediationManager;

public class CASBannerView extends FrameLayout {
    private AdViewListener listener;

    public CASBannerView(Context context, MediationManager manager) {
        super(context);
    }

    public void setAdListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void setSize(AdSize size) {
    }

    public void loadNextAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdViewFailed(this, new AdError("No Fill"));
        });
    }
}
