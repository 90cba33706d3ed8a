/*
 * Starts eleven asynchronous OkHttp requests when the process starts. One fetches the JSON
 * configuration, whose keys go into public static fields; the other ten are TMDB discover queries,
 * each feeding one CarouselItem list. The lists are returned empty and filled later on OkHttp
 * callback threads, so a reader that looks before currentStep reaches 11 can see a partial or
 * empty list. stepDone is synchronized because callbacks finish on different threads and volatile
 * alone does not make currentStep++ atomic.
 */
package com.valrivik.zaandk;

import android.app.Application;
import android.util.Log;

import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.CAS;
import com.google.gson.Gson;
import com.ketch.Ketch;
import com.valrivik.zaandk.Models.CustomPopup;
import com.valrivik.zaandk.Utils.Config;

import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the remote configuration and the ten home lists. Each of the 11 requests, failed or not,
 * adds one to currentStep; SplashActivity goes on when it reaches 11.
 */
public class MyApp extends Application {
    /**
     * Prefix shared by all ten list queries; each call appends "movie?" or "tv?" and its own
     * parameters.
     */
    private static final String DISCOVER = "https://api.themoviedb.org/3/discover/";

    /**
     * Reset to 0 in onCreate and raised once per finished request, from 0 up to 11; volatile so
     * other threads see the latest count.
     */
    public static volatile int currentStep = 0;
    /**
     * Stays "" if the config request fails, and also when the key is absent, because optString
     * returns "" for a missing key.
     */
    public static String adNetwork = "";
    public static String unityAppID, unityBanner, unityInterstitial;
    public static String version, apk_url;
    public static String customNativeImage = "", customNativeUrl;
    /**
     * Null until parsed; it stays null when the config lacks "customPopup" or the request fails.
     */
    public static CustomPopup customPopup;
    public static boolean notificationActive;
    public static String notificationTitle, notificationMessage;
    public static MediationManager adManager;
    public static Ketch ketch;
    /**
     * Each field is replaced in onCreate by the list that loadList returns, so these initial empty
     * lists only serve until then.
     */
    public static List<CarouselItem> latestMovies = new ArrayList<>(), bestSeries = new ArrayList<>(),
            WestMovies = new ArrayList<>(), dubbedMovies = new ArrayList<>(), asianMovies = new ArrayList<>(),
            indianMovies = new ArrayList<>(), animeMovies = new ArrayList<>(), tvPrograms = new ArrayList<>(),
            westSeries = new ArrayList<>(), asianSeries = new ArrayList<>();

    /**
     * One client is shared by all eleven calls, so they share its connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public void onCreate() {
        super.onCreate();
        // Restarts the count for this process; each of the eleven callbacks below adds one.
        currentStep = 0;
        ketch = Ketch.builder().build(this);
        loadConfig();
        // Cut-off date five months before today, so primary_release_date.lte leaves out titles
        // released more recently than that.
        String date = Config.getFormattedDate(-5);
        // Each row uses the query its "more" card in MainActivity sends.
        latestMovies = loadList(DISCOVER + "movie?api_key=YOUR_TMDB_API_KEY&language=en&sort_by=release_date.desc&include_adult=false&include_video=false&vote_count.gte=1000&primary_release_date.lte=" + date, true);
        WestMovies = loadList(DISCOVER + "movie?api_key=YOUR_TMDB_API_KEY&language=ar&sort_by=release_date.desc&include_adult=false&include_video=false&vote_count.gte=1000&with_original_language=en&primary_release_date.lte=" + date, true);
        dubbedMovies = loadList(DISCOVER + "movie?api_key=YOUR_TMDB_API_KEY&language=ar&sort_by=popularity.desc&include_adult=false&include_video=false&with_original_language=ar&primary_release_date.lte=" + date, true);
        asianMovies = loadList(DISCOVER + "movie?api_key=YOUR_TMDB_API_KEY&language=en&sort_by=release_date.desc&include_adult=false&include_video=false&vote_count.gte=1000&with_original_language=ko&region=KR&primary_release_date.lte=" + date, true);
        indianMovies = loadList(DISCOVER + "movie?api_key=YOUR_TMDB_API_KEY&with_original_language=hi&region=IN&sort_by=popularity.desc&language=en&primary_release_date.lte=" + date, true);
        animeMovies = loadList(DISCOVER + "movie?api_key=YOUR_TMDB_API_KEY&with_original_language=ja&sort_by=popularity.desc&with_genres=16&language=en&primary_release_date.lte=" + date, true);
        // The tv rows pass false, so loadList reads "name" and "first_air_date" instead of "title"
        // and "release_date".
        tvPrograms = loadList(DISCOVER + "tv?api_key=YOUR_TMDB_API_KEY&language=en&sort_by=vote_count.desc&with_original_language=en&with_genres=10764&primary_release_date.lte=" + date, false);
        westSeries = loadList(DISCOVER + "tv?api_key=YOUR_TMDB_API_KEY&language=en&sort_by=first_air_date.desc&timezone=America%2FNew_York&with_original_language=en&vote_count.gte=500&primary_release_date.lte=" + date, false);
        asianSeries = loadList(DISCOVER + "tv?api_key=YOUR_TMDB_API_KEY&language=en&sort_by=first_air_date.desc&with_original_language=ko&include_adult=false&include_video=false&vote_count.gte=200&region=KR&primary_release_date.lte=" + date, false);
        bestSeries = loadList(DISCOVER + "tv?api_key=YOUR_TMDB_API_KEY&language=ar&sort_by=vote_average.desc&include_adult=false&vote_count.gte=1000&with_original_language=en&primary_release_date.lte=" + date, false);
    }

    /**
     * Synchronized on the class so that two callbacks finishing at once cannot lose an increment.
     */
    private static synchronized void stepDone() {
        currentStep++;
    }

