package com.valrivik.zaandk.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrivik.zaandk.Interfaces.VidSrcInterface;
import com.valrivik.zaandk.Models.ContentModel;
import com.valrivik.zaandk.VidSrcActivity;
import com.google.gson.Gson;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AutoClickingWebView extends AdvancedWebView {

    private boolean isAutoClickingEnabled = false;
    private final Handler clickHandler = new Handler();
    private boolean targetConditionMet = false;
    private final AtomicBoolean streamFound = new AtomicBoolean(false);
    private String link,title,poster;
    private int id,seasonNumber,episodeNumber;
    private boolean istv;
    TinyDB tinyDB;
    VidSrcInterface vidSrcInterface;
    private String webLink;
    public int counter=0;

    private static final int CLICK_INTERVAL = 1000;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    Context context;

    public AutoClickingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.webView = this;
        setupWebView();
    }
    AdvancedWebView webView;
    public AutoClickingWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.webView = this;
        setupWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        Activity activity = (Activity) context;
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript(
                        "document.getElementsByTagName('html')[0].innerHTML",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String html) {
                                // This is the entire HTML content of the page
                                if (html.contains("This media is unavailable at the moment")) {
                                    // Page contains the phrase
                                    cleanupWebView();
                                    vidSrcInterface.onError();
                                }
                            }
                        }
                );

                super.onPageFinished(view, url);


            }

            @Override
            @SuppressLint("NewApi")
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Only the first playlist request hands the stream on; the page may ask again
                // before the cleanup posted below has run.
                if(request.getUrl().toString().contains("master.m3u8") && streamFound.compareAndSet(false, true)){

                    Intent intent = new Intent(context, VidSrcActivity.class);
                    intent.putExtra("hlsUrl", request.getUrl().toString());
                    intent.putExtra("Referer",request.getRequestHeaders().get("Referer"));
                    String headers = new Gson().toJson(request.getRequestHeaders());
                    intent.putExtra("headers",headers);
                    if(istv){
                        intent.putExtra("istv",true);
                        intent.putExtra("tmdb",String.valueOf(id));
                        intent.putExtra("season",String.valueOf(seasonNumber));
                        intent.putExtra("episode",String.valueOf(episodeNumber));
                    }
                    else{
                        intent.putExtra("istv",false);
                        intent.putExtra("tmdb",String.valueOf(id));
                    }


                    ArrayList<ContentModel> list = tinyDB.getListObject("continue_watching",ContentModel.class);
                    ContentModel item = new ContentModel(title,link,poster,id);
                    if(!list.contains(item)){
                        list.add(item);
                    }

                    tinyDB.putListObject("continue_watching",list);


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cleanupWebView();
                            context.startActivity(intent);
                            vidSrcInterface.onFound();

                        }
                        
                    });

                    return new WebResourceResponse("text/plain", "utf-8", null);
                }

                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                if (request.getUrl().toString().startsWith("intent://")) {
                    return true; // Block the redirect
                }

                return false;

            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {

                if (url.equals(webLink)) {
                    // Load the web page
                    webview.loadUrl(url);
                }

                return true;
            }
        });




    }




    public void cleanupWebView() {

        isAutoClickingEnabled = false;
        clickHandler.removeCallbacks(clickRunnable);
        clickHandler.removeCallbacksAndMessages(null);

        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler.removeCallbacksAndMessages(null);

            timeoutHandler = null;
        }


        this.stopLoading();

        this.clearHistory();
        this.clearCache(true);
        this.clearFormData();
        this.clearView();
        
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }



    public void initializeWithIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            link = intent.getExtras().getString("link");
            title = intent.getExtras().getString("name");
            poster = intent.getExtras().getString("poster");
            id = intent.getExtras().getInt("id");
            istv = intent.getExtras().getBoolean("istv");
            seasonNumber = intent.getExtras().getInt("season");
            episodeNumber = intent.getExtras().getInt("episode");

            if(istv){
                webLink=Config.VIDSRC_BASE_DOMAIN+"/embed/tv?tmdb="+id+"&season="+seasonNumber+"&episode="+episodeNumber;
                loadUrl(webLink);
            }
            else{
                webLink=Config.VIDSRC_BASE_DOMAIN+"/embed/movie/"+id;
                loadUrl(webLink);
            }
            tinyDB = new TinyDB(context);



        }
    }



    @Override
    public void onDestroy() {

        cleanupWebView();
        super.onDestroy();
    }


    public void setVidSrcInterface(VidSrcInterface vidSrcInterface) {
        this.vidSrcInterface = vidSrcInterface;
    }

    // Runnable for auto-clicking loop
    private final Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAutoClickingEnabled && !targetConditionMet) {
                // Get the center of the view
                int x = AutoClickingWebView.this.getWidth() / 2;
                int y = AutoClickingWebView.this.getHeight() / 2;

                // Create a touch event simulation
                long downTime = System.currentTimeMillis();
                long eventTime = downTime + 100; // Small duration to simulate a tap

                // Motion events for ACTION_DOWN and ACTION_UP
                MotionEvent motionEventDown = MotionEvent.obtain(
                        downTime,
                        downTime,
                        MotionEvent.ACTION_DOWN,
                        x,
                        y,
                        0
                );

                MotionEvent motionEventUp = MotionEvent.obtain(
                        downTime,
                        eventTime,
                        MotionEvent.ACTION_UP,
                        x,
                        y,
                        0
                );

                // Simulate motion events
                AutoClickingWebView.this.dispatchTouchEvent(motionEventDown);
                AutoClickingWebView.this.dispatchTouchEvent(motionEventUp);

                // Recycle the MotionEvents
                motionEventDown.recycle();
                motionEventUp.recycle();

                // Schedule the next click
                clickHandler.postDelayed(this, CLICK_INTERVAL);

            }
        }
    };


}
