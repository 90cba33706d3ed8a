/*
 * Shows a grid of poster cards scraped from web listing pages, with two tabs that switch between a
 * movies list and a series list and a load-more button that pages through results. The `tab`
 * intent extra picks the mode: "arabic" shows only a coming-soon panel, while "anime" adds two
 * tabs and loads the first. Each render method fetches or receives HTML, parses it with Jsoup on a
 * background thread into CarouselItems that carry a "link" and "id" extra, then posts back to the
 * UI thread to append them to `fetchedContent` and refresh the adapter. `pageNumber` and
 * `selectedTab` are shared between the tab listener, the load-more button and the render methods.
 * Page 1 replaces the list and later pages append to it. A search box sends its text to a separate
 * search screen.
 */
package com.valrivik.zaandk.WeCima;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.zaandk.Adapters.MoviePosterAdapter;
import com.valrivik.zaandk.R;
import com.valrivik.zaandk.Utils.CustomDialog;
import com.valrivik.zaandk.Utils.WebViewScraper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WecimaActivity extends AppCompatActivity {
    TabLayout tabLayout;
    Button load_more_button;
    RecyclerView recyclerView;
    LinearLayout comingSoonContainer;
    private MoviePosterAdapter adapter;
    CustomDialog loadingDialog;
    private String searchQuery;
    /**
     * Index of the chosen tab: 0 picks the movies render method and 1 picks the series one. The
     * tab listener sets it, and load-more reads it.
     */
    private int selectedTab = 0;
    /**
     * Page being requested, starting at 1. The render methods read it both to build the request
     * address and to decide between clearing the list (page 1) and appending to it.
     */
    private int pageNumber = 1;
    /**
     * Backing list handed to the adapter in onCreate. Results are appended to this same object and
     * then the adapter is notified, so the grid shows whatever this list holds.
     */
    private List<CarouselItem> fetchedContent = new ArrayList<>();
    ImageView backBtn;

    CardView searchSubmit;
    EditText editTextSearch;

    /**
     * Converts the screen width from pixels to dp and divides by the wanted column width, rounding
     * to the nearest whole count. For example, 1080 px at density 2.625 is about 411 dp, and 411 /
     * 130 is about 3.16, which becomes 3.66 after adding 0.5 and is truncated to 3 columns.
     */
    public static int calculateNoOfColumns(Context context, float columnWidthDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        return (int) (screenWidthDp / columnWidthDp + 0.5); // Adding 0.5 for rounding
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wecima);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        // Pads the root view by the system bar sizes so the content sits inside the status and
        // navigation bars. The insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        searchSubmit = findViewById(R.id.searchSubmit);
        editTextSearch = findViewById(R.id.editTextSearch);

        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The text is read before the action is checked, so any editor action updates the
                // stored query even when it launches nothing.
                searchQuery = editTextSearch.getText().toString();


                // The search action is consumed, returning true, even when the query is empty, so
                // the keyboard's own handling does not run. Other actions return false and keep
                // their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchQuery != null && !searchQuery.isEmpty()) {
                        Intent intent = new Intent(WecimaActivity.this, CimaSearchActivity.class);
                        intent.putExtra("query", searchQuery);
                        startActivity(intent);
                    }

                    return true;


                }
                return false;
            }
        });

        searchSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchQuery = editTextSearch.getText().toString();

                // Only an empty query is ignored. Text made only of spaces still opens the search
                // screen.
                if(searchQuery.isEmpty()) {
                    return;
                }

                Intent intent = new Intent(WecimaActivity.this, CimaSearchActivity.class);
                intent.putExtra("query", searchQuery);
                startActivity(intent);
            }
        });


        loadingDialog = new CustomDialog(this);


        recyclerView = findViewById(R.id.recyclerView);
        backBtn = findViewById(R.id.backBtn);
        tabLayout = findViewById(R.id.tabLayout);
        load_more_button = findViewById(R.id.load_more_button);
        comingSoonContainer = findViewById(R.id.comingSoonContainer);


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The mode comes from the `tab` string extra and is compared ignoring case, so "Anime" and
        // "ANIME" behave the same.
        final String tabType = getIntent().getStringExtra("tab");

        // In this mode the method returns before any tab, listener, layout manager or adapter is
        // set up. The screen then holds only the coming-soon panel and loads nothing.
        if (tabType.equalsIgnoreCase("arabic")) {
            findViewById(R.id.searchArea).setVisibility(View.GONE);
            findViewById(R.id.tabContainer).setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            load_more_button.setVisibility(View.GONE);
            comingSoonContainer.setVisibility(View.VISIBLE);
            return;
        }

        // Adding the first tab makes TabLayout select it, but the selection listener is registered
        // only afterwards. No callback fires for that selection, so the first list is loaded by
        // the direct call below, and only once.
        if (tabType.equalsIgnoreCase("anime")) {
            tabLayout.addTab(tabLayout.newTab().setText("أفلام أنمي"));
            tabLayout.addTab(tabLayout.newTab().setText("مسلسلات أنمي"));
            // This runs before the adapter exists. The render method guards its own notify, and
            // its background result is posted to the UI thread queue, so it lands after onCreate
            // has finished and the adapter is attached.
            renderAnimeMovies();
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A new tab starts again from page 1, so its results replace the other tab's list
                // instead of being appended to it.
                pageNumber = 1;
                selectedTab = tab.getPosition();
                if (tabType.equalsIgnoreCase("arabic")) {
                    if (selectedTab == 0) {
                        renderArabicMovies();
                    } else if (selectedTab == 1) {
                        renderArabicSeries();
                    }
                } else if (tabType.equalsIgnoreCase("anime")) {
                    if (selectedTab == 0) {
                        renderAnimeMovies();
                    } else if (selectedTab == 1) {
                        renderAnimeSeries();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the tab that is already selected does nothing. It neither reloads the list
            // nor resets the page.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        load_more_button.setOnClickListener(v -> {
            // Incremented before rendering, so the render call requests the next page. Because the
            // number is above 1, the results are appended. A failed request steps it back.
            pageNumber += 1;

            // Chooses the render method the same way the tab listener does, so load-more continues
            // the list of the current tab.
            if (tabType.equalsIgnoreCase("arabic")) {
                if (selectedTab == 0) {
                    renderArabicMovies();
                } else if (selectedTab == 1) {
                    renderArabicSeries();
                }
            } else if (tabType.equalsIgnoreCase("anime")) {
                if (selectedTab == 0) {
                    renderAnimeMovies();
                } else if (selectedTab == 1) {
                    renderAnimeSeries();
                }
            }
        });

        // Columns are sized for posters about 130 dp wide. See calculateNoOfColumns for the
        // rounding.
        recyclerView.setLayoutManager(new GridLayoutManager(this, calculateNoOfColumns(this, 130)));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Runs on every scroll and also after layout passes. The button is revealed once
                // the last item is visible, and a successful render hides it again until the user
                // reaches the new end.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                // With an empty list, findLastVisibleItemPosition returns NO_POSITION (-1), which
                // equals totalItemCount - 1 (also -1), so the button is shown then as well.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Check if the user has reached the end of the list
                if (lastVisibleItem == totalItemCount - 1) {
                    // Show the load more button
                    load_more_button.setVisibility(View.VISIBLE);
                }
            }
        });

        adapter = new MoviePosterAdapter(fetchedContent);
        recyclerView.setAdapter(adapter);

    }

    public static int extractYear(String input) {
        return -1;
    }

    private static String extractImageUrlFromStyle(String style) {
        // Extract the URL from the 'url("...")' part of the style attribute
        int urlIndex = style.indexOf("url(");
        // The start index is computed before the check, but it is used only when both indexes were
        // found.
        int startIndex = urlIndex + 4;
        int endIndex = style.indexOf(");", startIndex);
        if (urlIndex != -1 && endIndex != -1) {
            return style.substring(startIndex, endIndex);
        }
        return null;
    }

    /**
     * Fetches one page of the anime movie listing and appends its cards to the grid. Only the
     * load-more path advances the page. On a network or parse failure the page number is stepped
     * back.
     */
    private void renderAnimeMovies() {
        // The loading dialog stays up until one of the success, no-content or failure branches
        // dismisses it.
        loadingDialog.show("جاري البحث ...", false, false);

        // Page 1 starts a fresh list, and later pages append to what is already shown. The grid
        // is told at once; on the first call from onCreate it has no adapter yet.
        if (pageNumber == 1) {
            fetchedContent.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // Jsoup's connect().get() does network I/O, which Android does not allow on the main
        // thread. That is why the fetch and parse run on a new thread and every view change is
        // posted back with runOnUiThread.
        Thread thread = new Thread(() -> {
            try {
                // The page number is read when the thread runs, so the request uses the value that
                // load-more or the tab listener had just set.
                Document doc = Jsoup.connect("https://www.tuktukcima.com/category/anime-6/افلام-انمي/?page=" + pageNumber)
                        .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36")
                        .get();

                Element main_container = doc.selectFirst("ul.Blocks--List");

                // If the page has no list container, the method shows a toast and leaves both the
                // current list and the page number unchanged.
                if (main_container == null) {
                    runOnUiThread(() -> {
                        loadingDialog.dismiss();
                        Toast.makeText(WecimaActivity.this, "لم يتم العثور على محتوى", Toast.LENGTH_SHORT).show();
                    });
                    return;
                }

                Elements containers = main_container.select("div.Block--Item");

                List<CarouselItem> tempList = new ArrayList<>();

                // A card needs both a link and a title to be kept. A missing poster leaves the
                // image as an empty string instead of dropping the card.
                for (Element container : containers) {
                    try {
                        Element a_element = container.selectFirst("a");
                        if (a_element == null) {
                            continue;
                        }

                        Element titleElement = container.selectFirst("h2.title");
                        if (titleElement == null) {
                            continue;
                        }

                        Element img = container.selectFirst(".Poster--Block img");

                        String text = titleElement.text();
                        String href = a_element.attr("href");
                        String srcImg = "";
                        if (img != null) {
                            // The lazy-load attribute `data-src` is preferred, and the plain `src`
                            // is used when it is empty.
                            srcImg = img.attr("data-src");
                            if (srcImg == null || srcImg.isEmpty()) {
                                srcImg = img.attr("src");
                            }
                        }


                        // Each card carries the page link under "link" and the fixed value "0"
                        // under "id" in its extra data map.
                        Map<String, String> extraData = new HashMap<>();
                        extraData.put("link", href);
                        extraData.put("id", String.valueOf(0));
                        CarouselItem item = new CarouselItem(srcImg, text, extraData);
                        // Errors inside one card are swallowed, so a single malformed card is
                        // skipped and the rest of the page is still shown.
                        tempList.add(item);
                    } catch (Exception ex) {
                    }
                }

                // The new cards are appended on the UI thread, after the page-1 clear done
                // earlier, and the load-more button is hidden until the user scrolls to the end
                // again.
                runOnUiThread(() -> {

                    fetchedContent.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    load_more_button.setVisibility(View.GONE);
                    loadingDialog.dismiss();


                });
            } catch (Exception ex) {
                runOnUiThread(() -> {
                    // A failed later page is asked for again by the next load more.
                    if (pageNumber > 1) {
                        pageNumber--;
                    }
                    loadingDialog.dismiss();
                    Toast.makeText(WecimaActivity.this, "حدث خطأ أثناء تحليل المحتوى", Toast.LENGTH_SHORT).show();
                });
            }
        });

        thread.start();
    }

    /**
     * Same flow as renderAnimeMovies, but for the anime series listing. Here the title is taken
     * from the `h2` inside `.Block--Info` instead of `h2.title`.
     */
    private void renderAnimeSeries() {
        loadingDialog.show("جاري البحث ...", false, false);

        // Page 1 clears the list and tells the adapter at once. The null check covers calls made
        // before the adapter exists.
        if (pageNumber == 1) {
            fetchedContent.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        Thread thread = new Thread(() -> {
            try {
                // Runs on the background thread, so any network or HTTP error lands in the outer
                // catch below.
                Document doc = Jsoup.connect("https://www.tuktukcima.com/sercat/قائمة-الانمي/?page=" + pageNumber)
                        .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36")
                        .get();

                Element main_container = doc.selectFirst("ul.Blocks--List");

                if (main_container == null) {
                    runOnUiThread(() -> {
                        loadingDialog.dismiss();
                        Toast.makeText(WecimaActivity.this, "لم يتم العثور على محتوى", Toast.LENGTH_SHORT).show();
                    });
                    return;
                }

                Elements containers = main_container.select("div.Block--Item");

                List<CarouselItem> tempList = new ArrayList<>();

                for (Element container : containers) {
                    try {
                        Element a_element = container.selectFirst("a");
                        if (a_element == null) {
                            continue;
                        }

                        // Cards without this title element are skipped. Cards without a poster are
                        // kept with an empty image address.
                        Element titleElement = container.selectFirst(".Block--Info h2");
                        if (titleElement == null) {
                            continue;
                        }

                        Element img = container.selectFirst(".Poster--Block img");

                        String text = titleElement.text();
                        String href = a_element.attr("href");
                        String srcImg = "";
                        if (img != null) {
                            // As with the movies, `data-src` is tried first and `src` is the
                            // fallback.
                            srcImg = img.attr("data-src");
                            if (srcImg == null || srcImg.isEmpty()) {
                                srcImg = img.attr("src");
                            }
                        }


                        Map<String, String> extraData = new HashMap<>();
                        extraData.put("link", href);
                        extraData.put("id", String.valueOf(0));
                        CarouselItem item = new CarouselItem(srcImg, text, extraData);
                        tempList.add(item);
                    } catch (Exception ex) {
                    }
                }

                // The cards are appended only after the whole page has been parsed, so the grid
                // changes once per page.
                runOnUiThread(() -> {

                    fetchedContent.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    load_more_button.setVisibility(View.GONE);
                    loadingDialog.dismiss();


                });
            } catch (Exception ex) {
                runOnUiThread(() -> {
                    // A failed later page is asked for again by the next load more.
                    if (pageNumber > 1) {
                        pageNumber--;
                    }
                    loadingDialog.dismiss();
                    Toast.makeText(WecimaActivity.this, "حدث خطأ أثناء تحليل المحتوى", Toast.LENGTH_SHORT).show();
                });
            }
        });

        thread.start();
    }

    /**
     * Loads one page of a listing through WebViewScraper instead of Jsoup's own fetch. The
     * returned HTML is then parsed on a new thread, and the cards are posted back to the UI
     * thread. Page 1 clears the list first. Failures show a toast and leave the page number as it
     * was.
     */
    private void renderArabicMovies() {
        loadingDialog.show("جاري البحث ...", false, false);

        if (pageNumber == 1) {
            fetchedContent.clear();
        }

        // The scraper is obtained and driven from the main thread. Its callbacks then choose where
        // the heavy work runs.
        runOnUiThread(() -> {
            WebViewScraper scraper = WebViewScraper.getInstance(this);
            String url = "https://shahiid4u.net/category/افلام-عربي?page=" + pageNumber;
            Log.d("WebViewScraper", "Loading Arabic movies page: " + url);
            scraper.loadPageHtml(url, new WebViewScraper.WebViewScraperCallback() {
                @Override
                public void onHtmlLoaded(String html) {
                    // The HTML arrives as a string, and parsing it is handed to a new thread so a
                    // large page does not stall the UI.
                    Log.d("WebViewScraper", "HTML loaded successfully, length: " + html.length());
                    new Thread(() -> {
                        try {
                            Log.d("WebViewScraper", "Parsing HTML with JSoup...");
                            Document doc = Jsoup.parse(html);

                            // Remove ad blocks and overlays
                            doc.select(".ignielAdBlock, .adblock-outer, .adblock-inner").remove();

                            // Remove overflow style from body
                            Element body = doc.selectFirst("body");
                            if (body != null) {
                                String style = body.attr("style");
                                if (style.contains("overflow: hidden")) {
                                    body.attr("style", style.replace("overflow: hidden", ""));
                                }
                            }

                            // Parse movie content
                            Element main_container = doc.selectFirst(".shows-container");

                            if (main_container == null) {
                                runOnUiThread(() -> {
                                    loadingDialog.dismiss();
                                    Toast.makeText(WecimaActivity.this, "لم يتم العثور على محتوى", Toast.LENGTH_SHORT).show();
                                });
                                return;
                            }

                            // Each grid cell is matched by all four layout classes together. A
                            // cell missing any of them is not seen at all.
                            Elements containers = main_container.select(".col-6.col-md-4.col-lg-20ps.mb-3");

                            List<CarouselItem> tempList = new ArrayList<>();

                            for (Element container : containers) {
                                try {
                                    Element titleElement = container.selectFirst(".title");
                                    Element a_element = container.selectFirst("a");
                                    Element img = container.selectFirst(".show-card");

                                    // This covers a cell that is itself the card: it then serves
                                    // as both the image holder and the link.
                                    if (titleElement == null && container.hasClass("show-card")) {
                                        titleElement = container.selectFirst(".title");
                                        img = container;
                                        a_element = container;
                                    }

                                    // A card without a title or link is logged and skipped. The
                                    // loop continues with the next cell.
                                    if (titleElement == null || a_element == null) {
                                        Log.w("WebViewScraper", "Skipping item due to missing elements");
                                        continue;
                                    }

                                    // ownText takes only the title element's direct text, leaving
                                    // out the text of any nested child elements.
                                    String text = titleElement.ownText();
                                    String href = a_element.attr("href");
                                    String srcImg = "";
                                    if (img != null) {
                                        String style = img.attr("style");
                                        // The poster comes from the card's inline background
                                        // style. When no `url(...);` is present this yields null,
                                        // not an empty string.
                                        srcImg = extractImageUrlFromStyle(style);
                                    }

                                    Map<String, String> extraData = new HashMap<>();
                                    extraData.put("link", href);
                                    extraData.put("id", String.valueOf(0));
                                    CarouselItem item = new CarouselItem(srcImg, text, extraData);
                                    tempList.add(item);
                                } catch (Exception ex) {
                                }
                            }

                            // Appends and refreshes on the UI thread, then hides the load-more
                            // button until the list end is reached again.
                            runOnUiThread(() -> {
                                fetchedContent.addAll(tempList);
                                adapter.notifyDataSetChanged();
                                load_more_button.setVisibility(View.GONE);
                                loadingDialog.dismiss();
                            });
                        } catch (Exception ex) {
                            // A parse failure keeps the list and page number as they were and
                            // shows a toast.
                            runOnUiThread(() -> {
                                loadingDialog.dismiss();
                                Toast.makeText(WecimaActivity.this, "حدث خطأ أثناء تحليل المحتوى", Toast.LENGTH_SHORT).show();
                            });
                        }
                    }).start();
                }

                // The scraper reports a load error through this callback and a timeout through the
                // next one. Both dismiss the dialog and show different toasts.
                @Override
                public void onError(String error) {
                    runOnUiThread(() -> {
                        loadingDialog.dismiss();
                        Toast.makeText(WecimaActivity.this, "حدث خطأ أثناء تحميل الصفحة", Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void onTimeout() {
                    runOnUiThread(() -> {
                        loadingDialog.dismiss();
                        Toast.makeText(WecimaActivity.this, "انتهت مهلة تحميل الصفحة", Toast.LENGTH_SHORT).show();
                    });
                }
            });
        });
    }

    /**
     * Same steps as renderArabicMovies, applied to the series category of that site and without
     * the debug logging.
     */
    private void renderArabicSeries() {
        loadingDialog.show("جاري البحث ...", false, false);

        if (pageNumber == 1) {
            fetchedContent.clear();
        }

        runOnUiThread(() -> {
            WebViewScraper scraper = WebViewScraper.getInstance(this);
            // The page number is put into the address on the UI thread, when this posted block
            // runs.
            scraper.loadPageHtml("https://shahiid4u.net/category/مسلسلات-عربي?page=" + pageNumber, new WebViewScraper.WebViewScraperCallback() {
                @Override
                public void onHtmlLoaded(String html) {
                    new Thread(() -> {
                        try {
                            Document doc = Jsoup.parse(html);

                            // Remove ad blocks and overlays
                            doc.select(".ignielAdBlock, .adblock-outer, .adblock-inner").remove();

                            // Remove overflow style from body
                            Element body = doc.selectFirst("body");
                            if (body != null) {
                                String style = body.attr("style");
                                if (style.contains("overflow: hidden")) {
                                    body.attr("style", style.replace("overflow: hidden", ""));
                                }
                            }

                            // Parse series content
                            Element main_container = doc.selectFirst(".shows-container");

                            if (main_container == null) {
                                runOnUiThread(() -> {
                                    loadingDialog.dismiss();
                                    Toast.makeText(WecimaActivity.this, "لم يتم العثور على محتوى", Toast.LENGTH_SHORT).show();
                                });
                                return;
                            }

                            Elements containers = main_container.select(".col-6.col-md-4.col-lg-20ps.mb-3");

                            List<CarouselItem> tempList = new ArrayList<>();

                            for (Element container : containers) {
                                try {
                                    Element titleElement = container.selectFirst(".title");
                                    Element a_element = container.selectFirst("a");
                                    Element img = container.selectFirst(".show-card");

                                    // Same fallback as the movies method: a cell that is itself
                                    // the card supplies its own image and link.
                                    if (titleElement == null && container.hasClass("show-card")) {
                                        titleElement = container.selectFirst(".title");
                                        img = container;
                                        a_element = container;
                                    }

                                    if (titleElement == null || a_element == null) {
                                        continue;
                                    }

                                    // Takes only the title's direct text, leaving out the text of
                                    // nested elements.
                                    String text = titleElement.ownText();
                                    String href = a_element.attr("href");
                                    String srcImg = "";
                                    if (img != null) {
                                        String style = img.attr("style");
                                        // The poster address comes from the inline style and may
                                        // be null when no `url(...);` is found.
                                        srcImg = extractImageUrlFromStyle(style);
                                    }

                                    Map<String, String> extraData = new HashMap<>();
                                    extraData.put("link", href);
                                    extraData.put("id", String.valueOf(0));
                                    CarouselItem item = new CarouselItem(srcImg, text, extraData);
                                    tempList.add(item);
                                } catch (Exception ex) {
                                }
                            }

                            // The parsed cards are added to the shared list on the UI thread, and
                            // the grid is refreshed in one step.
                            runOnUiThread(() -> {
                                fetchedContent.addAll(tempList);
                                adapter.notifyDataSetChanged();
                                load_more_button.setVisibility(View.GONE);
                                loadingDialog.dismiss();
                            });
                        } catch (Exception ex) {
                            runOnUiThread(() -> {
                                loadingDialog.dismiss();
                                Toast.makeText(WecimaActivity.this, "حدث خطأ أثناء تحليل المحتوى", Toast.LENGTH_SHORT).show();
                            });
                        }
                    }).start();
                }

                // Load errors and timeouts leave the list and page number unchanged. Only the
                // dialog and a toast respond.
                @Override
                public void onError(String error) {
                    runOnUiThread(() -> {
                        loadingDialog.dismiss();
                        Toast.makeText(WecimaActivity.this, "حدث خطأ أثناء تحميل الصفحة", Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void onTimeout() {
                    runOnUiThread(() -> {
                        loadingDialog.dismiss();
                        Toast.makeText(WecimaActivity.this, "انتهت مهلة تحميل الصفحة", Toast.LENGTH_SHORT).show();
                    });
                }
            });
        });
    }

    private boolean retrievedListHasTitle(List<CarouselItem> carouselList, String title) {
        for (CarouselItem item : carouselList) {
            if (item.getCaption().contains(title)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the array from the start and returns true at the first element whose integer value
     * equals `value`. org.json's getInt also accepts numeric strings, so ["7"] matches 7, while a
     * non-numeric element throws JSONException. An empty array returns false.
     */
    public boolean hasValue(JSONArray jsonArray, int value) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            if (jsonArray.getInt(i) == value) {
                return true;
            }
        }
        return false;
    }
}
