// Stand-in for the CAS (CleverAdsSolutions) ad SDK (not served here; not rebuilt): fills no ad.
package com.cleversolutions.ads;

public interface AdStatusHandler {
}
