/*
 * Splash screen that waits for the app configuration to finish before it opens MainActivity.
 * onCreate goes through checkPrivateDNSSettings straight to continueNormalInitialization, which
 * polls MyApp.currentStep on the handler until the value is 11. It then hides the loading views,
 * initialises Unity Ads when that network is selected, starts MainActivity and finishes.
 * startWebViewPrewarming shows a loading message and loads a page through WebViewScraper; on load,
 * error or timeout it records the outcome in isWebViewPrewarmed and calls
 * continueNormalInitialization again. onDestroy removes all pending polls.
 */
package com.valrivik.zaandk;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valrivik.zaandk.Utils.WebViewScraper;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import java.net.InetAddress;

public class SplashActivity extends AppCompatActivity {

    /**
     * Key of the global private DNS setting plus its mode values; isPrivateDNSEnabled treats any
     * non-empty value other than the off value as enabled.
     */
    private static final String PRIVATE_DNS_MODE_SETTING = "private_dns_mode";
    private static final String PRIVATE_DNS_OFF = "off";
    private static final String PRIVATE_DNS_AUTOMATIC = "opportunistic";
    private static final String PRIVATE_DNS_SPECIFIC = "hostname";

    // WebView scraping instance for pre-warming
    private WebViewScraper webViewScraper;
    /**
     * Starts as true, so the first poll waits 1000 ms unless pre-warming has already failed; a
     * failure or timeout sets it to false, which gives the next loop a 500 ms first delay.
     */
    private boolean isWebViewPrewarmed = true;

    // UI elements for loading state
    private ProgressBar loadingProgress;
    private TextView loadingMessage;
    /** Runs the polling below; its posts are removed when the screen is destroyed. */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));

        // Initialize UI elements for loading state
        loadingProgress = findViewById(R.id.loadingProgress);
        loadingMessage = findViewById(R.id.loadingMessage);

        checkPrivateDNSSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on this handler, which stops all
        // polling loops so none of them opens MainActivity after the splash is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts polling immediately; nothing in this method reads the DNS state.
     */
    private void checkPrivateDNSSettings() {
        continueNormalInitialization();
    }

    /**
     * Reads private_dns_mode from Settings.Global. A null value, a SecurityException or an
     * IllegalArgumentException falls back to checkDNSAlternative. Otherwise any non-empty value
     * other than off, such as opportunistic or hostname, counts as enabled.
     */
    private boolean isPrivateDNSEnabled() {
        try {
            String privateDnsMode = Settings.Global.getString(getContentResolver(), PRIVATE_DNS_MODE_SETTING);
            if (privateDnsMode == null) {
                return checkDNSAlternative();
            }

            return (privateDnsMode != null) &&
                    !privateDnsMode.equals(PRIVATE_DNS_OFF) &&
                    !privateDnsMode.isEmpty();
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return checkDNSAlternative();
        }
    }

    /**
     * Returns true when the host address string of any DNS server on the active network contains
     * one of four provider domain names. No active network, no link properties, no match or any
     * exception all give false.
     */
    private boolean checkDNSAlternative() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    getSystemService(CONNECTIVITY_SERVICE);
            Network activeNetwork = connectivityManager.getActiveNetwork();

            if (activeNetwork != null) {
                LinkProperties linkProperties = connectivityManager.getLinkProperties(activeNetwork);
                if (linkProperties != null) {
                    for (InetAddress dns : linkProperties.getDnsServers()) {
                        // Check for common private DNS providers
                        String dnsAddress = dns.getHostAddress();
                        if (dnsAddress != null && (dnsAddress.contains("dns.google") ||
                                dnsAddress.contains("cloudflare-dns.com") ||
                                dnsAddress.contains("dns.adguard.com") ||
                                dnsAddress.contains("dns.quad9.net"))) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The first check runs after 1000 or 500 ms, then every 500 ms until currentStep is 11 or the
     * screen is destroyed. Each call starts its own independent polling loop.
     */
    private void continueNormalInitialization() {
        // Poll until the app configuration reaches its final step, then open the main screen
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Waits for step 11 of MyApp.currentStep, which is set outside this class; until
                // it is reached, the loop keeps re-posting itself.
                if (MyApp.currentStep == 11) {
                    // The handler was created with the no-argument constructor during construction
                    // on the main thread, so run already executes on the UI thread and this block
                    // runs at once.
                    runOnUiThread(() -> {
                        loadingProgress.setVisibility(View.GONE);
                        loadingMessage.setVisibility(View.GONE);
                    });
                    // Only Unity is set up here, with test mode false and an empty listener. Every
                    // branch then starts MainActivity and calls finish, so the back button does
                    // not return to the splash.
                    if (MyApp.adNetwork.equalsIgnoreCase("unity")) {
                        UnityAds.initialize(getApplicationContext(), MyApp.unityAppID, false, new IUnityAdsInitializationListener() {
                            @Override
                            public void onInitializationComplete() {

                            }

                            @Override
                            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {

                            }
                        });
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    } else if (MyApp.adNetwork.equalsIgnoreCase("yodo")) {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();

                    } else {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();

                    }

                } else {
                    // Re-posts the same Runnable, so each loop keeps exactly one pending timer.
                    handler.postDelayed(this, 500);
                }
            }
        }, isWebViewPrewarmed ? 1000 : 500);
    }

    /**
     * Both posts run on the UI thread in order, so the views show the loading message before
     * WebViewScraper.getInstance is called and the page load starts.
     */
    private void startWebViewPrewarming() {
        runOnUiThread(() -> {
            loadingProgress.setVisibility(View.VISIBLE);
            loadingMessage.setVisibility(View.VISIBLE);
            loadingMessage.setText("جاري تحضير المحتوى...");
        });

        // Pre-warm the WebView
        runOnUiThread(() -> {
            webViewScraper = WebViewScraper.getInstance(this);
            String preWarmUrl = "https://shahiid4u.net";

            webViewScraper.loadPageHtml(preWarmUrl, new WebViewScraper.WebViewScraperCallback() {
                @Override
                public void onHtmlLoaded(String html) {
                    Log.d("SplashActivity", "WebViewScraper pre-warming completed successfully");
                    // Set before continueNormalInitialization is called, so the new loop's first
                    // check comes after 1000 ms.
                    isWebViewPrewarmed = true;
                    runOnUiThread(() -> {
                        loadingMessage.setText("تم تحضير المحتوى بنجاح");
                    });
                    continueNormalInitialization();
                }

                @Override
                public void onError(String error) {
                    Log.w("SplashActivity", "WebViewScraper pre-warming failed: " + error);
                    // Failure and timeout both set the flag to false before continuing, so the new
                    // loop's first check comes after 500 ms instead of 1000.
                    isWebViewPrewarmed = false;
                    runOnUiThread(() -> {
                        loadingMessage.setText("تحضير المحتوى...");
                    });
                    continueNormalInitialization();
                }

                @Override
                public void onTimeout() {
                    Log.w("SplashActivity", "WebViewScraper pre-warming timed out");
                    isWebViewPrewarmed = false;
                    runOnUiThread(() -> {
                        loadingMessage.setText("تحضير المحتوى...");
                    });
                    continueNormalInitialization();
                }
            });
        });
    }
}
