/*
 * Static helpers and constants: three base URL constants, a date string shifted by whole months,
 * and a share sheet for a title.
 */
package com.valrivik.zaandk.Utils;

import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Config {
    public static final String VIDSRC_BASE_DOMAIN = "https://vidsrc.app-site.example";
    public static final String AFLAM4YOU_BASE_DOMAIN = "https://can2025.aflam4you.net";
    public static final String CONFIG_URL = "https://config.app-site.example/config.json";

    /**
     * Today plus the given number of months (negative goes back), as "yyyy-MM-dd".
     */
    public static String getFormattedDate(int months) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add clamps the day when the target month is shorter; the 31st moved into a
        // 30-day month lands on the 30th.
        calendar.add(Calendar.MONTH, months);
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    public static void shareMovie(Context context, String name, String appUrl) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, name);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "شاهد " + name + " بجودة عالية على تطبيقنا: " + appUrl);
        // createChooser shows the app picker each time instead of going straight to a remembered
        // default app.
        context.startActivity(Intent.createChooser(sendIntent, "Share via"));
    }
}
