/*
 * Turns a title and its intent extras into a playing stream through a chain of scraping steps.
 * onCreate reads the extras, shows a loading dialog and starts loadMovie or loadShow. Each step
 * asks the WebViewScraper singleton for a page on the UI thread, parses the HTML with Jsoup on a
 * new thread, picks one link by CSS selector and position, and calls the next step. Movies go
 * search, movie page, iframe page; shows go search, show page with seasons, season page with
 * episodes, episode page, iframe page. performIframeScraping loads the found iframe source into
 * mywebview and limits later navigation to that source's host, while CustomWebViewClient hides
 * ads, records the title for continue watching and hands the first .mp4 request to the player. A
 * failed step dismisses the loading dialog and shows NotFoundDialog, and dismissing that dialog
 * finishes the activity.
 */
package com.valrivik.zaandk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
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
import com.valrivik.zaandk.Utils.CustomDialog;
import com.valrivik.zaandk.Utils.IframeScraper;
import com.valrivik.zaandk.Utils.LoadingDialog;
import com.valrivik.zaandk.Utils.NotFoundDialog;
import com.valrivik.zaandk.Utils.TinyDB;
import com.valrivik.zaandk.Utils.WebViewScraper;
import com.valrivik.zaandk.WeCima.ExternalCimaPlayerActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Finds a video for a title by scraping search and detail pages. It then plays the found iframe
 * source in mywebview and hands the first .mp4 request to ExternalCimaPlayerActivity.
 * Intent extras: link, title, poster, id, istv, season, episode.
 */
