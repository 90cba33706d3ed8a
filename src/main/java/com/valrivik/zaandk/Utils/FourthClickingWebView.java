package com.valrivik.zaandk.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrivik.zaandk.Interfaces.VidSrcInterface;
import com.valrivik.zaandk.Models.ContentModel;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;

public class FourthClickingWebView extends AdvancedWebView {
    private boolean isAutoClickingEnabled = false;
    private final Handler clickHandler = new Handler();
    private boolean targetConditionMet = false;
    private String link;
    private String title;

    private static final int CLICK_INTERVAL = 1000; // Interval between clicks in ms
    AdvancedWebView webView;
    Context context;
    private String poster;
    private int id;
    private boolean istv;
    private String webLink;
    private int seasonNumber;
    private int episodeNumber;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    VidSrcInterface vidSrcInterface;
    public int counter = 0;


    public FourthClickingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.webView = this;
        setupWebView();
    }

    public FourthClickingWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.webView = this;
        setupWebView();
    }

    private void setupWebView() {
        // The context must be an Activity; any other Context type makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) context;


        getSettings().setJavaScriptEnabled(true);
        // Set WebViewClient


        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Save the watched item
                ArrayList<ContentModel> list = tinyDB.getListObject("continue_watching", ContentModel.class);
                ContentModel item = new ContentModel(title, link, poster, id);
                // contains relies on ContentModel.equals, so that method decides what counts as a
                // duplicate entry.
                if (!list.contains(item)) {
                    list.add(item);
                }
                tinyDB.putListObject("continue_watching", list);
            }            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.getUrl().toString().startsWith("intent://")) {
                    return true; // Block intent:// navigation
                }
                return false; // Allow other URLs to load
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The String overload always returns true, so any URL other than webLink is
                // dropped; a match is loaded explicitly through loadUrl.
                if (url.equals(webLink)){
                    view.loadUrl(url);
                }


                return true; // Prevent the current WebView from loading the URL
            }
        });

    }
    public void cleanupWebView() {
        // Stop auto-clicking
        isAutoClickingEnabled = false;
        clickHandler.removeCallbacks(clickRunnable);
        // Passing null removes every pending callback and message on this handler, not only
        // clickRunnable.
        clickHandler.removeCallbacksAndMessages(null);

        // Cancel any pending timeouts
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler.removeCallbacksAndMessages(null);
            // Nulling the handler makes a second cleanup call skip this block.
            timeoutHandler = null;
        }

        stopLoading();
        clearHistory();
        clearCache(true);
        clearFormData();
        clearView();

        // Remove the WebView from its parent view
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }

    }


    private final Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself only while both flags allow it, so setting either flag
            // stops the loop after the current run.
            if (isAutoClickingEnabled && !targetConditionMet) {
                // Calculate the center of the WebView
                int x = getWidth() / 2;
                // For a 1080x1920 view, the tap lands at (540, 960).
                int y = getHeight() / 2;

                long downTime = System.currentTimeMillis();
                long eventTime = downTime + 100;

                // Create touch down and up events
                MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
                // The up event is stamped 100 ms after the down event, which makes a 100 ms press.
                MotionEvent upEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, 0);

                // Dispatch touch events
                dispatchTouchEvent(downEvent);
                dispatchTouchEvent(upEvent);


                // Recycle the events
                downEvent.recycle();
                // The events are recycled only after both have been dispatched, returning them to
                // MotionEvent's pool.
                upEvent.recycle();

                // Schedule the next click
                clickHandler.postDelayed(this, CLICK_INTERVAL);
            }
        }
    };

    TinyDB tinyDB;

    public void initializeWithIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            link = intent.getExtras().getString("link");
            title = intent.getExtras().getString("name");
            poster = intent.getExtras().getString("poster");
            id = intent.getExtras().getInt("id");
            istv = intent.getExtras().getBoolean("istv");
            seasonNumber = intent.getExtras().getInt("season");
            episodeNumber = intent.getExtras().getInt("episode");
            // Missing extras read as null strings, 0 ints and false, so an intent with no "istv"
            // extra takes the movie branch. Example: id 1399, season 1, episode 2 gives base +
            // "/embed/tv?tmdb=1399&season=1&episode=2", and movie id 550 gives base +
            // "/embed/movie/550".
            if (istv) {
                webLink = Config.VIDSRC_BASE_DOMAIN + "/embed/tv?tmdb=" + id + "&season=" + seasonNumber + "&episode=" + episodeNumber;
                loadUrl(webLink);

            } else {
                webLink = Config.VIDSRC_BASE_DOMAIN + "/embed/movie/" + id;
                loadUrl(webLink);
            }
            // With a null intent or no extras, nothing loads and tinyDB stays unset.
            tinyDB = new TinyDB(context);
        }
    }

    @Override
    public void onDestroy() {
        // Cleanup runs before the superclass teardown, while the view is still attached to its
        // parent.
        cleanupWebView();
        super.onDestroy();
    }

    public void setVidSrcInterface(VidSrcInterface vidSrcInterface) {
        this.vidSrcInterface = vidSrcInterface;
    }


}
