// Stand-in for the Unity Ads SDK (not served here; not rebuilt): fills no ad.
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
