/*
 * Shows a paged grid of poster items for one listing category, chosen by the extras of the
 * launching intent. The category type picks a listing URL, and the scraper helper loads that page.
 * Each page's HTML is parsed with Jsoup into carousel items, which are appended to the list behind
 * the adapter. Scrolling to the last item reveals a Load More button, which advances the page
 * counter and fetches the next page. A loaded page hides the button again, and a failed load steps
 * the counter back.
 */
package com.valrivik.zaandk;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.zaandk.Adapters.MoviePosterAdapter;
import com.valrivik.zaandk.Utils.WebScraperHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MoreContentActivity extends AppCompatActivity {

    /**
     * The adapter and the page loader share this list, and each page appends to it, so earlier
     * pages stay in the grid.
     */
    private List<CarouselItem> animeSeries = new ArrayList<>();
    private RecyclerView recyclerView;
    private MoviePosterAdapter adapter;
    /**
     * Holds the last page requested, starting at 1; each fetch receives it as a parameter so that
     * a failure can restore the page before it.
     */
    private int pageNumber = 1;
    private Button loadMoreButton;
    ImageView backbtn;
    TextView pageTitle;
    WebScraperHelper webScraperHelper;

    private String suffix,page_title,type,url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_poster);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.black));
        webScraperHelper = new WebScraperHelper(this);

        recyclerView = findViewById(R.id.recycler_view);
        loadMoreButton = findViewById(R.id.load_more_button);
        backbtn = findViewById(R.id.backbtn);
        pageTitle = findViewById(R.id.pageTitle);

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All four values come from the launching intent's extras; type decides which pages are
        // loaded, and page_title fills the header.
        suffix=getIntent().getExtras().getString("suffix");
        page_title=getIntent().getExtras().getString("page_title");
        type=getIntent().getExtras().getString("type");
        url=getIntent().getExtras().getString("url");

        pageTitle.setText(page_title);

        recyclerView.setLayoutManager(new GridLayoutManager(this, calculateNoOfColumns(this, 130)));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                // Check if scrolled to the bottom of the RecyclerView
                if (lastVisibleItemPosition == totalItemCount - 1) {
                    // Reached the bottom, show the Load More button
                    loadMoreButton.setVisibility(View.VISIBLE);
                }
            }
        });


        // The adapter gets this same list instance, so later addAll calls plus
        // notifyDataSetChanged are enough to show new items.
        adapter = new MoviePosterAdapter(animeSeries);
        recyclerView.setAdapter(adapter);

        // Start scraping for the initial page
        fetchMoreContent(pageNumber);

        // Set click listener for Load More button
        loadMoreButton.setOnClickListener(v -> {
            // The page counter advances before the request; a failed fetch steps it back.
            pageNumber++;  // Increment the page number to load more content
            fetchMoreContent(pageNumber);
        });
    }

    /**
     * This parameter shadows the field; only onError writes the field, using this value.
     */
    private void fetchMoreContent(int pageNumber) {
        String url = getMoreUrl(type,pageNumber);

        // Call the scrapeWebPage method from WebScraperHelper
        webScraperHelper.scrapeWebPage(url, new WebScraperHelper.ScraperCallback() {
            @Override
            public void onPageLoaded(String pageSource) {

                Document document = Jsoup.parse(pageSource);
                Elements animeCards = document.select(".anime-card");
                // The first matching card is dropped, and only the remaining cards become items. A
                // page without cards, such as one past the last, adds nothing.
                if (!animeCards.isEmpty()) {
                    animeCards.remove(0);
                }

                List<CarouselItem> newAnimeSeries = new ArrayList<>();
                for (Element card : animeCards) {
                    // Each remaining card is expected to hold an anchor, with the image in
                    // data-src and the target in href, plus .anime-aired, .anime-type and h3
                    // elements.
                    String img = card.selectFirst("a").attr("data-src");
                    String caption = "";
                    String airedYear = card.selectFirst(".anime-aired").ownText();
                    // Only cards whose type text is exactly TV get the series caption prefix, and
                    // every other type gets the film prefix; both captions carry the title and
                    // aired year.
                    if (card.selectFirst(".anime-type").ownText().equals("TV"))
                    {
                        caption = "أنمي "+ card.selectFirst("h3").ownText()+ " "+airedYear+" " + "مترجم";
                    }
                    else {
                        caption = "فيلم "+ card.selectFirst("h3").ownText()+ " "+airedYear+" " + "مترجم";
                    }

                    // Each item carries the card link and a fixed id of 0 as its extra data.
                    Map<String, String> data = new HashMap<>();
                    data.put("link", card.selectFirst("a").attr("href"));
                    data.put("id","0");;
                    newAnimeSeries.add(new CarouselItem(img, caption,data));
                }

                // The list and the adapter change only on the UI thread, and the button is hidden
                // even when the page added no items.
                runOnUiThread(() -> {
                    animeSeries.addAll(newAnimeSeries);
                    adapter.notifyDataSetChanged();
                    loadMoreButton.setVisibility(View.GONE); // Hide the button after loading
                });
            }

            @Override
            public void onError(String error) {
                // Steps the counter back, so Load More asks for the failed page again.
                MoreContentActivity.this.pageNumber = pageNumber - 1;
                Toast.makeText(MoreContentActivity.this, "حدث خطا ما. المرجو المحاولة مرة أخرى", Toast.LENGTH_SHORT).show();
            }
        },5000);
    }

    /**
     * Example: a 1080 px wide screen at density 3.0 is 360 dp wide; 360 / 130 = 2.77, and adding
     * 0.5 gives 3.27, which casts to 3 columns.
     */
    public static int calculateNoOfColumns(Context context, float columnWidthDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        int noOfColumns = (int) (screenWidthDp / columnWidthDp + 0.5); // +0.5 for correct rounding to int.
        return noOfColumns;
    }

    private String getMoreUrl(String type,int currentPage)
    {
        // Unknown types fall back to the plain series listing; the Trending and Latest cases both
        // sort by first air date and differ only in ascending or descending order.
        switch (type) {
            case "AnimeMovies":
                return "https://web.animerco.org/movies/page/" + currentPage;

            case "AnimeSeries":
                return "https://web.animerco.org/animes/page/" + currentPage;

            case "TrendingAnime":
                return "https://web.animerco.org/animes/page/" + currentPage + "/?orderby=meta_value&meta_key=first_air_date&order=asc";

            case "LatestAnime":
                return "https://web.animerco.org/animes/page/" + currentPage + "/?orderby=meta_value&meta_key=first_air_date&order=desc";

            case "PopularAnime":
                return "https://web.animerco.org/ratings/page/" + currentPage + "/?get=tv";

            default:
                return "https://web.animerco.org/animes/page/" + currentPage;
        }
    }
}
