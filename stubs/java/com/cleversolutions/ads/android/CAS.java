// Stand-in for the CAS (CleverAdsSolutions) ad SDK (not served here; not rebuilt): fills no ad.
// Builds the MediationManager: CAS.buildManager().withCasId(id).build(context).
package com.cleversolutions.ads.android;

import android.content.Context;

import com.cleversolutions.ads.MediationManager;

public class CAS {
    public static ManagerBuilder buildManager() {
        return new ManagerBuilder();
    }

    public static class ManagerBuilder {
        public ManagerBuilder withCasId(String casId) {
            return this;
        }

        public MediationManager build(Context context) {
            return new MediationManager();
        }
    }
}
