/*
 * Full-screen player screen that hands its launch intent to an AutoClickingWebView and waits for
 * one of two callbacks. onFound destroys the web view and closes the activity at once. onError
 * dismisses customDialog and shows notFoundDialog, whose exit callback destroys the web view and
 * finishes. The second server in EpisodeRVAdapter starts it with id, link, istv, season, episode,
 * poster and name extras.
 */
package com.valrivik.zaandk;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.valrivik.zaandk.Interfaces.VidSrcInterface;
import com.valrivik.zaandk.Utils.AutoClickingWebView;
import com.valrivik.zaandk.Utils.CustomDialog;
import com.valrivik.zaandk.Utils.NotFoundDialog;

public class VideoActivity extends AppCompatActivity {
    AutoClickingWebView mywebview;

    CustomDialog customDialog;
    NotFoundDialog notFoundDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        customDialog = new CustomDialog(this);
        notFoundDialog = new NotFoundDialog(this);
        mywebview = findViewById(R.id.mywebview);
        // The web view receives the whole launch intent, including its extras. The callbacks are
        // registered after this call.
        mywebview.initializeWithIntent(getIntent());
        mywebview.setVidSrcInterface(new VidSrcInterface() {
            @Override
            public void onError() {
                
                customDialog.dismiss();
                notFoundDialog.show(false, new NotFoundDialog.onExit() {
                    @Override
                    public void onDismiss() {
                        // On both paths the web view is destroyed before finish() is called.
                        mywebview.destroy();
                        finish();
                    }
                },false);
            }

            @Override
            public void onFound() {
                mywebview.destroy();
                finish();
            }
        });


    }
}
