/*
 * getInstance keeps one instance bound to the application context, and loadPageHtml posts each
 * request to the main thread, where the queue and the current field allow one page load at a time.
 * next creates the WebView lazily, starts the job at the head of the queue and arms the timeout.
 * onPageFinished, onReceivedError and the timeout each end the job through done, which clears
 * current and posts next for the following job. finish ignores a job that is no longer current, so
 * a late page event does not call back a second time.
 */
package com.valrivik.zaandk.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import java.util.ArrayDeque;

/**
 * One hidden WebView on the application context that loads a page and hands back its rendered
 * document.documentElement.outerHTML as plain HTML. Requests are served one after another on the
 * main thread; each gets exactly one callback, also on the main thread.
 */
public class WebViewScraper {
    /**
     * After 30000 ms the timeout runnable stops loading and reports onTimeout.
     */
    private static final long TIMEOUT_MS = 30000;
    private static WebViewScraper instance;

    public interface WebViewScraperCallback {
        void onHtmlLoaded(String html);

        void onError(String error);

        void onTimeout();
    }

    private static class Job {
        final String url;
        final WebViewScraperCallback callback;

        Job(String url, WebViewScraperCallback callback) {
            this.url = url;
            this.callback = callback;
        }
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Touched only inside runnables posted to the main looper, so no lock guards it.
     */
    private final ArrayDeque<Job> queue = new ArrayDeque<>();
    private WebView webView;
    /**
     * Non-null exactly while a page load is in progress; next returns early while it is set.
     */
    private Job current;
    private Runnable timeout;

    private WebViewScraper(Context context) {
        this.context = context;
    }

    public static synchronized WebViewScraper getInstance(Context context) {
        if (instance == null) {
            instance = new WebViewScraper(context.getApplicationContext());
        }
        return instance;
    }

    public void loadPageHtml(String url, WebViewScraperCallback callback) {
        handler.post(() -> {
            queue.add(new Job(url, callback));
            next();
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void next() {
        // Already busy or nothing waiting: the job stays queued until done posts next again.
        if (current != null || queue.isEmpty()) {
            return;
        }
        if (webView == null) {
            webView = new WebView(context);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Captured now because current may change before the asynchronous script
                    // result arrives, and finish checks this exact job.
                    Job job = current;
                    if (job == null) {
                        return;
                    }
                    view.evaluateJavascript("document.documentElement.outerHTML", value -> {
                        // The result is a JSON string literal; decoding it gives the plain HTML.
                        String html = value == null ? null : new Gson().fromJson(value, String.class);
                        if (html == null) {
                            finish(job, null, "Empty page");
                        } else {
                            finish(job, html, null);
                        }
                    });
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Errors on sub-resources such as images or scripts are ignored; only a
                    // main-frame failure ends the job.
                    if (request.isForMainFrame() && current != null) {
                        finish(current, null, String.valueOf(error.getDescription()));
                    }
                }
            });
        }
        Job job = queue.poll();
        current = job;
        // The timeout bypasses finish and its current check; done runs before the callback, so the
        // callback can queue another job.
        timeout = () -> {
            webView.stopLoading();
            done();
            job.callback.onTimeout();
        };
        handler.postDelayed(timeout, TIMEOUT_MS);
        webView.loadUrl(job.url);
    }

    private void finish(Job job, String html, String error) {
        if (current != job) {
            return;
        }
        if (error != null) {
            webView.stopLoading();
        }
        done();
        if (html != null) {
            job.callback.onHtmlLoaded(html);
        } else {
            job.callback.onError(error);
        }
    }

    private void done() {
        // Cancels the pending timeout so a finished job is not also reported as timed out.
        handler.removeCallbacks(timeout);
        current = null;
        // Posted rather than called directly, so the next load starts only after the current
        // callback has returned.
        handler.post(this::next);
    }
}
