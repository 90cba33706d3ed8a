// Stand-in for the StartApp (Start.io) ad SDK (not served here; not rebuilt): fills no ad.
package com.startapp.sdk.adsbase;

public class Ad {
}
