/*
 * Wraps a non-cancelable Dialog that shows the loading_dialog layout with a title and message. The
 * no-argument show uses built-in Arabic text. Each show builds a fresh dialog and dismisses any
 * one already showing. Pressing back closes the dialog and finishes the host Activity. dismiss
 * does nothing while that Activity is finishing or destroyed.
 */
package com.valrivik.zaandk.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.valrivik.zaandk.R;

public class LoadingDialog {
    
    private Context context;
    private Dialog dialog;
    private TextView loadingTitle;
    private TextView loadingMessage;
    
    public LoadingDialog(Context context) {
        this.context = context;
    }
    
    public void show() {
        show("جاري التحميل...", "يرجى الانتظار أثناء تحميل الفيديو");
    }
    
    public void show(String title, String message) {
        // A showing dialog is dismissed before its replacement is built, so at most one stays on
        // screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        
        dialog = new Dialog(context);
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            // Acting only on ACTION_UP handles each back press once. The cast below requires the
            // context to be an Activity.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
                ((Activity) context).finish();
                return true;
            }
            return false;
        });
        dialog.setContentView(R.layout.loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Because the dialog is not cancelable, back presses and outside touches close it only
        // through the key listener above.
        dialog.setCancelable(false);
        
        // Get references to the text views
        loadingTitle = dialog.findViewById(R.id.loading_title);
        loadingMessage = dialog.findViewById(R.id.loading_message);
        
        // Set custom text if provided
        if (title != null && !title.isEmpty()) {
            loadingTitle.setText(title);
        }
        if (message != null && !message.isEmpty()) {
            loadingMessage.setText(message);
        }
        
        dialog.create();
        dialog.show();
    }
    
    public void updateMessage(String message) {
        // This does nothing before the first show, since loadingMessage is still null.
        if (loadingMessage != null && message != null) {
            loadingMessage.setText(message);
        }
    }
    
     public void dismiss() {
         try {
             if (dialog != null && dialog.isShowing()) {
                 // Check if context is still valid (Activity not destroyed)
                 if (context instanceof android.app.Activity) {
                     android.app.Activity activity = (android.app.Activity) context;
                     // Dismissing is skipped while the Activity is finishing or destroyed. Any
                     // other failure is only logged.
                     if (activity.isFinishing() || activity.isDestroyed()) {
                         android.util.Log.w("LoadingDialog", "Activity is finishing/destroyed, skipping dialog dismiss");
                         return;
                     }
                 }
                 dialog.dismiss();
             }
         } catch (Exception e) {
             android.util.Log.w("LoadingDialog", "Error dismissing dialog: " + e.getMessage());
         }
     }
    
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
