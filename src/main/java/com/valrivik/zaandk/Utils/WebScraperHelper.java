/*
 * Loads a page in an off-screen WebView with JavaScript and DOM storage enabled, and returns the
 * rendered HTML through a callback. Each request creates its own WebView on the main thread. When
 * the page finishes, injected JavaScript passes the document's outer HTML to a bridge object,
 * which reports it on the main thread. The success, load-error and timeout paths each set a
 * per-request flag and skip reporting once it is set. Cleanup destroys the WebView and frees one
 * slot of a process-wide cap on concurrent WebViews.
 */
package com.valrivik.zaandk.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.atomic.AtomicInteger;

public class WebScraperHelper {
    private static final int MAX_CONCURRENT_WEBVIEWS = 5;
    /**
     * Static, so the cap of five is shared by all helper instances. A slot is counted from
     * reservation until cleanup runs.
     */
    private static final AtomicInteger activeWebViews = new AtomicInteger(0);
    private final Handler mainHandler;

    private Context context;

    public WebScraperHelper(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());
        this.context = context;
    }

    public interface ScraperCallback {
        void onPageLoaded(String html);
        void onError(String error);
    }

    public void scrapeWebPage(String url, ScraperCallback callback, long delayMillis) {
        // Check if we're within the concurrent WebView limit
        if (activeWebViews.get() >= MAX_CONCURRENT_WEBVIEWS) {
            // Retry the request later
            mainHandler.postDelayed(() ->
                    scrapeWebPage(url, callback, delayMillis), 1000);
            return;
        }

        // The slot is reserved before the WebView is built on the main thread, so requests still
        // queued count toward the cap. With five slots in use, a sixth call re-posts itself every
        // second until one is freed.
        activeWebViews.incrementAndGet();

        mainHandler.post(() -> {
            WebView webView = new WebView(context);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            // One-element arrays act as mutable flags that the anonymous classes and lambdas below
            // can change. Captured locals must be effectively final.
            final boolean[] hasFinished = {false};
            final boolean[] hasCallbackOccurred = {false};

            // Setup JavaScript interface
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void processHTML(final String html) {
                    // The bridge method runs on a WebView background thread. The callback and the
                    // WebView teardown are therefore posted to the main thread.
                    if (!hasCallbackOccurred[0]) {
                        hasCallbackOccurred[0] = true;
                        mainHandler.post(() -> {
                            if (callback != null) {
                                callback.onPageLoaded(html);
                            }
                            cleanupWebView(webView);
                        });
                    }
                }
            }, "HtmlViewer");

            // Setup WebViewClient
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    hasFinished[0] = true;
                    // Reading outerHTML inside the page returns the DOM as it stands now,
                    // including any changes scripts made during loading.
                    view.loadUrl("javascript:window.HtmlViewer.processHTML(document.documentElement.outerHTML);");
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Only this older error overload is overridden. Any error after the first
                    // report is ignored.
                    if (!hasCallbackOccurred[0]) {
                        hasCallbackOccurred[0] = true;
                        mainHandler.post(() -> {
                            if (callback != null) {
                                callback.onError("Error loading page: " + description);
                            }
                            cleanupWebView(webView);
                        });
                    }
                }
            });

            // Set a backup timeout
            mainHandler.postDelayed(() -> {
                // After delayMillis, a page that has not finished is read as it stands. For
                // example, with 10000 ms the forced read runs at 10 s. If nothing has reported by
                // 11 s, the timeout error fires.
                if (!hasFinished[0] && !hasCallbackOccurred[0]) {
                    // Force completion if page hasn't finished and no callback occurred
                    webView.loadUrl("javascript:window.HtmlViewer.processHTML(document.documentElement.outerHTML);");
                }

                // Final cleanup if callback still hasn't occurred: the page failed to load in time
                mainHandler.postDelayed(() -> {
                    if (!hasCallbackOccurred[0]) {
                        hasCallbackOccurred[0] = true;
                        if (callback != null) {
                            callback.onError("Timeout loading page");
                        }
                        cleanupWebView(webView);
                    }
                }, 1000);
            }, delayMillis);

            // Loading starts last, so the bridge and the client are attached before the first page
            // events arrive.
            webView.loadUrl(url);
        });
    }

    private void cleanupWebView(WebView webView) {
        // Teardown is posted, so it runs after the current main-thread message, such as the
        // callback that has just received the HTML. The slot is released only here.
        mainHandler.post(() -> {
            webView.stopLoading();
            webView.destroy();
            activeWebViews.decrementAndGet();
        });
    }


}