    private void loadConfig() {
        client.newCall(new Request.Builder().url(Config.CONFIG_URL).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("MyApp", "Failed to load config", e);
                // Counts even on failure so the total still reaches 11; the static fields keep
                // their defaults.
                stepDone();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A parse error jumps to the catch block, so fields assigned before it keep
                    // their new values and those after it stay unchanged; finally still closes the
                    // response and counts the step.
                    JSONObject json = new JSONObject(response.body().string());
                    adNetwork = json.optString("adNetwork");
                    unityAppID = json.optString("unityAppID");
                    unityBanner = json.optString("unityBanner");
                    unityInterstitial = json.optString("unityInterstitial");
                    version = json.optString("version");
                    apk_url = json.optString("apk_url");
                    customNativeImage = json.optString("customNativeImage");
                    customNativeUrl = json.optString("customNativeUrl");
                    // optString with a null fallback yields null for a missing key, and Gson
                    // returns null for null input, so customPopup then becomes null; an object
                    // value arrives as its JSON text.
                    customPopup = new Gson().fromJson(json.optString("customPopup", null), CustomPopup.class);
                    notificationActive = json.optBoolean("notificationActive");
                    notificationTitle = json.optString("notificationTitle");
                    notificationMessage = json.optString("notificationMessage");
                    // adNetwork is never null here, because optString returns "" for a missing
                    // key.
                    if (adNetwork.equalsIgnoreCase("cas")) {
                        // Built on the callback thread with the package name as the CAS id; for
                        // any other network adManager stays null.
                        adManager = CAS.buildManager().withCasId(getPackageName()).build(MyApp.this);
                    }
                } catch (Exception e) {
                    Log.e("MyApp", "Bad config", e);
                } finally {
                    // Closing in finally releases the response body on both the success and the
                    // error path.
                    response.close();
                    stepDone();
                }
            }
        });
    }

    /**
     * Items are built as SearchActivity builds its results, so the adapters open WatchActivity.
     */
    private List<CarouselItem> loadList(String url, boolean movie) {
        // Returned at once and filled later by the callback, so the caller's field points at a
        // list that grows in the background.
        List<CarouselItem> list = new ArrayList<>();
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("MyApp", "Failed to load " + url, e);
                stepDone();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A missing "results" array throws and leaves the list empty; an error on item
                    // i keeps the items added before i.
                    JSONArray results = new JSONObject(response.body().string()).getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject item = results.getJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("link", "https://www.themoviedb.org/movie/" + item.getInt("id"));
                        map.put("id", String.valueOf(item.getInt("id")));
                        // getString throws when the key is missing, so an item lacking its title
                        // or date ends the loop at that item.
                        String title = item.getString(movie ? "title" : "name");
                        String date = item.getString(movie ? "release_date" : "first_air_date");
                        // The caption joins the Arabic word for subtitled, the title, the year
                        // from extractYear and the Arabic word for film or series, chosen by the
                        // movie flag.
                        list.add(new CarouselItem("https://image.tmdb.org/t/p/w600_and_h900_bestv2" + item.getString("poster_path"),
                                "مترجم " + title + " " + SearchActivity.extractYear(date) + (movie ? " فيلم" : " مسلسل"), map));
                    }
                } catch (Exception e) {
                    Log.e("MyApp", "Bad list " + url, e);
                } finally {
                    response.close();
                    // Counted in finally, so each list adds exactly one step on the response path
                    // whether parsing succeeded or not.
                    stepDone();
                }
            }
        });
        return list;
    }
}