public class MainVideoActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before the search starts, and read by onPageFinished for the
     * continue-watching list, so it must be set before mywebview loads anything.
     */
    TinyDB tinyDB;
    FrameLayout loadingOverlay;

    UnityAdsHelper unityAdsHelper;
    NotFoundDialog notFoundDialog;
    CustomDialog customDialog;
    LoadingDialog loadingDialog;
    StartAppAdsHelper startAppAdsHelper;
    /**
     * Gets its settings and CustomWebViewClient in onCreate, but is made visible and loaded only
     * when an iframe source is found.
     */
    WebView mywebview;
    YodoAdsHelper yodoAdsHelper;

    /**
     * Filled from intent extras in onCreate; title drives the search query, and link, poster and
     * title, with contentId, form the continue-watching entry.
     */
    private String link, title, poster, webLink, searchLink, serieTitle;
    /**
     * seasonNumber and episodeNumber are 1-based positions in reversed link lists; a missing extra
     * reads as 0, which gives index -1 and ends in the not-found dialog.
     */
    private int contentId, seasonNumber, episodeNumber;
    private boolean istv;
    
    /**
     * While null, isAllowedUrl lets every URL through; onIframeFound sets it to the iframe
     * source's host, and it stays null if that host can't be parsed.
     */
    private String allowedDomain = null;

    /**
     * Inner, not static, because it reads the activity's title, link, tinyDB and allowedDomain and
     * starts the player activity.
     */
    class CustomWebViewClient extends WebViewClient {
        /**
         * Serves as a once-only flag: the first .mp4 URL is stored and nothing ever removes it, so
         * this client launches the player at most once.
         */
        private final Set<String> processedUrls = Collections.synchronizedSet(new HashSet<>());

        /**
         * Runs two page scripts: one at once, and a second 3000 ms later through postDelayed on
         * the same view. onPageFinished calls it after each finished page load, so each load
         * starts its own timers.
         */
        private void injectAdBlockingScript(WebView view) {
            // The attribute selectors match substrings, so [class*="ad"] also matches a class such
            // as "header". The first pass removes every match, video and iframe elements included,
            // while the 2-second repeating pass only hides matches and skips tags containing
            // "video" or "iframe". The 1-second pass hides fixed divs whose z-index is above 1000
            // or whose background is black at half opacity. The try/catch covers only the
            // synchronous part, not the timer callbacks.
            String adBlockScript =
                    "(function() {" +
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
                            "                     style.background === 'rgba(0, 0, 0, 0.5)' || " +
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
                            "                        !el.tagName.toLowerCase().includes('video') && " +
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

            // The null callback means the script's result is ignored.
            view.evaluateJavascript(adBlockScript, null);

            // Additional aggressive ad removal
            view.postDelayed(() -> {
                // Hides fixed elements with z-index above 999 that cover more than 80% of the
                // viewport in both directions; on a 400 by 800 viewport an element must be wider
                // than 320 and taller than 640. Every element has addEventListener, so the opacity
                // test passes for every div whose inline style contains "opacity: 0", and all of
                // them are hidden. Every video then gets its controls on and pointer events
                // enabled.
                String aggressiveAdBlock =
                        "(function() {" +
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

                view.evaluateJavascript(aggressiveAdBlock, null);
            }, 3000);
        }

        /**
         * Matches by plain substring anywhere in the URL, query string included, so a path holding
         * "/banner" or "/ad/" is blocked whatever its host. The patterns are lowercase, and the
         * caller lower-cases the URL first, so case does not matter. The array is rebuilt on each
         * call, and a repeated entry only costs one more check.
         */
        private boolean isAdUrl(String url) {
            String[] adUrlPatterns = {
                    // Google Ads and Analytics
                    "googleadservices.com",
                    "googlesyndication.com",
                    "googletagmanager.com",
                    "doubleclick.net",
                    "facebook.com/tr",
                    "google-analytics.com",
                    "googletagservices.com",

                    // Popular Ad Networks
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

                    // Common ad URL patterns
                    "/ads/",
                    "/ad/",
                    "/advertisement/",
                    "/tracking/",
                    "/analytics/",
                    "ads.yahoo.com",
                    "adsystem",
                    "/popunder",
                    "/popup",

                    // Additional ad networks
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

                    // Pop-under specific
                    "adsterra.com",
                    "propellerads.com",
                    "revcontent.com",
                    "content.ad",
                    "bidvertiser.com",
                    "chitika.com",

                    // Generic ad patterns
                    "/banner",
                    "/banners/",
                    "banner.",
                    "//ads.",
                    ".ads.",
                    "advert."
            };

            // Returns at the first hit, so the order of patterns affects only speed.
            for (String pattern : adUrlPatterns) {
                if (url.contains(pattern)) return true;
            }
            return false;
        }

        /**
         * Called on the UI thread when a main-frame page finishes loading, so the entry can be
         * written on each load.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Inject anti-ad script
            injectAdBlockingScript(view);

            // Add to continue watching
            ArrayList<ContentModel> list = tinyDB.getListObject("continue_watching", ContentModel.class);
            // list.contains uses ContentModel's equals to decide whether this entry is already
            // present; a new entry is appended at the end.
            ContentModel model = new ContentModel(title, link, poster, contentId);
            if (!list.contains(model)) {
                list.add(model);
            }
            // The list is written back on each call, even when nothing was added.
            tinyDB.putListObject("continue_watching", list);
        }

        /**
         * Runs on a WebView background thread for every request, subresources included. The ad
         * check uses the lower-cased URL, but the .mp4 check below uses the URL as requested, so
         * ".MP4" in upper case is not detected.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Check for ad URLs first
            String url = request.getUrl().toString().toLowerCase();
            if (isAdUrl(url)) {
                Log.d("AdBlocking", "Blocked ad URL: " + url);
                // A response with no data stream gives the page an empty text/plain body instead
                // of the network result.
                return new WebResourceResponse("text/plain", "utf-8", null); // Return empty response
            }

            // Handle video detection
            String videoUrl = request.getUrl().toString();
            // The contains test alone decides, so a URL with ".mp4" anywhere, even in its query
            // string, counts as the stream.
            if (videoUrl.endsWith(".mp4") || videoUrl.contains(".mp4")) {
                // shouldInterceptRequest is called on WebView background threads, possibly several
                // at once. The check and the add therefore happen under one lock; otherwise two
                // .mp4 requests could both launch the player.
                synchronized (processedUrls) {
                    if (processedUrls.isEmpty()) {
                        processedUrls.add(videoUrl);
                        // Starting the player and finishing this activity are posted to the UI
                        // thread. Only the first .mp4 request launches it; later ones, whatever
                        // their URL, arrive before finish takes effect and are ignored.
                        view.post(() -> {
                            Intent intent = new Intent(MainVideoActivity.this, ExternalCimaPlayerActivity.class);
                            intent.putExtra("stream_url", videoUrl);
                            // The Referer header of the intercepted request travels with the
                            // stream URL; when the request had no such header, the extra is null.
                            String referer = request.getRequestHeaders().get("Referer");
                            intent.putExtra("Referer", referer);
                            startActivity(intent);
                            finish();
                        });
                    }
                }
            }
            // Ordinary requests and the .mp4 request itself both fall through to the default
            // loading.
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();

            // Log the attempted URL for debugging
            Log.d("URLOverride", "Attempting to navigate to: " + url);

            // Block intent URLs
            if (url.startsWith("intent://")) {
                Log.d("URLOverride", "Blocked intent URL: " + url);
                return true; // Block by not loading
            }

            // Check if the URL matches the allowed domain
            if (!isAllowedUrl(url)) {
                Log.d("URLOverride", "Blocked unauthorized URL: " + url);
                return true; // Block by not loading
            }

            Log.d("URLOverride", "Allowing navigation to: " + url);
            return false; // Allow loading for same-domain URLs
        }

        /**
         * String form used on older API levels. Unlike the request form, it loads allowed URLs
         * itself with loadUrl and returns true, so the page still navigates.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Log the attempted URL for debugging
            Log.d("URLOverride", "Legacy method - Attempting to navigate to: " + url);

            // Block intent URLs
            if (url.startsWith("intent://")) {
                Log.d("URLOverride", "Blocked intent URL: " + url);
                return true; // Block by not loading
            }

            // Check if the URL matches the allowed domain
            if (!isAllowedUrl(url)) {
                Log.d("URLOverride", "Blocked unauthorized URL: " + url);
                return true; // Block by not loading
            }

            Log.d("URLOverride", "Allowing navigation to: " + url);
            view.loadUrl(url);
            return true;
        }
    }

    // Helper method to extract domain from URL
    private String extractDomain(String url) {
        // Returns the host through java.net.URL; a malformed URL or an unknown scheme is logged
        // and yields null.
        try {
            URL urlObj = new URL(url);
            return urlObj.getHost();
        } catch (Exception e) {
            Log.e("DomainExtraction", "Error extracting domain from: " + url, e);
            return null;
        }
    }
    
    // Method to check if a URL is allowed
    private boolean isAllowedUrl(String url) {
        // With allowedDomain "play.site.net", the host "x.play.site.net" passes the subdomain
        // test, "site.net" passes the parent test, and "otherplay.site.net" fails all three. A URL
        // that java.net.URL can't parse, such as an unknown scheme, is refused.
        if (allowedDomain == null) {
            return true; // No restrictions if domain not set
        }
        
        try {
            URL urlObj = new URL(url);
            String urlDomain = urlObj.getHost();
            
            // Allow if same domain or subdomain
            boolean allowed = urlDomain != null && 
                (urlDomain.equals(allowedDomain) || 
                 urlDomain.endsWith("." + allowedDomain) ||
                 allowedDomain.endsWith("." + urlDomain));
            
            Log.d("DomainControl", "URL: " + url + " | Domain: " + urlDomain + " | Allowed: " + allowed);
            return allowed;
        } catch (Exception e) {
            Log.e("DomainControl", "Error checking URL: " + url, e);
            return false;
        }
    }

    /**
     * Removes Arabic-block characters and ASCII digits, splits on whitespace and keeps the first
     * run of consecutive tokens that hold a Latin letter. Arabic words followed by "The Dark
     * Knight 2008" give "The Dark Knight". "Batman - Begins" gives "Batman", because "-" has no
     * letter and ends the run. A title with no Latin letters gives "", and a null title throws.
     */
    public static String extractMovieName(String title) {
        String cleanTitle = title.replaceAll("[\u0600-\u06FF0-9]", "");
        String[] parts = cleanTitle.trim().split("\\s+");
        StringBuilder name = new StringBuilder();
        boolean foundName = false;

        for (String part : parts) {
            // Trimming and splitting a blank string gives one empty token, which the isEmpty test
            // skips; punctuation stays on kept tokens, as in "Spider-Man:".
            if (!part.isEmpty() && part.matches(".*[a-zA-Z].*")) {
                if (!foundName) {
                    name.append(part);
                    foundName = true;
                } else {
                    name.append(" ").append(part);
                }
            } else if (foundName) {
                // Tokens without letters before the run starts are skipped; the first one after it
                // starts ends the run.
                break;
            }
        }
        return name.toString();
    }

    private String getAnimeSearchUrl(String searchQuery) {
        // The query is a fixed prefix word, a "+", then the URL-encoded name with spaces turned
        // into "+", so "The Dark Knight" gives "s=<prefix>+The+Dark+Knight" and "&" or "#" stay
        // in the term. The three methods below build their queries the same way.
        return "https://shahiid4u.net/search?s=" + "\u0627\u0646\u0645\u064A" + "+" + Uri.encode(searchQuery, " ").replace(" ", "+");
    }

    /**
     * Used by loadMovie with the name from extractMovieName.
     */
    private String getMovieSearchUrl(String searchQuery) {
        return "https://shahiid4u.net/search?s=" + "\u0641\u064A\u0644\u0645" + "+" + Uri.encode(searchQuery, " ").replace(" ", "+");
    }

    /**
     * loadShow picks this search when the title contains this method's own prefix word.
     */
    private String getTvProgramSearchUrl(String searchQuery) {
        return "https://shahiid4u.net/search?s=" + "\u0628\u0631\u0646\u0627\u0645\u062C" + "+" + Uri.encode(searchQuery, " ").replace(" ", "+");
    }

    /**
     * loadShow picks this search when the title contains this prefix word and not the one of
     * getTvProgramSearchUrl.
     */
    private String getTvSearchUrl(String searchQuery) {
        return "https://shahiid4u.net/search?s=" + "\u0645\u0633\u0644\u0633\u0644" + "+" + Uri.encode(searchQuery, " ").replace(" ", "+");
    }

    private void loadContentPageWithScraper(String url) {
        // Callers reach here from parsing threads, so the WebViewScraper request is posted to the
        // UI thread.
        runOnUiThread(() -> {
            WebViewScraper.getInstance(this).loadPageHtml(url, new WebViewScraper.WebViewScraperCallback() {
                @Override
                public void onHtmlLoaded(String pageHtml) {
                    // Jsoup parsing runs on a fresh thread, not on the thread that delivered the
                    // callback.
                    new Thread(() -> {
                        try {
                            String formattedHtml = pageHtml
                                    .replace("\\u003C", "<")
                                    .replace("\\u003E", ">")
                                    .replace("\\\"", "\"")
                                    .replace("\\/", "/");
                            Document doc = Jsoup.parse(formattedHtml);
                            // Removes these notice elements from the parsed copy only; the live
                            // page is untouched.
                            doc.select(".ignielAdBlock, .adblock-outer, .adblock-inner").remove();
                            // Elements.get throws IndexOutOfBoundsException when fewer than two
                            // blocks match, and the outer catch then shows the not-found dialog.
                            Element parentWidget = doc.select(".w-100.bg-main.rounded.my-4").get(1);
                            if (parentWidget != null) {
                                try{
                                    Elements links = parentWidget.select("a");
                                    // After reversing, season 1 is the last link in page order:
                                    // with links A, B, C, season 1 picks C and season 2 picks B.
                                    Collections.reverse(links);
                                    // A season of 0 or above the link count throws here, and the
                                    // inner catch shows the not-found dialog.
                                    String episodesUrl = links.get(seasonNumber - 1).attr("href");
                                    // Called from this background thread; the method posts its own
                                    // request to the UI thread.
                                    loadSeasonPageWithScraper(episodesUrl);
                                }catch (Exception e){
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
                    }).start();
                }

                // The error text is ignored; the user sees the same dialog as for a missing
                // element.
                @Override
                public void onError(String error) {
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
     * Handles the episode page: the first link of the first block with the action classes leads to
     * the page that holds the player iframe.
     */
    private void loadEpisodePageWithScraper(String url) {
        runOnUiThread(() -> {
            WebViewScraper.getInstance(this).loadPageHtml(url, new WebViewScraper.WebViewScraperCallback() {
                @Override
                public void onHtmlLoaded(String pageHtml) {
                    new Thread(() -> {
                        try {
                            String formattedHtml = pageHtml
                                    .replace("\\u003C", "<")
                                    .replace("\\u003E", ">")
                                    .replace("\\\"", "\"")
                                    .replace("\\/", "/");
                            Document doc = Jsoup.parse(formattedHtml);
                            doc.select(".ignielAdBlock, .adblock-outer, .adblock-inner").remove();
                            Elements actionsDivs = doc.select(".actions.col-12.col-lg-3");
                            // get(0) throws when no block matches, and selectFirst gives null when
                            // the block has no link; both end in the catch below.
                            String iframePageUrl = actionsDivs.get(0).selectFirst("a").attr("href");
                            
                            // performIframeScraping adds a view and updates dialogs, so it must
                            // run on the UI thread.
                            runOnUiThread(() -> {
                                // Replaces the loading dialog's text with the next progress
                                // message.
                                loadingDialog.updateMessage("جاري تجهيز مصدر الفيديو...");
                                performIframeScraping(iframePageUrl);
                            });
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
                    }).start();
                }

                @Override
                public void onError(String error) {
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
     * Builds the search URL on the calling thread, which is the UI thread when onCreate calls it.
     */
    private void loadMovie() {
        String searchUrl = getMovieSearchUrl(extractMovieName(title));
        runOnUiThread(() -> {
            WebViewScraper.getInstance(this).loadPageHtml(searchUrl, new WebViewScraper.WebViewScraperCallback() {
                @Override
                public void onHtmlLoaded(String pageHtml) {
                    new Thread(() -> {
                        try {
                            // Parsed as delivered, without the unescape step the detail-page
                            // handlers use.
                            Document doc = Jsoup.parse(pageHtml);
                            doc.select(".ignielAdBlock, .adblock-outer, .adblock-inner").remove();
                            Element show = doc.selectFirst(".shows-container");
                            if (show == null) {
                                runOnUiThread(() -> {
                                    loadingDialog.dismiss();
                                    notFoundDialog.show(false, new NotFoundDialog.onExit() {
                                        @Override
                                        public void onDismiss() {
                                            finish();
                                        }
                                    }, false);
                                });
                                return;
                            }
                            // The first result wins, so when several titles match the search, the
                            // first one listed is opened; a result without a div or link throws
                            // and reaches the catch below.
                            String url = show.selectFirst("div").selectFirst("a").attr("href");
                            // Continues with the movie page from this background thread.
                            loadMovieContentPageWithScraper(url);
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
                    }).start();
                }

                @Override
                public void onError(String error) {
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
     * Same selection as loadEpisodePageWithScraper: the movie page carries the action block
     * directly, so no season or episode step comes between.
     */
    private void loadMovieContentPageWithScraper(String url) {
        runOnUiThread(() -> {
            WebViewScraper.getInstance(this).loadPageHtml(url, new WebViewScraper.WebViewScraperCallback() {
                @Override
                public void onHtmlLoaded(String pageHtml) {
                    new Thread(() -> {
                        try {
                            String formattedHtml = pageHtml
                                    .replace("\\u003C", "<")
                                    .replace("\\u003E", ">")
                                    .replace("\\\"", "\"")
                                    .replace("\\/", "/");
                            Document doc = Jsoup.parse(formattedHtml);
                            doc.select(".ignielAdBlock, .adblock-outer, .adblock-inner").remove();
                            Elements actionsDivs = doc.select(".actions.col-12.col-lg-3");
                            String iframePageUrl = actionsDivs.get(0).selectFirst("a").attr("href");
                            
                            runOnUiThread(() -> {
                                loadingDialog.updateMessage("جاري تجهيز مصدر الفيديو...");
                                performIframeScraping(iframePageUrl);
                            });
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
                    }).start();
                }

                @Override
                public void onError(String error) {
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
     * Handles the season page: takes the second widget block and picks the episode link by
     * position.
     */
    private void loadSeasonPageWithScraper(String url) {
        runOnUiThread(() -> {
            WebViewScraper.getInstance(this).loadPageHtml(url, new WebViewScraper.WebViewScraperCallback() {
                @Override
                public void onHtmlLoaded(String pageHtml) {
                    new Thread(() -> {
                        try {
                            String formattedHtml = pageHtml
                                    .replace("\\u003C", "<")
                                    .replace("\\u003E", ">")
                                    .replace("\\\"", "\"")
                                    .replace("\\/", "/");
                            Document doc = Jsoup.parse(formattedHtml);
                            doc.select(".ignielAdBlock, .adblock-outer, .adblock-inner").remove();
                            // Fewer than two matching blocks, or an episode number of 0 or above
                            // the link count, throw here and reach the single catch.
                            Element parentWidget = doc.select(".w-100.bg-main.rounded.my-4").get(1);
                            Elements links = parentWidget.select("a");
                            // As with seasons, episode 1 is the last link in page order after
                            // reversing.
                            Collections.reverse(links);
                            String episodeUrl = links.get(episodeNumber-1).attr("href");
                            loadEpisodePageWithScraper(episodeUrl);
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
                    }).start();
                }

                @Override
                public void onError(String error) {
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
     * Chooses the search from the title: the program prefix word is tested first, then the series
     * prefix word, and any other title uses the remaining search, so a title with both words gets
     * the program search.
     */
    private void loadShow() {
        String searchUrl = (title.contains("\u0628\u0631\u0646\u0627\u0645\u062C"))
                ? getTvProgramSearchUrl(extractMovieName(title))
                : (title.contains("\u0645\u0633\u0644\u0633\u0644"))
                ? getTvSearchUrl(extractMovieName(title))
                : getAnimeSearchUrl(extractMovieName(title));
        runOnUiThread(() -> {
            WebViewScraper.getInstance(this).loadPageHtml(searchUrl, new WebViewScraper.WebViewScraperCallback() {
                @Override
                public void onHtmlLoaded(String pageHtml) {
                    new Thread(() -> {
                        try {
                            Document doc = Jsoup.parse(pageHtml);
                            doc.select(".ignielAdBlock, .adblock-outer, .adblock-inner").remove();
                            // The same search-result handling as loadMovie, but the chosen link
                            // leads to loadContentPageWithScraper and its season list.
                            Element show = doc.selectFirst(".shows-container");
                            if (show == null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        notFoundDialog.show(false, new NotFoundDialog.onExit() {
                                            @Override
                                            public void onDismiss() {
                                                finish();
                                            }
                                        }, false);
                                    }
                                });
                                return;
                            }
                            String showUrl = show.selectFirst("div").selectFirst("a").attr("href");
                            loadContentPageWithScraper(showUrl);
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
                    }).start();
                }

                @Override
                public void onError(String error) {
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
     * Runs on the UI thread. A new IframeScraper is created for each call and added to the content
     * root, so it is part of the view hierarchy while it scrapes.
     */
    private void performIframeScraping(String iframePageUrl){
        IframeScraper scraper = new IframeScraper(this);

        // Add scraper to view hierarchy (it won't be visible)
        ViewGroup rootView = findViewById(android.R.id.content);
        // A 1 by 1 pixel size keeps the scraper view in the layout but effectively out of sight.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(1, 1);
        rootView.addView(scraper, layoutParams);
        scraper.scrapeIframe(iframePageUrl, new IframeScraper.IframeScraperCallback() {
            @Override
            public void onIframeFound(String iframeSrc) {
               Log.d("fklfdmffffds", "Success! Found iframe src: " + iframeSrc);
                loadingDialog.updateMessage("جاري تحميل مشغل الفيديو...");
                
                // Extract and set allowed domain
                allowedDomain = extractDomain(iframeSrc);
                // allowedDomain is set before mywebview loads the source, so every navigation the
                // player page starts is checked against its host.
                Log.d("DomainControl", "Allowed domain set to: " + allowedDomain);
                
                // The player is shown in landscape once a source is found, not during the search.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mywebview.setVisibility(View.VISIBLE);
                mywebview.loadUrl(iframeSrc);
                // The loading dialog stays up for 2000 ms after the load starts; if the .mp4
                // request arrives first, the activity is already finishing.
                mywebview.postDelayed(() -> {
                    loadingDialog.dismiss();
                }, 2000);
            }

            @Override
            public void onNoIframeFound() {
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
                Log.e("IframeScraper", "Error occurred: " + error);
                // Each failure callback ends the same way: dialog dismissed, not-found dialog
                // shown, activity finished on dismissal.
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
     * Called in onCreate before the client is attached and before anything loads, so the first
     * page already uses these settings.
     */
    private void setupWebViewSettings() {
        WebSettings webSettings = mywebview.getSettings();

        // Enable JavaScript
        webSettings.setJavaScriptEnabled(true);
        // Every load goes to the network; nothing is served from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Enable DOM storage
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // Enable media playback
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // Lets the WebView read content-provider and file URLs.
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Allow mixed content
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Images stay enabled; only the request filter in CustomWebViewClient blocks ad URLs.
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);

        // Set user agent
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.120 Mobile Safari/537.36");

        // Disable zoom
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);

        // Enable hardware acceleration
        mywebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

    }

    /**
     * Needs an intent with extras: getExtras returns null otherwise and the first read throws. A
     * missing title makes extractMovieName throw, a missing istv reads as false and takes the
     * movie path, and missing numbers read as 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_video);

        // Hides the status bar for the whole activity, both during the search and during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        customDialog = new CustomDialog(this);


        notFoundDialog = new NotFoundDialog(this);
        loadingDialog = new LoadingDialog(this);
        yodoAdsHelper = new YodoAdsHelper(this);

        // mywebview must get its settings and client before loadShow or loadMovie can reach
        // performIframeScraping.
        mywebview = findViewById(R.id.mywebview);
        setupWebViewSettings();
        mywebview.setWebViewClient(new CustomWebViewClient());

        unityAdsHelper = new UnityAdsHelper(this);
        startAppAdsHelper = new StartAppAdsHelper(this);


        link = getIntent().getExtras().getString("link");
        title = getIntent().getExtras().getString("title");
        poster = getIntent().getExtras().getString("poster");
        contentId = getIntent().getExtras().getInt("id");
        istv = getIntent().getExtras().getBoolean("istv");
        seasonNumber = getIntent().getExtras().getInt("season");
        episodeNumber = getIntent().getExtras().getInt("episode");
        tinyDB = new TinyDB(MainVideoActivity.this);
        // Shown before the search starts, so each failure path has a dialog to dismiss and each
        // step can update its text.
        loadingDialog.show("جاري البحث عن الفيديو...", "يرجى الانتظار أثناء البحث عن مصدر الفيديو");
        // istv alone picks the path; season and episode are used only on the show path.
        if(istv){
            loadShow();
        }else{
            loadMovie();
        }
    }
}
