/*
 * Shows a grid of movie and TV posters found by a text search against the TMDB multi-search
 * endpoint, under an ad banner chosen by MyApp.adNetwork. Typing, the search button and the
 * keyboard search action all reset to page 1 and call fetchContent. fetchContent clears the shared
 * fetchedContent list and raises searchGeneration, while the load-more button asks for the next
 * page and appends to the list. Each response is filtered on the callback thread, then appended on
 * the UI thread only if no newer page-1 search has started in the meantime. The load-more button
 * appears when the grid reaches its last item and is hidden after each successful page.
 */
package com.valrivik.zaandk;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.zaandk.Adapters.MoviePosterAdapter;
import com.valrivik.zaandk.Ads.CasAdsHelper;
import com.valrivik.zaandk.Ads.StartAppAdsHelper;
import com.valrivik.zaandk.Ads.UnityAdsHelper;
import com.valrivik.zaandk.Ads.YodoAdsHelper;
import com.valrivik.zaandk.Utils.CustomDialog;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

public class SearchActivity extends AppCompatActivity {
    EditText editTextSearch;
    CardView searchSubmit;
    CasAdsHelper casAdsHelper;
    UnityAdsHelper unityAdsHelper;
    YodoAdsHelper yodoAdsHelper;
    CustomDialog loadingDialog;
    LinearLayout bannerLayout;
    StartAppAdsHelper startAppAdsHelper;
    private RecyclerView recyclerView;
    private MoviePosterAdapter adapter;
    /**
     * Backing list shared with the adapter; fetchContent clears it on page 1 and appends to it on
     * the UI thread, and each change is followed by notifyDataSetChanged.
     */
    private List<CarouselItem> fetchedContent = new ArrayList<>();
    ImageView backbtn;
    private Button loadMoreButton;
    /**
     * Page last requested: reset to 1 by every new search and raised by the load-more button
     * before it fetches.
     */
    private int pageNumber = 1;
    /**
     * Trimmed text of the search box, written only in onTextChanged; the button and the keyboard
     * action read it and do nothing while it is null or empty.
     */
    private String searchQuery;
    /** Counts page-1 requests, so answers to an older search are dropped. */
    private int searchGeneration;

