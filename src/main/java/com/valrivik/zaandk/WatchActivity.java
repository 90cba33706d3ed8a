/*
 * Shows the details screen for one title whose kind, name, poster, link and numeric id arrive as
 * intent extras, and lets the user watch, download, share or bookmark it. onCreate reads the
 * extras, binds the views, and then branches on the type: series, anime and programs get an
 * episodes tab and a season spinner, while anything else is treated as a movie and gets a server
 * picker and a download dialog behind an interstitial ad. parseStreamData fills the header and the
 * season list from the themoviedb.org details endpoint, and fetchRelatedMovies or
 * fetchRelatedSeries appends recommendations to the shared relatedContent list behind the related
 * grid. OkHttp runs the network callbacks off the main thread, so every view change is posted back
 * through runOnUiThread. The season spinner and modifiedSeasons are index-aligned, which is what
 * lets a spinner selection feed fetchEpisodes.
 */
package com.valrivik.zaandk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.zaandk.Adapters.EpisodeRVAdapter;
import com.valrivik.zaandk.Adapters.MoviePosterAdapter;
import com.valrivik.zaandk.Ads.AdsController;
import com.valrivik.zaandk.Models.ContentModel;
import com.valrivik.zaandk.Models.EpisodeModel;
import com.valrivik.zaandk.Utils.CimaDownloadHelper;
import com.valrivik.zaandk.Utils.Config;
import com.valrivik.zaandk.Utils.CustomDialog;
import com.valrivik.zaandk.Utils.Helpers;
import com.valrivik.zaandk.Utils.TinyDB;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchActivity extends AppCompatActivity {

    /**
     * Adapter for the related grid; it is built over relatedContent, so the fetchers add to that
     * list and then call notifyDataSetChanged on this adapter.
     */
    MoviePosterAdapter adapter;
    AdsController adsController;
    private RecyclerView related_rv;
    /**
     * Starts empty and is only ever appended to, on the UI thread, by the two related fetchers.
     */
    private List<CarouselItem> relatedContent = new ArrayList<>();
    private LinearLayout genreContainer;
    /**
     * Holds the item kind from the "type" extra; every branch below compares it with
     * equalsIgnoreCase, so a null value would throw in onCreate.
     */
    private int seasonNumber;
    private String imdbID;
    private String type;
    TinyDB tinyDB;

    RecyclerView episodesRV;
    PowerSpinnerView seasonsSpinner;
    NestedScrollView nestedScrollView;

    CustomDialog loadingDialog;
    /**
     * Seasons kept after the name filter in parseStreamData, in API order; spinner position N maps
     * to entry N here, and the selection listener relies on that mapping.
     */
    public JSONArray modifiedSeasons;

    // episodes container
    private LinearLayout episodes_container;
    private LinearLayout watchNative;
    private ImageView moviePoster;
    private ImageView scaledBackground;
    private TextView movieName;
    private TextView initialCate;
    private TextView releaseYear;
    private TextView movieQuality;
    private TextView movieStory;
    private TextView rating;
    private MaterialButton downloadBtn;
    private MaterialButton watchBtn;
    private MaterialButton shareBtn;
    private MaterialButton addToListBtn;
    List<String> seasonsUrl = new ArrayList<>();
    LinearLayout adContainer;

    private int epNumber;
    private String movieIframeSrc;

    private String q1080p;
    private String q720p;

    private String name;
    private String poster;

    /**
     * Numeric id from the "id" extra, used in every API path and passed on to the player
     * activities.
     */
    private int tmdbId;
    private String q360p;
    private String autoQualityUrl;

    /**
     * Link from the "link" extra; together with name, poster and tmdbId it forms the ContentModel
     * used for the saved list.
     */
    private String link;
    private String extractedLinkSuffix;

    /**
     * Converts the screen width to dp and divides it by the column width, rounding to the nearest
     * integer; for example 1080 px at density 2.625 is about 411.4 dp, and 411.4 / 140 + 0.5 is
     * 3.44, which gives 3 columns.
     */
    public static int calculateNoOfColumns(Context context, float columnWidthDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        int noOfColumns = (int) (screenWidthDp / columnWidthDp + 0.5); // +0.5 for correct rounding to int.
        return noOfColumns;
    }

    /**
     * Chooses the JSON key that holds the display title: "title" for movies and "name" for every
     * other type, including unknown ones. getStreamName prefixes it with "original_" when it needs
     * the original-language field.
     */
    public String movieNameProperty(String type) {
        if (type.equalsIgnoreCase("movie")) {
            return "title";
        } else if (type.equalsIgnoreCase("serie")) {
            return "name";
        } else if (type.equalsIgnoreCase("anime")) {
            return "name";
        }
        return "name";
    }

    /**
     * Thin wrapper around extractSingleYear, used when building the related carousel captions.
     */
    public static int extractYear(String date) {
        return extractSingleYear(date);
    }

    /**
     * Parses the text before the first hyphen as the year, so "2021-07-30" gives 2021. If that
     * part is not a number, as in "abc-01", the NumberFormatException is printed and the method
     * returns -1.
     */
    public static int extractSingleYear(String input) {
        String[] parts = input.split("-");
        if (parts.length >= 1) {
            try {
                return Integer.parseInt(parts[0]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -1; // Return -1 for invalid input
    }

    @Override
    public void onBackPressed() {
        // When the season popup is open, back only closes it and does not leave the screen.
        if (seasonsSpinner.isShowing()) {
            seasonsSpinner.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch);

        Window window = getWindow();
        // Flag needed for setStatusBarColor to take effect; the status bar is then painted black.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));

        adsController = new AdsController(this);
        watchNative = findViewById(R.id.watchNative);
        modifiedSeasons = new JSONArray();
        adContainer = findViewById(R.id.adContainer);

        // The native ad goes into watchNative, whose visibility the tab listener and the movie
        // branch toggle later.
        adsController.showNative(findViewById(R.id.watchNative));
        adsController.showBanner(adContainer);

        tinyDB = new TinyDB(this);

        loadingDialog = new CustomDialog(this);
        // getExtras() is dereferenced directly, so this screen must be started with a bundle that
        // carries link, name, poster, type and id.
        link = getIntent().getExtras().getString("link");
        Log.e("fdsjkfldsfdsf", link);
        name = getIntent().getExtras().getString("name");
        poster = getIntent().getExtras().getString("poster");
        type = getIntent().getExtras().getString("type");
        tmdbId = getIntent().getExtras().getInt("id");

        episodes_container = findViewById(R.id.episodes_container);

        related_rv = findViewById(R.id.related_rv);

        moviePoster = findViewById(R.id.moviePoster);
        scaledBackground = findViewById(R.id.scaledBackground);

        movieName = findViewById(R.id.movieName);
        initialCate = findViewById(R.id.initialCate);
        releaseYear = findViewById(R.id.releaseYear);
        movieQuality = findViewById(R.id.movieQuality);

        genreContainer = findViewById(R.id.genreContainer);
        movieStory = findViewById(R.id.movieStory);
        downloadBtn = findViewById(R.id.downloadBtn);
        watchBtn = findViewById(R.id.watchBtn);
        shareBtn = findViewById(R.id.shareBtn);
        addToListBtn = findViewById(R.id.addToListBtn);
        seasonsSpinner = findViewById(R.id.seasonsSpinner);
        seasonsSpinner.setSpinnerPopupHeight(1000);

        nestedScrollView = findViewById(R.id.nestedScrollView);

        episodesRV = findViewById(R.id.episodesRV);
        // Episodes are shown three to a row, whatever the screen width, unlike the related grid,
        // which sizes its columns from the width.
        episodesRV.setLayoutManager(new GridLayoutManager(this, 3));
        episodesRV.setNestedScrollingEnabled(true);

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Config.shareMovie(WatchActivity.this, name, getResources().getString(R.string.apk_url));
            }
        });

        // Toggles this title in the list stored under "mySavedContent": it adds the item if
        // contains reports it absent and removes it otherwise, swaps the icon to match, and writes
        // the whole list back.
        addToListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The list is read fresh on each click, so changes made from other screens since
                // onResume are taken into account before toggling.
                ArrayList<ContentModel> myContent = tinyDB.getListObject("mySavedContent", ContentModel.class);
                ContentModel contentModel = new ContentModel(name, link, poster, tmdbId);
                if (!myContent.contains(contentModel)) {
                    myContent.add(contentModel);
                    addToListBtn.setIconResource(R.drawable.remove);

                    Toast.makeText(WatchActivity.this, "تمت الإضافة الى قائمتي بنجاح", Toast.LENGTH_SHORT).show();
                } else {
                    myContent.remove(contentModel);
                    addToListBtn.setIconResource(R.drawable.add);

                    Toast.makeText(WatchActivity.this, "تمت الإزالة من قائمتي بنجاح", Toast.LENGTH_SHORT).show();
                }

                tinyDB.putListObject("mySavedContent", myContent);
            }
        });

        // newIndex is used directly as an index into modifiedSeasons, so this only holds while the
        // spinner items were built from that same array in the same order.
        seasonsSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener<Object>() {
            @Override
            public void onItemSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
                JSONObject selectedSeason = null;
                try {
                    selectedSeason = modifiedSeasons.getJSONObject(newIndex);

                    fetchEpisodes(selectedSeason);

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }
        });
        // Related posters use columns of about 140 dp, so the column count adapts to the device
        // width.
        related_rv.setLayoutManager(new GridLayoutManager(WatchActivity.this, calculateNoOfColumns(WatchActivity.this, 140)));

        adapter = new MoviePosterAdapter(relatedContent);

        related_rv.setNestedScrollingEnabled(true);
        related_rv.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.in_watch_tab_lauout);

        // Sets the small category label from the raw type; any unrecognised type is shown with the
        // program label.
        initialCate.setText(getStreamType(type));

        // Every type except "movie" takes this branch in practice, because "program" and anything
        // else fall through to the tv endpoint in getEndpointType too.
        if (type.equalsIgnoreCase("serie") || type.equalsIgnoreCase("anime") || type.equalsIgnoreCase("program")) {
            // Added before the related tab at the end of onCreate, so for these types position 0
            // is episodes and position 1 is related, which the tab listener's switch relies on.
            tabLayout.addTab(tabLayout.newTab().setText("الحلقات"));
            movieQuality.setText("1080p WEB-DL");
            // Loads the details, which also fill the season spinner asynchronously, so the spinner
            // can be empty if the user taps watch before the response arrives.
            parseStreamData();

            // For series, watch and download both jump to the episodes tab and open the season
            // picker; playback starts from the episode adapter instead.
            watchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    tabLayout.selectTab(tabLayout.getTabAt(0));
                    seasonsSpinner.show();
                }
            });
            downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tabLayout.selectTab(tabLayout.getTabAt(0));
                    seasonsSpinner.show();
                }
            });

            fetchRelatedSeries();
            // Runs before the listener below is attached, so this selection does not call
            // onTabSelected.
            tabLayout.selectTab(tabLayout.getTabAt(0));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    switch (tab.getPosition()) {

                        case 0:
                            episodes_container.setVisibility(View.VISIBLE);
                            related_rv.setVisibility(View.GONE);
                            watchNative.setVisibility(View.GONE);
                            break;
                        case 1:
                            episodes_container.setVisibility(View.GONE);
                            related_rv.setVisibility(View.VISIBLE);
                            watchNative.setVisibility(View.VISIBLE);

                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                // Reselecting a tab reapplies the same visibility as selecting it, so tapping the
                // current tab restores the expected layout.
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    switch (tab.getPosition()) {

                        case 0:
                            episodes_container.setVisibility(View.VISIBLE);
                            related_rv.setVisibility(View.GONE);
                            watchNative.setVisibility(View.GONE);
                            break;
                        case 1:
                            episodes_container.setVisibility(View.GONE);
                            related_rv.setVisibility(View.VISIBLE);
                            watchNative.setVisibility(View.VISIBLE);

                            break;
                    }
                }
            });

        } else {
            movieQuality.setText("Blueray");
            episodes_container.setVisibility(View.GONE);
            related_rv.setVisibility(View.VISIBLE);
            watchNative.setVisibility(View.VISIBLE);
            fetchRelatedMovies();
            parseStreamData();

            watchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The bottom sheet is only built once the ad callback reports it finished, so
                    // the server choice always follows the interstitial.
                    adsController.showInterstitialAd(new AdsController.AdFinished() {
                        @Override
                        public void onAdFinished() {

                            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(WatchActivity.this);
                            bottomSheetDialog.setContentView(R.layout.bottom_sheet);
                            LinearLayout loading = bottomSheetDialog.findViewById(R.id.bottomLoading);
                            LinearLayout serversContainer = bottomSheetDialog.findViewById(R.id.serversContainer);

                            MaterialButton server1 = bottomSheetDialog.findViewById(R.id.server1);
                            MaterialButton server2 = bottomSheetDialog.findViewById(R.id.server2);
                            MaterialButton server3 = bottomSheetDialog.findViewById(R.id.server3);

                            // Servers 1 and 3 pass movieIframeSrc with the title under "title";
                            // servers 2 and 4 build a Config.VIDSRC_BASE_DOMAIN embed URL from
                            // imdbID and pass the title under "name". Each target activity reads
                            // its own key set.
                            server1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(WatchActivity.this, MainVideoActivity.class);
                                    intent.putExtra("streamLink", movieIframeSrc);
                                    intent.putExtra("title", name);
                                    intent.putExtra("link", link);
                                    intent.putExtra("poster", poster);
                                    intent.putExtra("id", tmdbId);

                                    startActivity(intent);
                                }
                            });

                            server2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    Intent intent2 = new Intent(WatchActivity.this, VideoActivity.class);
                                    intent2.putExtra("streamLink", Config.VIDSRC_BASE_DOMAIN + "/embed/movie/" + imdbID);

                                    intent2.putExtra("name", name);
                                    intent2.putExtra("link", link);
                                    intent2.putExtra("poster", poster);
                                    intent2.putExtra("id", tmdbId);

                                    startActivity(intent2);

                                }
                            });

                            server3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    Intent intent3 = new Intent(WatchActivity.this, ThirdServerActivity.class);
                                    intent3.putExtra("streamLink", movieIframeSrc);
                                    intent3.putExtra("title", name);
                                    intent3.putExtra("link", link);
                                    intent3.putExtra("poster", poster);
                                    intent3.putExtra("id", tmdbId);

                                    startActivity(intent3);
                                }
                            });

                            MaterialButton server4 = bottomSheetDialog.findViewById(R.id.server4);

                            server4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent4 = new Intent(WatchActivity.this, FourthServerActivity.class);
                                    intent4.putExtra("streamLink", Config.VIDSRC_BASE_DOMAIN + "/embed/movie/" + imdbID);

                                    intent4.putExtra("name", name);
                                    intent4.putExtra("link", link);
                                    intent4.putExtra("poster", poster);
                                    intent4.putExtra("id", tmdbId);

                                    startActivity(intent4);

                                }
                            });

                            bottomSheetDialog.show();

                        }
                    });

                }
            });

            // Movie download also waits for the interstitial, then opens the shared download
            // dialog with the type forced to "movie" and the title; the URL the user picks is
            // handed to Helpers.performDownload.
            downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    adsController.showInterstitialAd(new AdsController.AdFinished() {
                        @Override
                        public void onAdFinished() {

                            Bundle data = new Bundle();
                            data.putString("type", "movie");
                            data.putString("title", name);
                            CimaDownloadHelper.showDownloadDialog(WatchActivity.this, null, data, new CimaDownloadHelper.OnDownloadClickListener() {
                                @Override
                                public void onDownloadClick(String url) {
                                    Helpers.performDownload(WatchActivity.this, url);
                                }
                            });
                        }
                    });


                }
            });

        }

        // Added last for both branches, so it is tab 1 for series and tab 0 for movies.
        tabLayout.addTab(tabLayout.newTab().setText("قد يعجبك أيضا"));
    }

    /**
     * Refreshes the add/remove icon each time the screen returns to the foreground, because the
     * saved list may have been changed on another screen meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<ContentModel> myContent = tinyDB.getListObject("mySavedContent", ContentModel.class);
        ContentModel contentModel = new ContentModel(name, link, poster, tmdbId);
        if (myContent.contains(contentModel)) {
            addToListBtn.setIconResource(R.drawable.remove);
        } else {
            addToListBtn.setIconResource(R.drawable.add);
        }
    }

    /**
     * Builds episode rows locally from the season's episode_count instead of calling the network;
     * a count of 8 yields labels numbered 1 to 8, and a count of 0 yields an empty adapter.
     */
    private void fetchEpisodes(JSONObject seasonData) throws JSONException {
        // Fetch episodes for the selected season
        ArrayList<EpisodeModel> episodes = new ArrayList<>();
        // Starting at 1 and stopping before count + 1 makes the labels 1-based and includes the
        // last episode.
        for (int i = 1; i < seasonData.getInt("episode_count") + 1; i++) {
            EpisodeModel epi = new EpisodeModel("الحلقة " + i, "", "", seasonData.getInt("season_number"));
            episodes.add(epi);
        }
        ContentModel currentContent = new ContentModel(name, link, poster, tmdbId);

        // A new adapter replaces the previous one on every season change, so no rows from the
        // previous season remain.
        EpisodeRVAdapter epAdapter = new EpisodeRVAdapter(this, episodes, currentContent, seasonData.getInt("season_number"), poster, movieName.getText().toString());
        episodesRV.setAdapter(epAdapter);
    }


    /**
     * Requests up to 12 movie recommendations for tmdbId, each with a poster URL, caption and
     * extras holding the link and id, and appends them to the related grid once the response is
     * parsed.
     */
    private void fetchRelatedMovies() {
        Calendar cutoffDate = (Calendar) Calendar.getInstance().clone();
        // The cutoff is five months before now.
        cutoffDate.add(Calendar.MONTH, -5);

        // Locale.US keeps the formatted digits ASCII whatever the device language, so the query
        // parameter stays in the form the API expects.
        String cutoffDateFormatted = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cutoffDate.getTime());

        String url = "https://api.themoviedb.org/3/movie/" + tmdbId + "/recommendations?api_key=YOUR_TMDB_API_KEY&language=en&sort_by=popularity.desc&language=en&primary_release_date.lte=" + cutoffDateFormatted;

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(WatchActivity.this, "Failed to fetch data", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status closes the response and throws out of the callback, so no
                // items are added and no toast is shown on this path.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                final List<CarouselItem> data = new ArrayList<>();

                try {
                    JSONObject root = new JSONObject(response.body().string());
                    JSONArray results = root.getJSONArray("results");

                    // A fixed count of 12 is read; if the array is shorter, getJSONObject throws,
                    // the catch below prints it, and the items already built are still posted.
                    for (int i = 0; i < 12; i++) {
                        JSONObject movie = results.getJSONObject(i);
                        Map<String, String> extras = new HashMap<>();

                        extras.put("link", "https://www.themoviedb.org/movie/" + movie.getInt("id"));
                        extras.put("id", String.valueOf(movie.getInt("id")));
                        // The caption concatenates a prefix, the title, the year from extractYear
                        // (-1 when unparseable) and the type label, with no space before the
                        // label.
                        data.add(new CarouselItem("https://image.tmdb.org/t/p/w600_and_h900_bestv2" + movie.getString("poster_path"), "مترجم " + movie.getString("title") + " " + extractYear(movie.getString("release_date")) + getStreamType(type), extras));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The list is changed only on the main thread, the same thread the adapter reads
                // it on, and the notify call redraws the grid.
                runOnUiThread(() -> {
                    relatedContent.addAll(data);
                    adapter.notifyDataSetChanged();

                });

                response.body().close();
            }
        });
    }


    /**
     * Same flow as fetchRelatedMovies but against the tv recommendations endpoint, reading "name"
     * and "first_air_date" for each caption.
     */
    private void fetchRelatedSeries() {
        Calendar cutoffDate = (Calendar) Calendar.getInstance().clone();
        cutoffDate.add(Calendar.MONTH, -5);

        String cutoffDateFormatted = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cutoffDate.getTime());

        String url = "https://api.themoviedb.org/3/tv/" + tmdbId + "/recommendations?api_key=YOUR_TMDB_API_KEY&language=en&sort_by=popularity.desc&language=en&primary_release_date.lte=" + cutoffDateFormatted;

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(WatchActivity.this, "Failed to fetch data", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                final List<CarouselItem> data = new ArrayList<>();
                try {
                    JSONObject root = new JSONObject(response.body().string());
                    JSONArray results = root.getJSONArray("results");

                    for (int i = 0; i < 12; i++) {
                        JSONObject movie = results.getJSONObject(i);
                        Map<String, String> extras = new HashMap<>();

                        extras.put("link", "https://www.themoviedb.org/movie/" + movie.getInt("id"));
                        extras.put("id", String.valueOf(movie.getInt("id")));
                        data.add(new CarouselItem("https://image.tmdb.org/t/p/w600_and_h900_bestv2" + movie.getString("poster_path"), "مترجم " + movie.getString("name") + " " + extractYear(movie.getString("first_air_date")) + getStreamType(type), extras));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                runOnUiThread(() -> {
                    relatedContent.addAll(data);
                    adapter.notifyDataSetChanged();

                });

                response.body().close();
            }
        });
    }


    /**
     * Fetches the details in Arabic, with translations appended so getStreamName can find an
     * English title, then fills the posters, the title line, year, overview and genres, and for tv
     * types the season spinner.
     */
    private void parseStreamData() {
        OkHttpClient client = new OkHttpClient();

        String url = "https://api.themoviedb.org/3/" + getEndpointType(type) + "/" + tmdbId + "?api_key=YOUR_TMDB_API_KEY&language=ar&append_to_response=translations";
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(WatchActivity.this, "Failed to fetch data", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                try {
                    // The body is read and parsed on the OkHttp thread; only the view updates are
                    // posted to the main thread.
                    JSONObject root = new JSONObject(response.body().string());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only seasons whose name contains the season word are kept, so
                                // entries named otherwise are never offered in the spinner. Each
                                // kept season is appended, so modifiedSeasons grows with every
                                // successful call.
                                if (getEndpointType(type).equalsIgnoreCase("tv")) {
                                    JSONArray seasons = root.getJSONArray("seasons");
                                    for (int i = 0; i < seasons.length(); i++) {
                                        JSONObject season = seasons.getJSONObject(i);
                                        if (season.getString("name").contains("الموسم")) {
                                            modifiedSeasons.put(season);

                                        }
                                    }
                                    // Update the seasonsSpinner's adapter with the filtered modifiedSeasons
                                    List<String> seasonNames = new ArrayList<>();
                                    for (int i = 0; i < modifiedSeasons.length(); i++) {
                                        // Labels carry each season's season_number, so if only
                                        // seasons 1 and 3 pass the filter, the labels are
                                        // "الموسم 1" and "الموسم 3", and each loads its season.
                                        seasonNames.add("الموسم " + modifiedSeasons.getJSONObject(i).getInt("season_number"));
                                        // Called once per kept season with the growing list, so
                                        // after the loop the spinner holds every label in
                                        // modifiedSeasons order.
                                        seasonsSpinner.setItems(seasonNames);
                                    }
                                }

                                // tv types read first_air_date and movies read release_date; an
                                // unparseable date shows as "-1".
                                String relYear = String.valueOf(getEndpointType(type).equalsIgnoreCase("tv") ? extractSingleYear(root.getString("first_air_date")) : extractSingleYear(root.getString("release_date")));

                                // Glide refuses a destroyed activity, as after back before the details arrive.
                                if (!isDestroyed()) {
                                    // The same poster URL feeds both the foreground poster and the
                                    // scaled background image.
                                    Glide.with(WatchActivity.this).load("https://image.tmdb.org/t/p/w600_and_h900_bestv2" + root.getString("poster_path")).into(moviePoster);
                                    Glide.with(WatchActivity.this).load("https://image.tmdb.org/t/p/w600_and_h900_bestv2" + root.getString("poster_path")).into(scaledBackground);
                                }

                                // Composes type label, year, English name and a suffix; if
                                // getStreamName returns null, string concatenation puts the text
                                // "null" into the title.
                                movieName.setText((getEndpointType(type).equalsIgnoreCase("tv") ? serieOrAnime(type) + " " + relYear + " " + getStreamName(root, type) + " مترجم" : " فيلم  " + relYear + " " + getStreamName(root, type) + " مترجم"));
                                releaseYear.setText(relYear);
                                movieStory.setText(root.getString("overview"));

                                JSONArray genresArray = root.getJSONArray("genres");
                                // Caps the displayed genres at four; with three genres the
                                // container gets genre, bullet, genre, bullet, genre, five views
                                // in all.
                                int maxGenres = Math.min(4, genresArray.length());

                                //Iterate over the first maxGenres elements of the genresArray
                                for (int i = 0; i < maxGenres; i++) {
                                    String genreName = genresArray.getJSONObject(i).getString("name");
                                    genreContainer.addView(createGenreTextView(WatchActivity.this, genreName));
                                    // A bullet goes between genres only, never after the last one.
                                    if (i != maxGenres - 1) {
                                        genreContainer.addView(createBulletTextView(WatchActivity.this));
                                    }
                                }

                            } catch (JSONException e) {
                                // Any missing key in the details, such as seasons, poster_path or
                                // overview, turns into a RuntimeException on the main thread.
                                throw new RuntimeException(e);
                            }
                        }
                    });

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                response.body().close();
            }
        });
    }

    /**
     * Builds the separator view with the same colour and font as the genre labels, so the row
     * reads as one line of text.
     */
    public TextView createBulletTextView(Context context) {
        TextView bulletTextView = new TextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        bulletTextView.setLayoutParams(layoutParams);
        bulletTextView.setText(" • ");
        bulletTextView.setTextColor(context.getResources().getColor(R.color.greyText));
        bulletTextView.setTypeface(ResourcesCompat.getFont(this, R.font.plain));
        return bulletTextView;
    }

    /**
     * Maps the raw type to the API path segment: only "movie" maps to movie, and serie, anime and
     * any other value, program included, map to tv.
     */
    public String getEndpointType(String rawType) {
        if (rawType.equalsIgnoreCase("movie")) {
            return "movie";
        } else if (rawType.equalsIgnoreCase("serie")) {
            return "tv";
        } else if (rawType.equalsIgnoreCase("anime")) {
            return "tv";
        }
        return "tv";
    }

    /**
     * Label used in front of tv titles; any type that is neither serie nor anime gets the program
     * label.
     */
    public String serieOrAnime(String rawType) {
        if (rawType.equalsIgnoreCase("serie")) {
            return " مسلسل ";
        } else if (rawType.equalsIgnoreCase("anime")) {
            return " أنمي ";
        }

        return "برنامج";
    }

    /**
     * Picks an English display title: for English-language originals it reads original_title or
     * original_name directly. For others it scans the appended translations for the entry whose
     * english_name is English and reads title or name from its data.
     */
    public String getStreamName(JSONObject rootObject, String type) {

        try {
            if (rootObject.getString("original_language").equalsIgnoreCase("en")) {
                return rootObject.getString("original_" + movieNameProperty(type));
            } else {
                JSONObject translations = rootObject.getJSONObject("translations");
                JSONArray translationsArray = translations.getJSONArray("translations");

                for (int i = 0; i < translationsArray.length(); i++) {
                    JSONObject translation = translationsArray.getJSONObject(i);
                    if (translation.getString("english_name").equalsIgnoreCase("English")) {
                        JSONObject data = translation.getJSONObject("data");
                        return data.getString(movieNameProperty(type));

                    }

                }

            }
        } catch (Exception e) {
            // Missing keys or translations only print the error; the method then falls through to
            // return null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same mapping as serieOrAnime but for movie too and without the padding spaces; it is used
     * for the category label and in the related captions.
     */
    public String getStreamType(String rawType) {
        if (rawType.equalsIgnoreCase("movie")) {
            return "فيلم";
        } else if (rawType.equalsIgnoreCase("serie")) {
            return "مسلسل";
        } else if (rawType.equalsIgnoreCase("anime")) {
            return "أنمي";
        }

        return "برنامج";
    }

    /**
     * Creates one genre label that wraps its text, in the grey colour and plain font shared with
     * the bullets.
     */
    public TextView createGenreTextView(Context context, String text) {
        TextView textView = new TextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        textView.setTextColor(context.getResources().getColor(R.color.greyText));
        textView.setTypeface(ResourcesCompat.getFont(this, R.font.plain));
        return textView;

    }


}
