/*
 * Shows a full-screen, landscape web view that starts from the launching intent and closes the
 * screen once the web view reports back through its callback. A found result destroys the web view
 * and finishes the activity at once. An error dismisses the loading dialog and shows a not-found
 * dialog, and dismissing that dialog destroys the view and finishes the activity.
 */
package com.valrivik.zaandk;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.valrivik.zaandk.Interfaces.VidSrcInterface;
import com.valrivik.zaandk.Utils.CustomDialog;
import com.valrivik.zaandk.Utils.FourthClickingWebView;
import com.valrivik.zaandk.Utils.NotFoundDialog;

public class FourthServerActivity extends AppCompatActivity {

    CustomDialog customDialog;
    FourthClickingWebView mywebview;
    NotFoundDialog notFoundDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fourth_server);

        // Hide the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        customDialog = new CustomDialog(this);
        notFoundDialog = new NotFoundDialog(this);

        // Initialize the web view
         mywebview = findViewById(R.id.mywebview);
        // The web view reads its start data from the intent that launched this activity, so it has
        // to be found in the layout before this call.
        mywebview.initializeWithIntent(getIntent());

        // Set the callback
        mywebview.setVidSrcInterface(new VidSrcInterface() {
            @Override
            public void onFound() {
                // Both exit paths destroy the web view before finishing the activity.
                mywebview.destroy();
                finish();
            }

            @Override
            public void onError() {
                customDialog.dismiss();
                notFoundDialog.show(false, new NotFoundDialog.onExit() {
                    @Override
                    public void onDismiss() {
                        Log.e("fdsmkfmdsfdsfds", "onDismiss: " );
                        mywebview.destroy();
                        finish();
                    }
                },false);
            }
        });
    }
}
