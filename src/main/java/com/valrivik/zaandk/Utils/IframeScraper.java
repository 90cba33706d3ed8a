/*
 * Loads a page in a hidden WebView and reports, through a callback, the first usable iframe source
 * URL, or that none was found, a load or parse error, or a timeout. scrapeIframe arms a 30-second
 * timeout and starts the load. When the page finishes, the client waits five seconds and then runs
 * extractPageContent. That method first searches the live DOM with a script; if the script finds
 * nothing, it fetches the page HTML and passes it to parseHtmlForIframe for a Jsoup search. Each
 * result path sets isCompleted before reporting and then calls cleanup, so later timers and script
 * results see the flag and do nothing.
 */
package com.valrivik.zaandk.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class IframeScraper extends WebView {
    private static final String TAG = "IframeScraper";
    /**
     * Milliseconds from scrapeIframe. The limit covers the page load, the five-second wait after
     * it and both script passes.
     */
    private static final int TIMEOUT_DURATION = 30000; // 30 seconds
    
    /**
     * Every result path in this class checks isCompleted first and sets it before calling one of
     * these. A single scrape therefore reports at most one outcome through the stored callback.
     */
    public interface IframeScraperCallback {
        void onIframeFound(String src);
        void onNoIframeFound();
        void onError(String error);
        void onTimeout();
    }
    
    private Context context;
    private IframeScraperCallback callback;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    /**
     * Shared by the timeout runnable, the delayed extraction, both script callbacks and the client
     * callbacks. The first to report sets it, and the rest return without acting. scrapeIframe
     * resets it to false.
     */
    private AtomicBoolean isCompleted = new AtomicBoolean(false);
    /**
     * The first cleanup call latches this to true. Repeat calls, such as a result path followed by
     * onDetachedFromWindow, then return at once.
     */
    private AtomicBoolean isCleaningUp = new AtomicBoolean(false);
    
    public IframeScraper(Context context) {
        super(context);
        this.context = context;
        setupWebView();
    }
    
    public IframeScraper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupWebView();
    }
    
    /**
     * Both constructors call this. It hides the view, configures it for script-driven extraction
     * and installs the client and the main-looper handler that the timeout uses.
     */
    private void setupWebView() {
        // Make the WebView invisible
        setVisibility(View.GONE);
        setAlpha(0f);
        
        // Configure WebView settings
        WebSettings webSettings = getSettings();
        // JavaScript must stay enabled, because both extraction passes run through
        // evaluateJavascript.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        
        // Optimize for scraping
        webSettings.setBlockNetworkImage(true);
        // This works alongside shouldInterceptRequest, which also drops image, style and font
        // requests.
        webSettings.setLoadsImagesAutomatically(false);
        // The page sees a desktop Chrome browser on Windows instead of the default WebView agent.
        webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36");
        
        // Set up WebViewClient
        setWebViewClient(new ScrapingWebViewClient());
        
        // Initialize timeout handler
        timeoutHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * Scrape iframe from the given URL
     */
    public void scrapeIframe(String url, IframeScraperCallback callback) {
        Log.d("fdsklmfdff", String.valueOf(url));
        // A null callback is only logged, and nothing loads. A null, empty or blank URL is
        // reported through onError before any timeout is armed.
        if (callback == null) {
            Log.e(TAG, "Callback cannot be null");
            return;
        }
        
        if (url == null || url.trim().isEmpty()) {
            callback.onError("URL cannot be null or empty");
            return;
        }
        
        this.callback = callback;
        // The flag is reset before the timeout is armed and the load starts, so a flag left from
        // an earlier scrape cannot suppress this one. Arming the timeout before loadUrl also
        // covers a load that never finishes.
        this.isCompleted.set(false);
        
        // Set up timeout
        setupTimeout();
        
        Log.d(TAG, "Starting to scrape: " + url);
        loadUrl(url);
    }
    
    /**
     * Removes any pending earlier timeout so that only one is ever queued. The new runnable
     * reports onTimeout and cleans up only if no other path has completed first.
     */
    private void setupTimeout() {
        if (timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isCompleted.get()) {
                    Log.w(TAG, "Scraping timeout reached");
                    isCompleted.set(true);
                    if (callback != null) {
                        callback.onTimeout();
                    }
                    cleanup();
                }
            }
        };
        
        timeoutHandler.postDelayed(timeoutRunnable, TIMEOUT_DURATION);
    }
    
    /**
     * The first pass returns the src of the first iframe whose src is not blank, not about:blank
     * and not a javascript: URL. It checks every iframe first, then iframes inside player
     * containers, and falls back to data-src or data-lazy-src. Any script error yields an empty
     * string. evaluateJavascript delivers the result JSON-encoded, so a found URL arrives wrapped
     * in quotes.
     */
    private void extractPageContent() {
        // First try to extract iframe src directly using multiple selectors
        evaluateJavascript(
            "(function() { " +
            "try { " +
            "var iframes = document.querySelectorAll('iframe'); " +
            "if (iframes && iframes.length > 0) { " +
            "for(var i = 0; i < iframes.length; i++) { " +
            "var iframe = iframes[i]; " +
            "var src = iframe.src || iframe.getAttribute('src') || iframe.getAttribute('data-src') || iframe.getAttribute('data-lazy-src'); " +
            "if (src && src.trim() !== '' && src !== 'about:blank' && !src.startsWith('javascript:')) { " +
            "return src; " +
            "} " +
            "} " +
            "} " +
            "var playerIframes = document.querySelectorAll('#player iframe, .player iframe, [id*=\"player\"] iframe'); " +
            "if (playerIframes && playerIframes.length > 0) { " +
            "for(var j = 0; j < playerIframes.length; j++) { " +
            "var iframe = playerIframes[j]; " +
            "var src = iframe.src || iframe.getAttribute('src') || iframe.getAttribute('data-src') || iframe.getAttribute('data-lazy-src'); " +
            "if (src && src.trim() !== '' && src !== 'about:blank' && !src.startsWith('javascript:')) { " +
            "return src; " +
            "} " +
            "} " +
            "} " +
            "return ''; " +
            "} catch(e) { " +
            "return ''; " +
            "} " +
            "})();",
            new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String result) {
                    Log.d("fdsjfldsff", String.valueOf(result));
                    if (isCompleted.get()) {
                        return; // Already completed by timeout or other means
                    }
                    
                    if (result != null && !result.equals("null") && !result.equals("\"null\"") && !result.equals("\"\"") && !result.equals("javascript:false")) {
                        // We found an iframe src directly via JavaScript
                        String iframeSrc = result.replace("\"", "").trim();
                        if (!iframeSrc.isEmpty() && !iframeSrc.equals("null") && !iframeSrc.equals("javascript:false")) {
                            Log.d(TAG, "Found iframe via JavaScript: " + iframeSrc);
                            isCompleted.set(true);
                            if (callback != null) {
                                callback.onIframeFound(iframeSrc);
                            }
                            cleanup();
                            return;
                        }
                    }
                    
                    // If JavaScript didn't work, fall back to HTML parsing
                    Log.d(TAG, "No iframe found via JavaScript, trying HTML parsing...");
                    // The second pass takes the innerHTML of the root html element, again as a
                    // JSON-encoded string.
                    evaluateJavascript("document.getElementsByTagName('html')[0].innerHTML", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String htmlContent) {
                            if (isCompleted.get()) {
                                return; // Already completed by timeout or other means
                            }
                            
                            // If the script returns nothing usable, the result is the literal
                            // null. That ends the scrape with onError rather than a no-iframe
                            // result.
                            if (htmlContent != null && !htmlContent.equals("null")) {
                                // Decode the JSON string response, escaped quotes, angle brackets
                                // and newlines included
                                String cleanHtml = new Gson().fromJson(htmlContent, String.class);
                                
                                Log.d(TAG, "Extracted HTML content length: " + cleanHtml.length());
                                parseHtmlForIframe(cleanHtml);
                            } else {
                                isCompleted.set(true);
                                if (callback != null) {
                                    callback.onError("Failed to extract page content");
                                }
                                cleanup();
                            }
                        }
                    });
                }
            }
        );
    }
    
    /**
     * Parses the decoded HTML with Jsoup and takes only the first iframe in document order. It
     * tries src, then data-src, then data-lazy-src on that one element, and never examines later
     * iframes. Any exception is reported through onError.
     */
    private void parseHtmlForIframe(String htmlContent) {
        Log.d("fdsklmd",htmlContent);
        try {
            Document doc = Jsoup.parse(htmlContent);
            Elements iframes = doc.select("iframe");

            Log.d(TAG, "Found " + iframes.size() + " iframe(s)");

            // Also check specifically for div with id="player" that might contain iframes
            Elements playerDivs = doc.select("#player");
            if (!playerDivs.isEmpty()) {
                Log.d(TAG, "Found player element, checking for nested iframes...");
                Elements nestedIframes = playerDivs.select("iframe");
                Log.d(TAG, "Found " + nestedIframes.size() + " iframe(s) in player element");
                if (!nestedIframes.isEmpty()) {
                    // Iframes inside #player are already matched by the plain iframe selector, so
                    // addAll appends them again at the end. Only the first element is used, so the
                    // result does not change.
                    iframes.addAll(nestedIframes);
                }
            }

            // Log all iframes found for debugging
            for (int i = 0; i < iframes.size(); i++) {
                Element iframe = iframes.get(i);
                Log.d(TAG, "Iframe " + i + ": src='" + iframe.attr("src") + "', html='" + iframe.outerHtml() + "'");
            }

            if (!iframes.isEmpty()) {
                Element firstIframe = iframes.first();
                // Jsoup's attr returns an empty string for an absent attribute, so the blank check
                // below is what detects a missing src.
                String iframeSrc = firstIframe.attr("src");

                // Check if iframe has a valid src
                if (iframeSrc != null && !iframeSrc.trim().isEmpty()) {
                    Log.d(TAG, "Found iframe src: " + iframeSrc);
                    isCompleted.set(true);
                    if (callback != null) {
                        callback.onIframeFound(iframeSrc);
                    }
                    cleanup();
                } else {
                    // Iframe found but no src attribute
                    Log.d(TAG, "Iframe found but src is empty, trying data-src or other attributes");
                    String dataSrc = firstIframe.attr("data-src");
                    String srcLazy = firstIframe.attr("data-lazy-src");

                    if (dataSrc != null && !dataSrc.trim().isEmpty()) {
                        Log.d(TAG, "Found iframe data-src: " + dataSrc);
                        isCompleted.set(true);
                        if (callback != null) {
                            callback.onIframeFound(dataSrc);
                        }
                        cleanup();
                    } else if (srcLazy != null && !srcLazy.trim().isEmpty()) {
                        Log.d(TAG, "Found iframe data-lazy-src: " + srcLazy);
                        isCompleted.set(true);
                        if (callback != null) {
                            callback.onIframeFound(srcLazy);
                        }
                        cleanup();
                    } else {
                        // Iframe found but no valid src
                        Log.d(TAG, "Iframe found but no valid src attribute");
                        isCompleted.set(true);
                        if (callback != null) {
                            callback.onNoIframeFound();
                        }
                        cleanup();
                    }
                }
            } else {
                Log.d(TAG, "No iframe found in the page");
                isCompleted.set(true);
                if (callback != null) {
                    callback.onNoIframeFound();
                }
                cleanup();
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Error parsing HTML content: " + e.getMessage(), e);
            isCompleted.set(true);
            if (callback != null) {
                callback.onError("Error parsing page content: " + e.getMessage());
            }
            cleanup();
        }
    }
    
    /**
     * Cancels the timeout, stops loading, clears history, cache and form data, detaches the view
     * from its parent and drops the callback. Each step has its own try block, so a failure in one
     * does not skip the rest. The method is public so the host can end a scrape early.
     */
    public void cleanup() {
        // Prevent multiple cleanup calls
        if (isCleaningUp.getAndSet(true)) {
            Log.d(TAG, "Cleanup already in progress, skipping");
            return;
        }
        
        try {
            Log.d(TAG, "Starting cleanup...");
            
            // Cancel timeout first
            if (timeoutHandler != null && timeoutRunnable != null) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
                // This clears everything posted to timeoutHandler. The five-second extraction
                // delay uses a separate Handler and relies on isCompleted instead.
                timeoutHandler.removeCallbacksAndMessages(null);
            }
            
            // Stop loading and clear WebView state
            try {
                stopLoading();
            } catch (Exception e) {
                Log.w(TAG, "Error stopping WebView loading: " + e.getMessage());
            }
            
            try {
                clearHistory();
                clearCache(true);
                clearFormData();
            } catch (Exception e) {
                Log.w(TAG, "Error clearing WebView data: " + e.getMessage());
            }
            
            // Remove from parent view
            try {
                // Removing the view triggers onDetachedFromWindow, which sees isCleaningUp is
                // already set and does not start cleanup again.
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(this);
                }
            } catch (Exception e) {
                Log.w(TAG, "Error removing from parent: " + e.getMessage());
            }
            
            // Clear callback reference
            callback = null;
            
            Log.d(TAG, "IframeScraper cleaned up successfully");
        } catch (Exception e) {
            Log.e(TAG, "Error during cleanup: " + e.getMessage(), e);
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // If the view is detached from its window before any cleanup has run, this performs the
        // cleanup before the WebView's own teardown in super.
        if (!isCleaningUp.get()) {
            Log.d(TAG, "onDetachedFromWindow called, initiating cleanup");
            cleanup();
        }
        super.onDetachedFromWindow();
    }
    
    /**
     * Drives the flow from page events: a finished load schedules extraction, and a load error
     * ends the scrape.
     */
    private class ScrapingWebViewClient extends WebViewClient {
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            
            // If onPageFinished fires again, for example after a redirect, another delayed
            // extraction is queued. The isCompleted checks let only the first outcome be reported.
            if (isCompleted.get()) {
                return; // Already completed by timeout or other means
            }
            
            Log.d(TAG, "Page finished loading: " + url);
            
            // Give some time for dynamic content to load
            Handler handler = new Handler(Looper.getMainLooper());
            // The delay gives scripts time to insert iframes. Because the 30-second timeout is
            // still running, the page must finish within about 25 seconds for extraction to start
            // before the timeout fires.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isCompleted.get()) {
                        extractPageContent();
                    }
                }
            }, 5000); // Wait 5 seconds for dynamic content
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            
            // Any load error reported through this overload ends the scrape with onError.
            if (!isCompleted.get()) {
                Log.e(TAG, "WebView error: " + description + " for URL: " + failingUrl);
                isCompleted.set(true);
                if (callback != null) {
                    callback.onError("Failed to load page: " + description);
                }
                cleanup();
            }
        }
        
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Block unnecessary resources to speed up loading
            String url = request.getUrl().toString().toLowerCase();
            
            if (url.contains(".jpg") || url.contains(".jpeg") || url.contains(".png") || 
                url.contains(".gif") || url.contains(".css") || url.contains(".woff") ||
                url.contains(".ttf") || url.contains(".svg")) {
                
                // Return empty response for images and CSS to speed up loading
                return new WebResourceResponse("text/plain", "utf-8", null);
            }
            
            // All other requests, including scripts and HTML, load normally.
            return super.shouldInterceptRequest(view, request);
        }
    }
}
