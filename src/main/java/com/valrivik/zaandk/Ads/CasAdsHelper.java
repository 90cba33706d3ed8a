/*
 * Shows CAS banners and interstitials through the shared manager MyApp.adManager, with a wait
 * dialog covering each interstitial attempt. Every interstitial outcome ends by dismissing the
 * dialog and invoking the caller's AdFinished, including the case where no ad is ready.
 */
package com.valrivik.zaandk.Ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.valrivik.zaandk.MyApp;
import com.valrivik.zaandk.Utils.CustomDialog;
import com.cleversolutions.ads.AdCallback;
import com.cleversolutions.ads.AdError;
import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.AdStatusHandler;
import com.cleversolutions.ads.AdViewListener;
import com.cleversolutions.ads.android.CASBannerView;

public class CasAdsHelper {

    Context context;
    CustomDialog customDialog;
    int isShown = 0;

    public CasAdsHelper(Context context) {
        this.context = context;
        customDialog = new CustomDialog(context);
    }

    public void showBanner(LinearLayout layout) {
        // The banner is added to the layout before loading starts, so it holds its place even if
        // the load fails. Failures are only logged.
        CASBannerView mAdTopBanner = new CASBannerView(context, MyApp.adManager);
        mAdTopBanner.setAdListener(new AdViewListener() {
            @Override
            public void onAdViewLoaded(CASBannerView mCSView) {
                Log.e("fdsmflkm\u00f9dkfff", "loaded");
            }

            @Override
            public void onAdViewFailed(CASBannerView mCSView, AdError error) {
                Log.e("fdsmflkm\u00f9dkfff", error.getMessage());
            }

            @Override
            public void onAdViewPresented(CASBannerView mCSView, AdStatusHandler mCSHandler) {

            }

            @Override
            public void onAdViewClicked(CASBannerView mCSView) {

            }
        });
        mAdTopBanner.setSize(AdSize.getAdaptiveBannerInScreen(context));
        layout.addView(mAdTopBanner);
        mAdTopBanner.loadNextAd();

    }

    public void showInter(AdFinished adFinished) {

        // The dialog is shown before readiness is checked. Each branch below dismisses it, so any
        // new exit path must also dismiss it or the dialog stays on screen.
        customDialog.show("المرجو الإنتظار ...", false, false);

        // Nothing is loaded here. If the manager has no interstitial ready, the caller continues
        // at once without an ad.
        if (MyApp.adManager.isInterstitialReady()) {
            MyApp.adManager.showInterstitial((Activity) context, new AdCallback() {
                @Override
                public void onShown(AdStatusHandler mCSHandler) {

                }

                @Override
                public void onShowFailed(String errorMessage) {
                    customDialog.dismiss();
                    adFinished.onAdFinished();
                }

                @Override
                public void onClicked() {
                }

                // Closing the ad is the normal end of the flow. onShown and onComplete do nothing,
                // so the caller resumes only after a close or a show failure.
                @Override
                public void onClosed() {
                    customDialog.dismiss();
                    adFinished.onAdFinished();
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            customDialog.dismiss();
            adFinished.onAdFinished();
        }
    }

    /**
     * Empty, so native requests routed here by AdsController leave the placeholder unchanged.
     */
    public void showNative(LinearLayout layout) {

    }

    public interface AdFinished {
        public void onAdFinished();
    }

}
