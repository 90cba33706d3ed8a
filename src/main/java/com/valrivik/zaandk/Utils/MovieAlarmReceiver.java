package com.valrivik.zaandk.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Target of the alarm armed by MovieNotificationService.scheduleNextNotification: asks the service
 * for the day's film suggestion.
 */
public class MovieAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, MovieNotificationService.class);
        serviceIntent.setAction(MovieNotificationService.ACTION_TEST_NOTIFICATION);
        // The service calls startForeground in onCreate, so from O on it is started as a
        // foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
