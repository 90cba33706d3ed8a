// Stand-in for the Unity Ads SDK banners (not served here; not rebuilt): fills no ad.
package com.unity3d.services.banners;

public class UnityBannerSize {
    public UnityBannerSize(int width, int height) {
    }
}
