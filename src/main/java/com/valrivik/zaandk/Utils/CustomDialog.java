/*
 * show creates the Dialog and finds its text view only while dialog is null, then updates the
 * message and cancel flags and shows it if hidden. dismiss hides it unless it was never shown, is
 * already hidden, or its activity is destroyed.
 */
package com.valrivik.zaandk.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.valrivik.zaandk.R;

/**
 * Modal "please wait" dialog. One Dialog is made on the first show and reused afterwards.
 */
public class CustomDialog {
    private final Context context;
    private Dialog dialog;
    private TextView textView;

    public CustomDialog(Context context) {
        this.context = context;
    }

    /**
     * Calling show again while the dialog is visible only changes the text and flags, so repeated
     * calls do not stack dialogs.
     */
    public void show(String message, boolean cancelable, boolean cancelOnTouchOutside) {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialogui);
            // Transparent window background, so only the layout's own shape is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            textView = dialog.findViewById(R.id.dgtextview);
        }
        textView.setText(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        // Calling dismiss before any show, or twice in a row, returns here with no effect.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // A destroyed activity's window is already gone.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        dialog.dismiss();
    }
}
