/*
 * Provides the yodo branch for AdsController without loading any ad. The banner call does nothing,
 * the interstitial reports completion at once and the native call hides the placeholder.
 */
package com.valrivik.zaandk.Ads;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.valrivik.zaandk.Utils.CustomDialog;

public class YodoAdsHelper {

    Context context;
    CustomDialog customDialog;


    public YodoAdsHelper(Context context) {
        this.context = context;
        customDialog = new CustomDialog(context);
    }

    public void showBanner(final LinearLayout layout) {

    }

    /**
     * Scales dp by densityDpi over DENSITY_DEFAULT (160). For example, 16 dp on a 320 dpi screen
     * gives 16 × 2 = 32 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources(); DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT); return px; }


    public void showInter(AdFinished adFinished) {
        adFinished.onAdFinished();
    }

    public void showNative(final LinearLayout adPlaceHolder) {
            adPlaceHolder.setVisibility(View.GONE);
    }


    public interface AdFinished {
        public void onAdFinished();
    }


}
