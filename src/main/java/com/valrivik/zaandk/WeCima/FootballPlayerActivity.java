package com.valrivik.zaandk.WeCima;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.valrivik.zaandk.Utils.Config;

/**
 * Shows a match or channel page ("match_url", relative links are taken from the aflam4you site)
 * full screen in landscape in a WebView.
 */
public class FootballPlayerActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        webView = new WebView(this);
        setContentView(webView);

        String url = getIntent().getStringExtra("match_url");
        if (!url.startsWith("http")) {
            url = Config.AFLAM4YOU_BASE_DOMAIN + (url.startsWith("/") ? "" : "/") + url;
        }
        setTitle(getIntent().getStringExtra("match_title"));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links and redirects stay inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
