// Stand-in for the CAS (CleverAdsSolutions) ad SDK (not served here; not rebuilt): fills no ad.
package com.cleversolutions.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
