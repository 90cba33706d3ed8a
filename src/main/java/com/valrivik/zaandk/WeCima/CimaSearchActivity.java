/*
 * Runs a search on a web page and shows the results as a grid of posters. onCreate reads the
 * "query" extra, picks one banner helper from MyApp.adNetwork, wires the search box, the submit
 * card, the back button and the load-more button, and then fetches page 1. fetchContent downloads
 * a results page with Jsoup on a background thread and turns each result block into a CarouselItem
 * that carries its link. It then appends the items on the UI thread to fetchedContent, the same
 * list the PosterAdapter displays. The searchGeneration counter lets replies that belong to an
 * older search be discarded.
 */
package com.valrivik.zaandk.WeCima;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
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

import com.valrivik.zaandk.Ads.CasAdsHelper;
import com.valrivik.zaandk.Ads.StartAppAdsHelper;
import com.valrivik.zaandk.Ads.UnityAdsHelper;
import com.valrivik.zaandk.Ads.YodoAdsHelper;
import com.valrivik.zaandk.MyApp;
import com.valrivik.zaandk.R;
import com.valrivik.zaandk.Utils.CustomDialog;
import com.valrivik.zaandk.WeCima.Adapters.PosterAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CimaSearchActivity extends AppCompatActivity {
    /**
     * Starts as the intent extra and is replaced by the trimmed box text on every edit. Submit and
     * the keyboard search action use this stored value rather than re-reading the box.
     */
    private String searchQuery;
    private RecyclerView recyclerView;
    private PosterAdapter adapter;
    /**
     * This same list instance is handed to PosterAdapter, so the grid changes only by mutating it
     * and calling notifyDataSetChanged. It is cleared in place and never reassigned.
     */
    private List<CarouselItem> fetchedContent = new ArrayList<>();
    private Button loadMoreButton;
    /**
     * Reset to 1 by every new search and incremented only by the load-more button.
     */
    private int pageNumber = 1;
    /** Counts page-1 fetches, so results of an older search are dropped. */
    private int searchGeneration;
    ImageView backbtn;
    LinearLayout bannerLayout;
    YodoAdsHelper yodoAdsHelper;
    StartAppAdsHelper startAppAdsHelper;
    UnityAdsHelper unityAdsHelper;
    CasAdsHelper casAdsHelper;
    CustomDialog loadingDialog;
    EditText editTextSearch;
    CardView searchSubmit;
    /**
     * Converts the screen width from pixels to dp, divides by the column width and rounds to the
     * nearest whole number. For example, 1080 px at density 3.0 is 360 dp, and 360 / 130 = 2.77;
     * adding 0.5 gives 3.27, which truncates to 3 columns.
     */
    public static int calculateNoOfColumns(Context context, float columnWidthDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        int noOfColumns = (int) (screenWidthDp / columnWidthDp + 0.5); // +0.5 for correct rounding to int
        return noOfColumns;
    }
    /**
     * page is the site's result page, and noload skips the loading dialog, which the text watcher
     * uses while the user types. This must be called on the UI thread because it touches the
     * adapter and searchGeneration directly.
     */
    private void fetchContent(int page, boolean noload) {
        // Page 1 starts a new result set, so the list is cleared here on the calling thread and
        // the grid emptied with it; only this search's results are added later.
        if(page == 1) {
            fetchedContent.clear();
            adapter.notifyDataSetChanged();
            searchGeneration++;
        }
        // The lambda captures the generation value as it stood when this fetch started and
        // compares it when the reply arrives.
        int generation = searchGeneration;

        if(!noload)
            loadingDialog.show("جاري البحث ...",false,false);
        // Jsoup's get() blocks, so the request runs off the UI thread, and every view change is
        // posted back through runOnUiThread.
        new Thread(() -> {
            try {
                // The query is URL-encoded as UTF-8. String.valueOf turns a null query into the
                // text "null" rather than throwing.
                Document doc = Jsoup.connect("https://www.tuktukcima.com/?s="+URLEncoder.encode(String.valueOf(searchQuery), "UTF-8")+"&page=" + page)
                        .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36")
                        .get();

                // Parse the webpage to find the relevant elements
                Element resultsList = doc.selectFirst("ul.Blocks--List");
                // With no results container on the page, the dialog closes and the no-results
                // toast appears only for page 1, so a load-more request past the last page ends
                // silently.
                if (resultsList == null) {
                    runOnUiThread(()-> {
                        loadingDialog.dismiss();
                        if(page==1)
                            Toast.makeText(CimaSearchActivity.this, "لم يتم العثور على نتائج", Toast.LENGTH_SHORT).show();});
                    return;
                }
                Elements contentItems = resultsList.select("div.Block--Item");

                // Create a list to store the carousel items
                List<CarouselItem> newItems = new ArrayList<>();
                for (Element item : contentItems) {
                    // The try block covers a single item, so a block that fails to parse is
                    // skipped without losing the rest of the page.
                    try {
                        // Extract the necessary details from the item
                        Element linkElement = item.selectFirst("a");
                        // A block needs both a link and a title to count as a result. The poster
                        // is optional and stays an empty string when no image is found.
                        if (linkElement == null) continue;
                        Element titleElement = item.selectFirst("h2.title");
                        if (titleElement == null ) continue;
                        Element posterElement = item.selectFirst(".Poster--Block img");

                        String title = titleElement.text();
                        String link = linkElement.attr("href");
                        String posterUrl = "";
                        if (posterElement != null) {
                            // Read data-src first
                            posterUrl = posterElement.attr("data-src");

                            // If data-src is not present, fall back to src
                            if (posterUrl == null || posterUrl.isEmpty()) {
                                posterUrl = posterElement.attr("src");
                            }
                        }
                        // Create a carousel item with the extracted details
                        Map<String, String> stringStringMap = new HashMap<>();
                        stringStringMap.put("link",link);
                        stringStringMap.put("id",String.valueOf(0));
                        CarouselItem carouselItem = new CarouselItem(posterUrl, title, stringStringMap);
                        newItems.add(carouselItem);
                    } catch (Exception ignored) {}
                }

                runOnUiThread(() -> {
                    // Add the new items to the list of fetched content, unless a newer search
                    // has started since
                    if (generation == searchGeneration) {
                        fetchedContent.addAll(newItems);
                        adapter.notifyDataSetChanged();
                    }
                    // The button is hidden after each fetch that returns results. The scroll
                    // listener shows it again once the last item is visible.
                    loadMoreButton.setVisibility(View.GONE);
                    loadingDialog.dismiss();
                });
            } catch (Exception e) {
                // Any network or parsing exception closes the dialog and shows an error toast,
                // while the results already displayed stay in place.
                runOnUiThread(()-> {
                    loadingDialog.dismiss();

                    Toast.makeText(CimaSearchActivity.this, "حدث خطأ أثناء البحث", Toast.LENGTH_SHORT).show();});
            }
        }).start();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cima_search);
        Window window = getWindow();

        // Add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to subsequently set status bar and/or navigation bar colors
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Set color using ContextCompat.getColor() instead of Resources.getColor()
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        searchQuery = getIntent().getStringExtra("query");

        casAdsHelper = new CasAdsHelper(this);
        bannerLayout = findViewById(R.id.bannerLayout);
        unityAdsHelper = new UnityAdsHelper(this);
        startAppAdsHelper = new StartAppAdsHelper(this);
        yodoAdsHelper = new YodoAdsHelper(this);
        // Matching is case-insensitive, and any value other than the three named networks falls
        // back to startAppAdsHelper. Only one banner is shown.
        if(MyApp.adNetwork.equalsIgnoreCase("unity")) {
            unityAdsHelper.showBanner(bannerLayout);
        }
        else if(MyApp.adNetwork.equalsIgnoreCase("yodo")) {
            yodoAdsHelper.showBanner(bannerLayout);
        }
        else if(MyApp.adNetwork.equalsIgnoreCase("cas")) {
            casAdsHelper.showBanner(bannerLayout);
        }
        else {
            startAppAdsHelper.showBanner(bannerLayout);
        }
        loadingDialog=new CustomDialog(this);
        recyclerView = findViewById(R.id.recycler_view);
        loadMoreButton = findViewById(R.id.load_more_button);
        backbtn=findViewById(R.id.backbtn);
        editTextSearch=findViewById(R.id.editTextSearch);
        searchSubmit=findViewById(R.id.searchSubmit);
        // The text watcher is added further down, so this setText does not trigger a fetch. Adding
        // the watcher first would start a second page-1 fetch alongside the one at the end of
        // onCreate.
        editTextSearch.setText(searchQuery);
        searchSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty query does nothing. Otherwise the search restarts at page 1 with the
                // loading dialog shown.
                if (searchQuery == null || searchQuery.isEmpty()) {
                } else {
                    pageNumber = 1;
                    fetchContent(pageNumber,false);

                }
            }
        });
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchQuery == null || searchQuery.isEmpty()) {

                    } else {
                        pageNumber = 1;
                        fetchContent(pageNumber,false);

                    }
                    // The search action is consumed even when the query is empty, so no other
                    // handler receives it.
                    return true; // Consume the event
                }
                return false; // Let other listeners handle the event
            }
        });
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit starts a fresh page-1 fetch without the loading dialog, using the
                // trimmed text. Older fetches still running are dropped when they answer.
                searchQuery = s.toString().trim();
                if (searchQuery == null || searchQuery.isEmpty()) {
                } else {
                    pageNumber = 1;
                    fetchContent(pageNumber,true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        });

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The column count is computed once for a 130 dp target column width.
        recyclerView.setLayoutManager(new GridLayoutManager(CimaSearchActivity.this,calculateNoOfColumns(CimaSearchActivity.this,130)));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int adapterItemCount = layoutManager.getItemCount();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // The button appears as soon as the adapter's last position is visible.
                if (lastVisiblePosition == adapterItemCount - 1) {
                    loadMoreButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Initialize the adapter with the list of carousel items
        adapter = new PosterAdapter(fetchedContent);
        recyclerView.setAdapter(adapter);

        loadMoreButton.setOnClickListener(v -> {
            // This moves to the next site page without changing searchGeneration, so the new
            // results are appended to the current list.
            pageNumber++;
            fetchContent(pageNumber,false);
        });

        // Fetch the first page of content
        fetchContent(pageNumber,false);
    }
}
