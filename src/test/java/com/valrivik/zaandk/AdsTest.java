/*
 * Checks that AdsController, for each value of MyApp.adNetwork, still runs the interstitial's
 * completion callback and leaves banner containers as they are when no ad is served. setUp waits
 * for the app's startup requests, saves the configured network and starts a MyListActivity host.
 * The @After method puts the saved network back, because both tests overwrite that static field in
 * their loops.
 */
package com.valrivik.zaandk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.LinearLayout;

import com.cleversolutions.ads.android.CASBannerView;
import com.valrivik.zaandk.Ads.AdsController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 20: ads routed by MyApp.adNetwork through the no-fill stand-ins; the flows behind them go on. */
public class AdsTest extends JobTestBase {
    private static final String[] NETWORKS = {"unity", "yodo", "cas", "startapp"};
    private String network;
    private MyListActivity host;

    @Before
    public void setUp() {
        // The configuration (adNetwork "cas") builds MyApp.adManager.
        waitFor("MyApp's requests", () -> MyApp.currentStep == 11);
        network = MyApp.adNetwork;
        host = start(MyListActivity.class, null);
    }

    @After
    public void restoreNetwork() {
        MyApp.adNetwork = network;
    }

    @Test
    public void interstitialFinishesOnEveryNetwork() {
        for (String net : NETWORKS) {
            MyApp.adNetwork = net;
            // A one-element array, because the lambda can only capture effectively final locals
            // but must record the callback.
            boolean[] finished = {false};
            new AdsController(host).showInterstitialAd(() -> finished[0] = true);
            waitFor(net + " interstitial to finish", () -> finished[0]);
            Dialog wait = ShadowDialog.getLatestDialog();
            // The wait dialog must be closed once the flow finishes. A null latest dialog also
            // passes.
            assertFalse(net + " left the wait dialog", wait != null && wait.isShowing());
        }
    }

    /** CAS adds its view before loading and keeps it; the others add theirs only when an ad arrives. */
    @Test
    public void bannerLeavesContainerAsOnNoFill() {
        for (String net : NETWORKS) {
            MyApp.adNetwork = net;
            LinearLayout container = new LinearLayout(host);
            new AdsController(host).showBanner(container);
            // Idling the main looper lets queued banner callbacks run before the child count is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            boolean cas = net.equals("cas");
            assertEquals(net, cas ? 1 : 0, container.getChildCount());
            if (cas) {
                // The single child must be the banner view class itself, not a wrapper.
                assertEquals(CASBannerView.class, container.getChildAt(0).getClass());
            }
        }
    }
}
