/*
 * Fetches a random popular movie from the TMDB web API and posts it as a tappable notification, or
 * arms an exact alarm for a random time tomorrow. onCreate puts the service in the foreground
 * before any command is handled, and onStartCommand then picks a path from the intent action. The
 * fetch path chains two asynchronous OkHttp calls, the movie list and then the poster, and ends in
 * showNotification. Every branch of that chain calls stopSelf, so the service lives only until the
 * notification is posted or a step fails. The schedule path targets MovieAlarmReceiver and stops
 * at once.
 */
package com.valrivik.zaandk.Utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.valrivik.zaandk.MainActivity;
import com.valrivik.zaandk.R;

import java.io.IOException;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Foreground service driven by ACTION_TEST_NOTIFICATION (fetch and post one movie suggestion) and
 * ACTION_SCHEDULE (arm tomorrow's alarm). It stops itself once each command is done.
 */
public class MovieNotificationService extends Service {
    /**
     * Both the foreground notification and the suggestions use this channel, so on Android 8 and
     * later both get the channel's low importance.
     */
    private static final String CHANNEL_ID = "movie_suggestions";
    /**
     * A fixed id makes each new suggestion replace the previous one in the shade instead of
     * stacking.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * One client serves both the list request and the poster request, sharing its connection pool
     * and its 30 second timeouts.
     */
    private final OkHttpClient client;
    public static final String ACTION_TEST_NOTIFICATION = "com.example.moviestreams.TEST_NOTIFICATION";
    public static final String ACTION_SCHEDULE = "com.example.moviestreams.SCHEDULE";
    private static final int FOREGROUND_ID = 999;
    private static final String TMDB_API_KEY = "YOUR_TMDB_API_KEY";
    /**
     * The API's poster_path is appended to this base as is, with no separator added.
     */
    private static final String TMDB_IMAGE_BASE_URL = "https://image.tmdb.org/t/p/w500";


    public MovieNotificationService() {
        this.client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }
    /**
     * Runs before each post. Creating a channel whose id already exists keeps that channel's
     * importance. Below Android 8 there are no channels and nothing happens. Because the channel
     * is IMPORTANCE_LOW, the PRIORITY_HIGH set on suggestions only has an effect on older
     * versions.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "خدمة اقتراحات الأفلام",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("اقتراحات يومية لأفلام مميزة");
            channel.enableVibration(false);
            channel.setSound(null, null);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    private Notification createPlaceholderNotification() {
        createNotificationChannel();
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.baseline_movie_filter_24)
                .setContentTitle("جاري تحميل اقتراحات الأفلام...")
                .setContentText("يرجى الانتظار بينما نعد لك اقتراحات اليوم")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Runs once per service instance, before the first onStartCommand, so the service is already
     * in the foreground when a command starts a network fetch.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();

        // إنشاء إشعار للخدمة في المقدمة
        Intent foregroundIntent = new Intent(this, MainActivity.class);
        // Tapping the ongoing service notification opens MainActivity.
        PendingIntent foregroundPendingIntent = PendingIntent.getActivity(
                this,
                0,
                foregroundIntent,
                PendingIntent.FLAG_IMMUTABLE
        );

        Notification foregroundNotification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("خدمة اقتراحات الأفلام")
                .setContentText("جاري البحث عن أفلام مميزة")
                .setSmallIcon(R.drawable.baseline_movie_filter_24)
                .setContentIntent(foregroundPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();

        // تشغيل الخدمة في المقدمة
        startForeground(FOREGROUND_ID, foregroundNotification);
    }
    /**
     * A null intent, or an action matching neither constant, falls through to stopSelf and does
     * nothing else.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_TEST_NOTIFICATION.equals(action)) {
                // The fetch stops the service when it ends.
                fetchRandomMovie();
                // Returns before the stopSelf below so that the service stays alive, and in the
                // foreground, while the asynchronous requests run.
                return START_NOT_STICKY;
            } else if (ACTION_SCHEDULE.equals(action)) {
                scheduleNextNotification();
            }
        }

        // START_NOT_STICKY means the system does not restart the service with a null intent after
        // killing it.
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * Arms a single exact alarm for tomorrow. The alarm fires once, and nothing here arms it
     * again.
     */
    private void scheduleNextNotification() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later, if the app lacks the exact-alarm permission, this opens
            // that app's system settings page and schedules nothing. The command has to be sent
            // again once the permission is granted.
            if (!alarmManager.canScheduleExactAlarms()) {
                Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            }
        }

        // Starts from now, moves one calendar day ahead, and then sets a random hour from 12 to 21
        // and a random minute from 0 to 59. Seconds and milliseconds keep their current values.
        // For example, at 09:40:17 with draws 3 and 5, the alarm falls tomorrow at 15:05:17.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 12 + new Random().nextInt(10));
        calendar.set(Calendar.MINUTE, new Random().nextInt(60));

        Intent alarmIntent = new Intent(this, MovieAlarmReceiver.class);
        // Request code 0 with the same receiver intent yields the same PendingIntent on each call.
        // A new alarm therefore replaces any earlier pending one rather than adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this, 0, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // RTC_WAKEUP with the AllowWhileIdle variant lets the alarm wake the device at that exact
        // wall-clock time, even while it is idle.
        alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                pendingIntent
        );
    }

    /**
     * Requests TMDB's popular-movies list, picks one entry at random and passes its title,
     * overview, poster path and id to fetchMoviePoster.
     */
    private void fetchRandomMovie() {
        Request request = new Request.Builder()
                .url("https://api.themoviedb.org/3/movie/popular?api_key=" + TMDB_API_KEY)
                .build();

        // Callbacks run on an OkHttp background thread. A failed request is only logged, posts
        // no notification and stops the service.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                stopSelf();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read whole into a string. A parse error, a missing key or a
                    // non-numeric id throws and lands in the catch below.
                    String responseData = response.body().string();
                    JSONObject jsonResponse = new JSONObject(responseData);
                    JSONArray movies = jsonResponse.getJSONArray("results");

                    // An empty results array makes nextInt(0) throw IllegalArgumentException, and
                    // the catch turns that into stopSelf with no notification. Only the first page
                    // of results is requested, so the pick comes from that page.
                    int randomIndex = new Random().nextInt(movies.length());
                    JSONObject movie = movies.getJSONObject(randomIndex);

                    String title = movie.getString("title");
                    String overview = movie.getString("overview");
                    String posterPath = movie.getString("poster_path");
                    int movieId = movie.getInt("id");

                    String posterUrl = TMDB_IMAGE_BASE_URL + posterPath;
                    fetchMoviePoster(posterUrl, title, overview, movieId);
                } catch (Exception e) {
                    e.printStackTrace();
                    stopSelf();
                }
            }
        });
    }
    /**
     * Downloads the poster and ends in showNotification on each branch. A network failure, an
     * exception or an undecodable image all lead to a post without a large icon.
     */
    private void fetchMoviePoster(String posterUrl, String title, String description, int movieId) {
        Request posterRequest = new Request.Builder().url(posterUrl).build();
        client.newCall(posterRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showNotification(title, description, null, movieId);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the body after decoding. decodeStream returns null for
                // data it cannot decode, and showNotification treats that the same as a missing
                // poster.
                try (ResponseBody body = response.body()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
                    showNotification(title, description, bitmap, movieId);
                } catch (Exception e) {
                    showNotification(title, description, null, movieId);
                }
            }
        });
    }

    /**
     * One entry is drawn at random as the title of each suggestion, and the movie title becomes
     * its text.
     */
    private final String[] engagingMessages = {
            "🎬 فيلم رائع ينتظرك الآن!",
            "🍿 حان وقت المشاهدة! ماذا تنتظر؟",
            "✨ اكتشف هذا الفيلم المميز",
            "🌟 لديك موعد مع فيلم لا يُنسى",
            "🎥 نرشح لك مشاهدة هذا الفيلم الآن"
    };

    /**
     * Builds the suggestion notification and stops the service. It runs on an OkHttp callback
     * thread.
     */
    private void showNotification(String title, String description, Bitmap poster, int movieId) {
        createNotificationChannel();

        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity receives the movie id in the "movie_id" extra when the notification is
        // tapped. Extras do not tell PendingIntents apart, so FLAG_UPDATE_CURRENT refreshes the
        // extras of an existing match.
        intent.putExtra("movie_id", movieId);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        String randomMessage = engagingMessages[new Random().nextInt(engagingMessages.length)];

        // Auto-cancel removes the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.baseline_movie_filter_24)
                .setContentTitle(randomMessage)
                .setContentText(title)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                .setContentIntent(pendingIntent);

        if (poster != null) {
            builder.setLargeIcon(poster);
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under its own id, not FOREGROUND_ID, so it stays once the service stops and its
        // foreground notification is removed.
        manager.notify(NOTIFICATION_ID, builder.build());

        stopSelf();

    }
}