    /**
     * Fits as many columns of the given width into the screen width in dp as the rounding allows.
     * Example: 1080 px at density 2.625 is about 411 dp; 411 / 130 = 3.16, plus 0.5 is 3.66, and
     * the cast gives 3 columns.
     */
    public static int calculateNoOfColumns(Context context, float columnWidthDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        int noOfColumns = (int) (screenWidthDp / columnWidthDp + 0.5); // Rounding to nearest integer
        return noOfColumns;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        casAdsHelper = new CasAdsHelper(this);
        bannerLayout = findViewById(R.id.bannerLayout);
        unityAdsHelper = new UnityAdsHelper(this);
        startAppAdsHelper = new StartAppAdsHelper(this);
        yodoAdsHelper = new YodoAdsHelper(this);
        // Only one banner is shown. The network name is compared case-insensitively, and any value
        // other than the three names falls back to the StartApp banner.
        if (MyApp.adNetwork.equalsIgnoreCase("unity")) {
            unityAdsHelper.showBanner(bannerLayout);
        } else if (MyApp.adNetwork.equalsIgnoreCase("yodo")) {
            yodoAdsHelper.showBanner(bannerLayout);
        } else if (MyApp.adNetwork.equalsIgnoreCase("cas")) {
            casAdsHelper.showBanner(bannerLayout);
        } else {
            startAppAdsHelper.showBanner(bannerLayout);
        }
        loadingDialog = new CustomDialog(this);
        recyclerView = findViewById(R.id.recycler_view);
        loadMoreButton = findViewById(R.id.load_more_button);
        backbtn = findViewById(R.id.backbtn);
        editTextSearch = findViewById(R.id.editTextSearch);
        searchSubmit = findViewById(R.id.searchSubmit);
        searchSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard as the keyboard action: no request is sent until the text watcher has
                // stored non-blank text.
                if (searchQuery != null && !searchQuery.isEmpty()) {
                    // Perform the search operation
                    pageNumber = 1;
                    fetchContent(pageNumber, false);
                }

            }
        });
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Consumes the search action even when the query is empty, so no other handling
                // runs for it; every other action returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Handle the search action here
                    if (searchQuery != null && !searchQuery.isEmpty()) {
                        // Perform the search operation
                        pageNumber = 1;
                        fetchContent(pageNumber, false);
                    }

                    return true;
                }
                return false;
            }
        });
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every change that leaves non-blank text starts a new page-1 request without the
                // loading dialog. Earlier requests are not cancelled, but their responses are
                // dropped when they arrive.
                searchQuery = charSequence.toString().trim();
                if (searchQuery != null && !searchQuery.isEmpty()) {
                    // Perform the search operation
                    pageNumber = 1;
                    fetchContent(pageNumber, true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The column count is computed once here from a target column width of 130 dp.
        recyclerView.setLayoutManager(new GridLayoutManager(this, calculateNoOfColumns(this,130f)));

        // Add OnScrollListener to handle visibility of the load more button
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager gridLayoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
                int totalItemCount = gridLayoutManager.getItemCount();
                int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                // Shows the button when the last adapter position is visible. An empty grid also
                // matches, because findLastVisibleItemPosition returns NO_POSITION (-1) and count
                // - 1 is also -1.
                if (lastVisibleItem == totalItemCount - 1) {
                    Log.e("kfdskf", "onScrolled: kfdskf");
                    loadMoreButton.setVisibility(View.VISIBLE);
                }
            }
        });
        adapter = new MoviePosterAdapter(fetchedContent);
        recyclerView.setAdapter(adapter);

        // Set up the load more button click listener
        loadMoreButton.setOnClickListener(view -> {
            pageNumber++; // Increment the page number
            fetchContent(pageNumber,false); // Fetch more content

        });
    }

    /**
     * Page 1 clears the list before the request is sent and starts a new search, whose results
     * alone are kept. A true isrealtime skips both showing and dismissing the loading dialog.
     * Parsed results are appended on the UI thread only after the whole page has been filtered.
     */
    private void fetchContent(int pageNumber, boolean isrealtime) {
        // Clearing before sending empties the grid at once. Raising searchGeneration here makes
        // any pending response of an earlier search fail the generation check on the UI thread.
        if (pageNumber == 1) {
            fetchedContent.clear();
            adapter.notifyDataSetChanged();
            searchGeneration++;
        }
        // Captured for each request. Later pages share the generation of the search they extend,
        // so their items are kept unless a new page-1 search starts first.
        int generation = searchGeneration;
        if (!isrealtime) {
            // Only requests from the button, the keyboard action and load-more reach this line;
            // typing passes isrealtime as true.
            loadingDialog.show("جاري البحث ...", false, false);
        }

        Calendar calendar = (Calendar) Calendar.getInstance().clone();
        calendar.add(Calendar.MONTH, -5);
        Date previousDate = calendar.getTime();
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String previousDateStr = dateformat.format(previousDate);

        // The call is queued asynchronously, so both callbacks run off the UI thread and switch
        // back with runOnUiThread before they touch any view.
        OkHttpClient client = new OkHttpClient.Builder().build();
        // Uri.encode percent-encodes the query, so spaces and non-ASCII text keep the URL valid;
        // the page number is appended as a plain integer.
        Request request = new Request.Builder().url("https://api.themoviedb.org/3/search/multi?api_key=YOUR_TMDB_API_KEY&query=" + Uri.encode(searchQuery) + "&page=" + pageNumber).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The dialog is dismissed only for requests that showed it, matching the
                // isrealtime test made when the request was sent.
                runOnUiThread(() -> {
                    if (!isrealtime) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(SearchActivity.this, "Failed to fetch data", Toast.LENGTH_SHORT).show();
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx replies are closed and routed through onFailure, so they produce the
                // same toast and dialog dismissal as a network error.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                try {
                    JSONObject resultsjson = new JSONObject(response.body().string());
                    JSONArray jsonArray = resultsjson.getJSONArray("results");
                    List<CarouselItem> temp = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject movieObj = jsonArray.getJSONObject(i);
                        String title;
                        String suffix;
                        JSONArray genre;
                        String date = "";
                        // Skips the item if any character of its Gson-serialised text falls in the
                        // Arabic Unicode blocks. Any field can trigger the skip, not only the
                        // title.
                        if (containsArabicLetters(new Gson().toJson(movieObj))) {
                            continue;
                        }
                        if (new Gson().toJson(movieObj).contains("مانجا")
                                || new Gson().toJson(movieObj).contains("أنمي")
                                || new Gson().toJson(movieObj).contains("انمي")) {
                            continue;
                        }
                        // Only the media types movie and tv pass. Both drop items whose genre list
                        // holds id 16 or whose original language is ar, and each sets the type
                        // suffix that is appended to the label.
                        if (movieObj.getString("media_type").equalsIgnoreCase("movie")) {
                            genre = movieObj.getJSONArray("genre_ids");
                            if (hasValue(genre, 16)) {
                                continue;
                            }
                            if (movieObj.getString("original_language").equalsIgnoreCase("ar")) {
                                continue;
                            }
                            suffix = " فيلم";
                        } else if (movieObj.getString("media_type").equalsIgnoreCase("tv")) {
                            genre = movieObj.getJSONArray("genre_ids");
                            if (movieObj.getString("original_language").equalsIgnoreCase("ar")) {
                                continue;
                            }
                            if (hasValue(genre, 16)) {
                                continue;
                            }
                            suffix = " مسلسل";
                        } else {
                            continue;
                        }

                        // A missing poster_path throws JSONException, which aborts the whole page
                        // rather than just that item. A missing title or date reads as empty, and
                        // an empty date shows as year -1.
                        String posterLink = "https://image.tmdb.org/t/p/w600_and_h900_bestv2" + movieObj.getString("poster_path");
                        // Movies and TV shows store their title and date under different field
                        // names, so the same media_type test chooses the pair to read.
                        if (movieObj.getString("media_type").equalsIgnoreCase("movie")) {
                            title = movieObj.optString("title");
                            date = movieObj.optString("release_date");
                        } else {
                            title = movieObj.optString("name");
                            date = movieObj.optString("first_air_date");
                        }

                        Map<String, String> map = new HashMap<>();

                        // id is read with getInt, so a missing or non-numeric id throws
                        // JSONException and aborts the whole page, the same as a missing poster.
                        map.put("link", "https://www.themoviedb.org/movie/" + movieObj.getInt("id"));
                        map.put("id", String.valueOf(movieObj.getInt("id")));
                        // The label joins a fixed prefix, the title, the year from extractYear and
                        // the type suffix, in that order.
                        temp.add(new CarouselItem(posterLink, "مترجم " + title + " " + extractYear(date) + suffix, map));
                    }
                    // Filtering has already built temp on the callback thread, so the shared list
                    // is touched only here. The dialog and the button are still handled when a
                    // stale generation's items are dropped.
                    runOnUiThread(() -> {
                        if (generation == searchGeneration) {
                            fetchedContent.addAll(temp);
                            adapter.notifyDataSetChanged();
                        }
                        if (!isrealtime) {
                            loadingDialog.dismiss();
                        }
                        loadMoreButton.setVisibility(View.GONE);
                    });
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                // Reached only on the success path; the unsuccessful path has already closed the
                // response above.
                response.body().close();
            }
        });
    }

    /**
     * Linear scan that returns true at the first element equal to value and false for an empty
     * array. getInt throws JSONException for an element that cannot be read as an int.
     */
    public boolean hasValue(JSONArray jsonArray, int value) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            if (jsonArray.getInt(i) == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches when any character lies in U+0600–U+06FF or U+0750–U+077F. The leading and trailing
     * .* are needed because matches tests the whole string. Null or empty text gives false.
     */
    public static boolean containsArabicLetters(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        String arabicPattern = ".*[\u0600-\u06FF\u0750-\u077F].*";

        return text.matches(arabicPattern);
    }

    /**
     * Delegates to WatchActivity.extractSingleYear, so search labels derive the year the same way
     * that screen does.
     */
    public static int extractYear(String dateString) {
        return WatchActivity.extractSingleYear(dateString);
    }
}
