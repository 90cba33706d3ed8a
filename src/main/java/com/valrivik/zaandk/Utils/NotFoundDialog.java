/*
 * Shows a "not found" dialog for either a download or a stream. A new Dialog is built on each show
 * call and kept in a field so that dismiss can reach it. Releasing the back key dismisses the
 * dialog and finishes the host, so the context must be an Activity. The dismiss_fail button only
 * calls the caller's onExit callback and leaves any dismissal to that callback.
 */
package com.valrivik.zaandk.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;

import com.valrivik.zaandk.R;

public class NotFoundDialog {

    Dialog dialog;
    Context context;

    public NotFoundDialog(Context context) {
        this.context = context;
    }

    /**
     * The dialog field is null until show runs, so show must be called first.
     */
    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    public void show(Boolean isCancelable, onExit onExit, Boolean isDL) {
        dialog = new Dialog(context);

        // Acting only on ACTION_UP runs this once per press. Returning true consumes the key. This
        // listener runs even when isCancelable is false.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == keyEvent.getAction()) {
                dismiss();
                ((Activity) context).finish();
                return true;
            }
            return false;
        });

        if(isDL) {
            dialog.setContentView(R.layout.download_not_found);
        }else{
            dialog.setContentView(R.layout.stream_not_found);
        }

        dialog.findViewById(R.id.dismiss_fail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExit.onDismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(isCancelable);
        dialog.create();
        dialog.show();
    }
    public interface onExit {
        void onDismiss();
    }
}
