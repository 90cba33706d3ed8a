/*
 * Routes banner, interstitial and native ad requests to one of four network helpers, chosen by the
 * string MyApp.adNetwork. That string is read afresh on every call. The constructor builds all
 * helpers up front with the same context, so changing the network value takes effect on the next
 * call without rebuilding anything. Interstitial calls wrap the caller's callback in the chosen
 * helper's own AdFinished type, because each helper declares its own interface.
 */
package com.valrivik.zaandk.Ads;

import android.content.Context;
import android.widget.LinearLayout;

import com.valrivik.zaandk.MyApp;

public class AdsController {

    private YodoAdsHelper yodoAdsHelper;
    private UnityAdsHelper unityAdsHelper;
    private CasAdsHelper casAdsHelper;
    private StartAppAdsHelper startAppAdsHelper;
    private Context context;

    /**
     * The context is passed to every helper, and the Unity banner and interstitial paths and the
     * CAS interstitial cast it to Activity, so it should be an Activity.
     */
    public AdsController(Context c) {
        this.context = c;
        yodoAdsHelper = new YodoAdsHelper(context);
        unityAdsHelper = new UnityAdsHelper(context);
        casAdsHelper = new CasAdsHelper(context);
        startAppAdsHelper = new StartAppAdsHelper(context);
    }

    /**
     * Matching ignores case, so "Unity" or "CAS" selects those helpers. Any value that is not
     * yodo, unity or cas falls through to StartApp.
     */
    public void showBanner(LinearLayout layout) {
        if (MyApp.adNetwork.equalsIgnoreCase("yodo")) {
            yodoAdsHelper.showBanner(layout);
        } else if (MyApp.adNetwork.equalsIgnoreCase("unity")) {
            unityAdsHelper.showBanner(layout);
        } else if (MyApp.adNetwork.equalsIgnoreCase("cas")) {
            casAdsHelper.showBanner(layout);
        } else {
            startAppAdsHelper.showBanner(layout);
        }
    }

    public void showInterstitialAd(final AdFinished adFinished) {

        if (MyApp.adNetwork.equalsIgnoreCase("yodo")) {
            yodoAdsHelper.showInter(new YodoAdsHelper.AdFinished() {
                @Override
                public void onAdFinished() {
                    adFinished.onAdFinished();
                }
            });
        } else if (MyApp.adNetwork.equalsIgnoreCase("unity")) {
            unityAdsHelper.showInter(new UnityAdsHelper.AdFinished() {
                @Override
                public void onAdFinished() {
                    adFinished.onAdFinished();
                }
            });
        } else if (MyApp.adNetwork.equalsIgnoreCase("cas")) {
            casAdsHelper.showInter(new CasAdsHelper.AdFinished() {
                @Override
                public void onAdFinished() {
                    adFinished.onAdFinished();
                }
            });
        } else {
            startAppAdsHelper.showInter(new StartAppAdsHelper.AdFinished() {
                @Override
                public void onAdFinished() {
                    adFinished.onAdFinished();
                }
            });
        }

    }

    /**
     * Only yodo and cas have native handling. For unity, StartApp or any other value the
     * placeholder is left untouched.
     */
    public void showNative(LinearLayout adPlaceHolder) {

        if (MyApp.adNetwork.equalsIgnoreCase("yodo")) {
            yodoAdsHelper.showNative(adPlaceHolder);
        } else if (MyApp.adNetwork.equalsIgnoreCase("cas")) {
            casAdsHelper.showNative(adPlaceHolder);
        }


    }

    public interface AdFinished {
        public void onAdFinished();
    }
}
