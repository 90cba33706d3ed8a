/*
 * Finds a playable video for one title and hands it to a native player. onCreate reads the page
 * link and title details from the intent extras, shows a loading dialog and calls loadContent.
 * loadContent fetches the page HTML through WebViewScraper, parses it with Jsoup on a worker
 * thread and takes the href of the first .btn.watch element. performIframeScraping passes that
 * href to an IframeScraper attached to the layout, loads the reported iframe source into the
 * visible WebView and makes its host the allowedDomain for later navigation checks.
 * CustomWebViewClient strips ads, records the title in the stored continue-watching list, and on
 * the first .mp4 request starts ExternalCimaPlayerActivity and finishes this activity; every
 * failure path dismisses the loading dialog and shows the not-found dialog, whose dismissal
 * finishes the activity.
 */
package com.valrivik.zaandk.WeCima;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.valrivik.zaandk.Ads.StartAppAdsHelper;
import com.valrivik.zaandk.Ads.UnityAdsHelper;
import com.valrivik.zaandk.Ads.YodoAdsHelper;
import com.valrivik.zaandk.Models.ContentModel;
import com.valrivik.zaandk.R;
import com.valrivik.zaandk.Utils.CustomDialog;
import com.valrivik.zaandk.Utils.IframeScraper;
import com.valrivik.zaandk.Utils.LoadingDialog;
import com.valrivik.zaandk.Utils.NotFoundDialog;
import com.valrivik.zaandk.Utils.TinyDB;
import com.valrivik.zaandk.Utils.WebViewScraper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class CimaVideoServerActivity extends AppCompatActivity {

    /**
     * Player WebView; it is made visible only in onIframeFound, and all its navigation and
     * resource requests pass through CustomWebViewClient.
     */
    WebView mywebview;
    UnityAdsHelper unityAdsHelper;
    /**
     * link is the page that loadContent scrapes, and together with title and poster it forms the
     * continue-watching entry saved in onPageFinished.
     */
    private String link, title, poster,webLink;
    /**
     * contentId is also part of that entry; every int here is read with getInt in onCreate, so a
     * missing extra reads as 0.
     */
    private int seasonNumber, episodeNumber,contentId;
    private String serieTitle;
    private boolean istv;

    StartAppAdsHelper startAppAdsHelper;
    CustomDialog customDialog;
    NotFoundDialog notFoundDialog;
    LoadingDialog loadingDialog;
    TinyDB tinyDB;
    YodoAdsHelper yodoAdsHelper;
    FrameLayout loadingOverlay;
    /**
     * Host of the iframe player, set in onIframeFound; while it is null, isAllowedUrl lets every
     * URL through, so navigation is unrestricted until the player host is known.
     */
    private String allowedDomain = null; // Store the allowed domain
    private String searchLink;

    /**
     * Extract domain from URL
     */
    private String extractDomain(String url) {
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            Log.e("DomainExtraction", "Error extracting domain from: " + url, e);
            return null;
        }
    }

    /**
     * Checks whether a URL belongs to the allowed domain
     */
    private boolean isAllowedUrl(String url) {
        if (allowedDomain == null) {
            return true; // Allow all URLs until we establish the allowed domain
        }

        try {
            // Worked cases with allowedDomain "player.example.com": host "cdn.player.example.com"
            // passes the subdomain suffix test, host "example.com" passes because allowedDomain
            // ends with ".example.com", and "other.com" fails; a URL whose host is empty fails all
            // three tests.
            String urlDomain = new URL(url).getHost();

            // Check if the URL domain matches or is a subdomain of the allowed domain
            boolean isAllowed = urlDomain != null && (
                    urlDomain.equals(allowedDomain) ||
                            urlDomain.endsWith("." + allowedDomain) ||
                            allowedDomain.endsWith("." + urlDomain)
            );

            Log.d("DomainControl", "URL: " + url + " | Domain: " + urlDomain + " | Allowed: " + isAllowed);
            return isAllowed;

        } catch (Exception e) {
            Log.e("DomainControl", "Error checking URL: " + url, e);
            // Once a domain is known, a URL that cannot be parsed is refused rather than allowed.
            return false;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cima_video_server);
        // Hides the status bar so the player page fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        customDialog = new CustomDialog(this);
        notFoundDialog = new NotFoundDialog(this);
        loadingDialog = new LoadingDialog(this);
        yodoAdsHelper = new YodoAdsHelper(this);

        mywebview = findViewById(R.id.mywebview);
        setupWebViewSettings();
        // The client is attached before any load, so ad filtering, navigation checks and .mp4
        // detection see every request from the first page on.
        mywebview.setWebViewClient(new CustomWebViewClient()); // Add WebViewClient for URL control

        unityAdsHelper = new UnityAdsHelper(this);
        startAppAdsHelper = new StartAppAdsHelper(this);
        getIntent().getExtras().getString("streamLink");

        // getExtras() is dereferenced directly, so this activity must be started with an extras
        // bundle; a missing string key reads as null.
        link = getIntent().getExtras().getString("link");
        title = getIntent().getExtras().getString("title");
        poster = getIntent().getExtras().getString("poster");
        contentId = getIntent().getExtras().getInt("id");

        istv = getIntent().getExtras().getBoolean("istv");
        seasonNumber = getIntent().getExtras().getInt("season");
        episodeNumber = getIntent().getExtras().getInt("episode");

        // Created before loadContent runs, so onPageFinished can read and write the
        // continue-watching list.
        tinyDB=new TinyDB(this);

        // The dialog stays up through both scraping stages; each success or failure path below
        // dismisses it.
        loadingDialog.show("جاري البحث عن الفيديو...", "يرجى الانتظار أثناء البحث عن مصدر الفيديو");

        loadContent();
    }

    /**
     * Load content using simple HTML scraping
     */
    private void loadContent() {
        // runOnUiThread runs the block at once when it is already on the UI thread, as it is when
        // called from onCreate, so the scraper is always started from the UI thread.
        runOnUiThread(() -> {
            WebViewScraper scraper = WebViewScraper.getInstance(this);
            scraper.loadPageHtml(link, new WebViewScraper.WebViewScraperCallback() {
                @Override
                public void onError(String error) {
                    // Dialog work is posted with runOnUiThread so it runs on the UI thread,
                    // whichever thread delivers the callback.
                    runOnUiThread(() -> {
                        loadingDialog.dismiss();
                        notFoundDialog.show(false, new NotFoundDialog.onExit() {
                            @Override
                            public void onDismiss() {
                                finish();
                            }
                        }, false);
                    });
                }

                @Override
                public void onHtmlLoaded(String html) {
                    // Process HTML on background thread
                    Thread processThread = new Thread(() -> {
                        // Jsoup parsing runs on this worker so a large page does not block the UI
                        // thread; any exception during parsing or selection reaches the catch and
                        // ends in the not-found dialog.
                        try {
                            // Parse HTML with Jsoup
                            Document doc = Jsoup.parse(html);

                            // Remove ad elements
                            doc.select(".ignielAdBlock, .adblock-outer, .adblock-inner").remove();

                            // Find watch button
                            Element watchButton = doc.selectFirst(".btn.watch");

                            // Only the first element carrying both the btn and watch classes is
                            // used, and its raw href attribute is passed on; Jsoup's attr returns
                            // an empty string when the attribute is absent.
                            if (watchButton != null) {
                                String href = watchButton.attr("href");

                                // Process iframe on main thread
                                runOnUiThread(() -> {
                                    // Posted back to the UI thread because IframeScraper is a view
                                    // that gets added to the layout.
                                    loadingDialog.updateMessage("جاري تجهيز مصدر الفيديو...");
                                    performIframeScraping(href);
                                });
                            } else {
                                // A page without a watch button has no source to follow, so the
                                // activity ends through the not-found dialog.
                                runOnUiThread(() -> {
                                    loadingDialog.dismiss();
                                    notFoundDialog.show(false, new NotFoundDialog.onExit() {
                                        @Override
                                        public void onDismiss() {
                                            finish();
                                        }
                                    }, false);
                                });
                            }
                        } catch (Exception e) {
                            runOnUiThread(() -> {
                                loadingDialog.dismiss();
                                notFoundDialog.show(false, new NotFoundDialog.onExit() {
                                    @Override
                                    public void onDismiss() {
                                        finish();
                                    }
                                }, false);
                            });
                        }
                    });

                    // The worker is not kept; its only outputs are the runnables it posts to the
                    // UI thread.
                    processThread.start();
                }

                @Override
                public void onTimeout() {
                    runOnUiThread(() -> {
                        loadingDialog.dismiss();
                        notFoundDialog.show(false, new NotFoundDialog.onExit() {
                            @Override
                            public void onDismiss() {
                                finish();
                            }
                        }, false);
                    });
                }
            });
        });
    }

    /**
     * Perform iframe scraping and display in WebView
     */
    private void performIframeScraping(String targetUrl) {
        // Create IframeScraper instance
        IframeScraper iframeScraper = new IframeScraper(this);

        // Add the scraper to the view hierarchy (invisible)
        ViewGroup rootView = findViewById(android.R.id.content);
        // IframeScraper is a view, so it must be in the window to load pages; 1×1 pixel layout
        // params keep it attached but practically invisible.
        rootView.addView(iframeScraper, new FrameLayout.LayoutParams(1, 1));

        // Start scraping with callback
        iframeScraper.scrapeIframe(targetUrl, new IframeScraper.IframeScraperCallback() {
            @Override
            public void onIframeFound(String iframeSrc) {
                // This callback hands off to the visible WebView. allowedDomain is set before
                // loadUrl, so links and redirects inside the player page are checked against the
                // player's own host.
                Log.d("fklfdmffffds","Success! Found iframe src: " + iframeSrc);
                loadingDialog.updateMessage("جاري تحميل مشغل الفيديو...");

                // Extract and set the allowed domain for this video player
                allowedDomain = extractDomain(iframeSrc);
                Log.d("DomainControl", "Allowed domain set to: " + allowedDomain);

                // Set orientation and display the webview with the iframe URL
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // Landscape is requested before the page loads. The loading dialog is then kept up
                // for a fixed 2000 ms after loadUrl, not until onPageFinished.
                mywebview.setVisibility(View.VISIBLE);

                // Load the iframe URL in the webview
                mywebview.loadUrl(iframeSrc);

                // Dismiss loading dialog after a delay
                mywebview.postDelayed(() -> loadingDialog.dismiss(), 2000);
            }

            @Override
            public void onNoIframeFound() {
                // A target page with no iframe means there is no player source, and it is handled
                // like a scrape error.
                Log.w("IframeScraper", "No iframe found in the page");
                loadingDialog.dismiss();
                notFoundDialog.show(false, new NotFoundDialog.onExit() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }
                }, false);
            }

            @Override
            public void onError(String error) {
                // The error text goes only to the log; the user sees the same not-found dialog.
                Log.e("IframeScraper", "Error occurred: " + error);
                loadingDialog.dismiss();
                notFoundDialog.show(false, new NotFoundDialog.onExit() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }
                }, false);
            }

            @Override
            public void onTimeout() {
                // On timeout the activity ends through the not-found dialog, as in the other
                // failure paths.
                Log.w("IframeScraper", "Scraping operation timed out");
                loadingDialog.dismiss();
                notFoundDialog.show(false, new NotFoundDialog.onExit() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }
                }, false);
            }
        });
    }

    /**
     * Custom WebViewClient that controls which URLs can be loaded
     */
    class CustomWebViewClient extends WebViewClient {



        // Use thread-safe collection to track processed URLs
        private final Set<String> processedUrls = Collections.synchronizedSet(new HashSet<>());

        /**
         * Runs two scripts in the loaded page. The first runs at once: it removes nodes matched by
         * broad id, class, src and inline-style selectors, clears document-level click and touch
         * handlers, hides fixed divs with a high z-index or a half-black background after 1 s, and
         * re-hides matches every 2 s. The second runs 3 s later.
         */
        private void injectAdBlockingScript(WebView webView) {
            // Selectors such as [class*="ad"] are substring tests, so they match any id or class
            // containing those letters, for example "ads-box" or "shadow". The first pass removes
            // such nodes outright, while the repeating pass only hides them and skips video and
            // iframe tags.
            String adBlockingJS = "(function() {" +
                    "    try {" +
                    "        /* Remove ad overlays and popups */" +
                    "        var adSelectors = [" +
                    "            '[id*=\"ad\"]'," +
                    "            '[class*=\"ad\"]'," +
                    "            '[id*=\"popup\"]'," +
                    "            '[class*=\"popup\"]'," +
                    "            '[id*=\"overlay\"]'," +
                    "            '[class*=\"overlay\"]'," +
                    "            '[id*=\"banner\"]'," +
                    "            '[class*=\"banner\"]'," +
                    "            'iframe[src*=\"ads\"]'," +
                    "            'iframe[src*=\"doubleclick\"]'," +
                    "            'iframe[src*=\"googlesyndication\"]'," +
                    "            '.advertisement'," +
                    "            '.ads'," +
                    "            '.popup'," +
                    "            '.modal'," +
                    "            '[style*=\"position: fixed\"]'," +
                    "            '[style*=\"position:fixed\"]'," +
                    "            'div[style*=\"z-index: 999\"]'," +
                    "            'div[style*=\"z-index:999\"]'," +
                    "            'div[style*=\"z-index: 9999\"]'," +
                    "            'div[style*=\"z-index:9999\"]'" +
                    "        ];" +
                    "        " +
                    "        adSelectors.forEach(function(selector) {" +
                    "            var elements = document.querySelectorAll(selector);" +
                    "            elements.forEach(function(el) {" +
                    "                if (el && el.parentNode) {" +
                    "                    el.parentNode.removeChild(el);" +
                    "                }" +
                    "            });" +
                    "        });" +
                    "        " +
                    "        /* Remove click interceptors */" +
                    "        document.onclick = null;" +
                    "        document.onmousedown = null;" +
                    "        document.onmouseup = null;" +
                    "        document.ontouchstart = null;" +
                    "        document.ontouchend = null;" +
                    "        " +
                    "        /* Enable right click */" +
                    "        document.oncontextmenu = null;" +
                    "        " +
                    "        /* Remove event listeners that might block video interaction */" +
                    "        var video = document.querySelector('video');" +
                    "        if (video) {" +
                    "            video.onclick = null;" +
                    "            video.onmousedown = null;" +
                    "            video.ontouchstart = null;" +
                    "        }" +
                    "        " +
                    "        /* Try to remove specific ad containers */" +
                    "        setTimeout(function() {" +
                    "            var suspiciousDivs = document.querySelectorAll('div');" +
                    "            suspiciousDivs.forEach(function(div) {" +
                    "                var style = window.getComputedStyle(div);" +
                    "                if (style.position === 'fixed' && " +
                    "                    (parseInt(style.zIndex) > 1000 || " +
                    "                     style.background === 'rgba(0, 0, 0, 0.5)' ||" +
                    "                     style.backgroundColor === 'rgba(0, 0, 0, 0.5)')) {" +
                    "                    div.style.display = 'none';" +
                    "                }" +
                    "            });" +
                    "        }, 1000);" +
                    "        " +
                    "        /* Continuously remove ads that might load later */" +
                    "        setInterval(function() {" +
                    "            adSelectors.forEach(function(selector) {" +
                    "                var elements = document.querySelectorAll(selector);" +
                    "                elements.forEach(function(el) {" +
                    "                    if (el && el.parentNode && " +
                    "                        !el.tagName.toLowerCase().includes('video') &&" +
                    "                        !el.tagName.toLowerCase().includes('iframe')) {" +
                    "                        el.style.display = 'none';" +
                    "                    }" +
                    "                });" +
                    "            });" +
                    "        }, 2000);" +
                    "        " +
                    "    } catch(e) {" +
                    "        console.log('Ad blocking script error:', e);" +
                    "    }" +
                    "})();";

            // evaluateJavascript must be called on the UI thread, where onPageFinished runs; the
            // null callback discards the script's result.
            webView.evaluateJavascript(adBlockingJS, null);

            // Additional aggressive ad blocking
            webView.postDelayed(() -> {
                // Posted 3000 ms later on the WebView's handler, so it runs against whatever page
                // is loaded at that moment. A fixed element with a z-index above 999 is hidden
                // only when it covers more than 80% of both viewport sides; with a 1920×1080
                // viewport it must be wider than 1536 and taller than 864 px. Video elements get
                // native controls and pointer events.
                String aggressiveAdBlock = "(function() {" +
                        "    try {" +
                        "        /* Remove all elements with suspicious styling */" +
                        "        var allElements = document.querySelectorAll('*');" +
                        "        for (var i = 0; i < allElements.length; i++) {" +
                        "            var el = allElements[i];" +
                        "            var style = window.getComputedStyle(el);" +
                        "            if (style.position === 'fixed' && parseInt(style.zIndex) > 999) {" +
                        "                var rect = el.getBoundingClientRect();" +
                        "                if (rect.width > window.innerWidth * 0.8 && rect.height > window.innerHeight * 0.8) {" +
                        "                    el.style.display = 'none';" +
                        "                }" +
                        "            }" +
                        "        }" +
                        "        " +
                        "        /* Remove transparent overlays */" +
                        "        var transparentOverlays = document.querySelectorAll('div[style*=\"opacity: 0\"]');" +
                        "        transparentOverlays.forEach(function(el) {" +
                        "            if (el.onclick || el.addEventListener) {" +
                        "                el.style.display = 'none';" +
                        "            }" +
                        "        });" +
                        "        " +
                        "        /* Force enable video controls */" +
                        "        var videos = document.querySelectorAll('video');" +
                        "        videos.forEach(function(video) {" +
                        "            video.controls = true;" +
                        "            video.style.pointerEvents = 'auto';" +
                        "        });" +
                        "        " +
                        "    } catch(e) {" +
                        "        console.log('Aggressive ad blocking error:', e);" +
                        "    }" +
                        "})();";

                webView.evaluateJavascript(aggressiveAdBlock, null);
            }, 3000);
        }

        /**
         * Each pattern is a plain substring test against the lowercased URL, so patterns must stay
         * lowercase. They match anywhere in the URL, so an ads host is matched by "//ads." or
         * ".ads." and not by a name such as "uploads.".
         */
        private boolean isAdUrl(String url) {
            String[] adUrlPatterns = {
                    "googleadservices.com",
                    "googlesyndication.com",
                    "googletagmanager.com",
                    "doubleclick.net",
                    "facebook.com/tr",
                    "google-analytics.com",
                    "googletagservices.com",
                    "adsystem.com",
                    "amazon-adsystem.com",
                    "advertising.com",
                    "adsystem",
                    "popads",
                    "popcash",
                    "propellerads",
                    "exdynsrv",
                    "syndication",
                    "adskeeper",
                    "mgid.com",
                    "outbrain.com",
                    "taboola.com",
                    "smartadserver.com",
                    "adsummos.com",
                    "adnxs.com",
                    "adsrvr.org",
                    "/ads/",
                    "/ad/",
                    "/advertisement/",
                    "/tracking/",
                    "/analytics/",
                    "ads.yahoo.com",
                    "adsystem",
                    "/popunder",
                    "/popup",
                    "clickadu.com",
                    "adcash.com",
                    "hilltopads.net",
                    "juicyads.com",
                    "trafficjunky.com",
                    "exoclick.com",
                    "plugrush.com",
                    "ero-advertising.com",
                    "adxpansion.com",
                    "advertisingcash.com",
                    "popmyads.com",
                    "adsterra.com",
                    "propellerads.com",
                    "revcontent.com",
                    "content.ad",
                    "bidvertiser.com",
                    "chitika.com",
                    "/banner",
                    "/banners/",
                    "banner.",
                    "//ads.",
                    ".ads.",
                    "advert."
            };

            for (String pattern : adUrlPatterns) {
                if (url.contains(pattern)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // This runs after each page load in the player WebView, so the ad scripts are injected
            // again for every page.
            super.onPageFinished(view, url);
            injectAdBlockingScript(view);
            // A read-modify-write of the whole stored list; the list is written back even when
            // nothing was added.
            ArrayList<ContentModel> continueWatching = tinyDB.getListObject("continue_watching", ContentModel.class);
            // The entry is built from title, link, poster and contentId only. contains compares
            // entries through ContentModel's equals, which decides whether a repeat load adds a
            // duplicate.
            ContentModel currentContent = new ContentModel(title, link, poster, contentId);

            if (!continueWatching.contains(currentContent)) {
                continueWatching.add(currentContent);
            }
            tinyDB.putListObject("continue_watching", continueWatching);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // WebView calls this off the UI thread for every resource, not just page loads. The
            // URL is lowercased here because isAdUrl's patterns are lowercase.
            String url = request.getUrl().toString().toLowerCase();

            // Block ad URLs
            if (isAdUrl(url)) {
                android.util.Log.d("AdBlocking", "Blocked ad URL: " + url);
                // Returning a response with null data means the WebView does not fetch the
                // resource, and the page receives no body for it.
                return new WebResourceResponse("text/plain", "utf-8", null);
            }

            // The original case is kept for the player URL, because URL paths are case-sensitive.
            String originalUrl = request.getUrl().toString();

            if (originalUrl.endsWith(".mp4") || originalUrl.contains(".mp4")) {
                // Thread-safe check and add
                synchronized (processedUrls) {
                    // Only the first .mp4 request launches the player, whatever its URL.
                    if (processedUrls.isEmpty()) {
                        // The add happens inside the lock, before the post, so the set is no
                        // longer empty when later .mp4 requests from other threads reach the
                        // check, and they skip the launch; nothing removes entries for the life of
                        // this client.
                        processedUrls.add(originalUrl);

                        // Launch player activity
                        view.post(() -> {
                            // Runs on the UI thread through view.post, where starting an activity
                            // and calling finish() belong. The Referer is looked up under that
                            // exact key in the request's header map and may be null.
                            Intent intent = new Intent(CimaVideoServerActivity.this, ExternalCimaPlayerActivity.class);
                            intent.putExtra("stream_url", originalUrl);
                            Map<String, String> requestHeaders = request.getRequestHeaders();
                            String referer = requestHeaders.get("Referer");

                            intent.putExtra("Referer", referer);
                            startActivity(intent);
                            finish();
                        });
                    }
                }
            }

            // super lets the WebView load the resource normally, including the .mp4 request that
            // triggered the launch.
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            Log.d("URLOverride", "Attempting to navigate to: " + url);

            // Block intent URLs
            if (url.startsWith("intent://")) {
                Log.d("URLOverride", "Blocked intent URL: " + url);
                return true; // Block the loading
            }

            // Check if the URL is from an allowed domain
            if (!isAllowedUrl(url)) {
                Log.d("URLOverride", "Blocked unauthorized URL: " + url);
                return true; // Block the loading
            }

            Log.d("URLOverride", "Allowing navigation to: " + url);
            // Returning false lets the WebView perform the navigation itself.
            return false; // Allow the loading
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Older WebView versions call this String overload instead. Here an allowed URL is
            // loaded explicitly with loadUrl and true is returned, so the WebView still ends up on
            // that URL.
            Log.d("URLOverride", "Legacy method - Attempting to navigate to: " + url);

            // Block intent URLs
            if (url.startsWith("intent://")) {
                Log.d("URLOverride", "Blocked intent URL: " + url);
                return true; // Block the loading
            }

            // Check if the URL is from an allowed domain
            if (!isAllowedUrl(url)) {
                Log.d("URLOverride", "Blocked unauthorized URL: " + url);
                return true; // Block the loading
            }

            Log.d("URLOverride", "Allowing navigation to: " + url);
            view.loadUrl(url);
            return true;
        }
    }




    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebViewSettings() {
        // Applied once in onCreate, before the client is attached and before any page loads.
        WebSettings settings = mywebview.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE fetches every resource from the network each time and does not use cached
        // copies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Lets a page that autoplays request and start its video without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Compatibility mode lets an https page load some http subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setBlockNetworkImage(false);
        settings.setLoadsImagesAutomatically(true);
        // A fixed mobile Chrome user agent is sent instead of the WebView's default.
        settings.setUserAgentString("Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.120 Mobile Safari/537.36");
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(false);
        mywebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog if the activity ends while it is still showing, for example when
        // the .mp4 launch calls finish() within the 2000 ms delay.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
