/*
 * Shows Unity banners and interstitials using placement ids held in MyApp. An interstitial request
 * shows a wait dialog, loads the interstitial placement and calls show only inside the load
 * success callback. Every load failure, show failure and show completion dismisses the dialog and
 * invokes AdFinished. Both the banner and interstitial paths cast the stored context to Activity,
 * so the helper must be built with one.
 */
package com.valrivik.zaandk.Ads;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.valrivik.zaandk.MyApp;
import com.valrivik.zaandk.Utils.CustomDialog;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class UnityAdsHelper {


    Context context;
    CustomDialog customDialog;

    public UnityAdsHelper(Context context) {
        this.context = context;
        customDialog = new CustomDialog(context);
    }

    public void showBanner(LinearLayout layout){
        BannerView bottomBanner;
        // This builds a fixed 320 by 50 banner for the MyApp.unityBanner placement. The cast
        // throws ClassCastException if the context is not an Activity.
        bottomBanner = new BannerView((Activity) context, MyApp.unityBanner, new UnityBannerSize(320, 50));
        bottomBanner.setListener(new BannerView.Listener() {
            @Override
            public void onBannerLoaded(BannerView bannerAdView) {
                // The banner joins the layout only after it loads. The other listener methods just
                // defer to the base listener, so a failed load leaves the layout unchanged.
                layout.addView(bannerAdView);
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                super.onBannerFailedToLoad(bannerAdView, errorInfo);
            }

            @Override
            public void onBannerLeftApplication(BannerView bannerView) {
                super.onBannerLeftApplication(bannerView);

            }

            @Override
            public void onBannerClick(BannerView bannerView) {
                super.onBannerClick(bannerView);
            }
        });
        bottomBanner.load();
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

        // Show runs only after the load callback confirms the placement loaded, so the wait dialog
        // covers both the load time and the display.
        IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                UnityAds.show((Activity) context, MyApp.unityInterstitial, new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                        customDialog.dismiss();
                        adFinished.onAdFinished();
                    }

                    @Override
                    public void onUnityAdsShowStart(String placementId) {

                    }

                    @Override
                    public void onUnityAdsShowClick(String placementId) {

                    }

                    @Override
                    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                        customDialog.dismiss();
                        adFinished.onAdFinished();
                    }
                });


            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                customDialog.dismiss();
                adFinished.onAdFinished();
            }
        };

        UnityAds.load(MyApp.unityInterstitial, loadListener);

    }





}
