/*
 * Shows StartApp banners and interstitials. The banner view is attached only once an ad arrives,
 * and each interstitial request creates, loads and shows a fresh StartAppAd under a wait dialog.
 */
package com.valrivik.zaandk.Ads;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.valrivik.zaandk.Utils.CustomDialog;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppAdsHelper {

    Context context;
    CustomDialog customDialog;

    public StartAppAdsHelper(Context context) {
        this.context = context;
        customDialog = new CustomDialog(context);
    }

    public void showBanner(LinearLayout layout){
        // The banner is not added here. onReceiveAd attaches it, so a failed load leaves the
        // layout unchanged.
        final Banner mBanner = new Banner(context);
        mBanner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mBanner.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                layout.addView(view);
            }
            @Override
            public void onFailedToReceiveAd(View view) {
            }
            @Override
            public void onImpression(View view) {
            }
            @Override
            public void onClick(View view) {
            }
        });
        mBanner.loadAd();

    }

    public interface AdFinished {
        public void onAdFinished();
    }

    public interface rewardFinished {
        public void onrewardFinished();
        public void onrewardGranted();
    }

    public void showInter(AdFinished adFinished) {

        customDialog.show("المرجو الإنتظار ...", false, false);
        // A new StartAppAd is created on every call, so nothing is preloaded and the wait dialog
        // stays up for the whole network load.
        final StartAppAd startAppAd = new StartAppAd( context );
        // Load an Ad
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onFailedToReceiveAd(Ad ad) {
                customDialog.dismiss();
                adFinished.onAdFinished();
            }
            @Override
            public void onReceiveAd(Ad ad) {
                // On success this listener dismisses the dialog, runs the caller's callback and
                // shows the ad.
                adFinished.onAdFinished();
                customDialog.dismiss();
                startAppAd.showAd();
            }
        });
    }


}
