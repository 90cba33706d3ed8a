/*
 * Builds a paged grid of posters scraped from a site listing chosen by the "type" intent extra.
 * onCreate wires the views and requests page 1. Each fetchPage call runs the HTTP fetch and the
 * Jsoup parse on a new thread, then posts the result back to the UI thread. There it is appended
 * to fetchedContent, the list the PosterAdapter was built on. pageNumber only grows: a Load More
 * press increments it before fetching, and the scroll listener shows the button again once the
 * last poster is in view.
 */
package com.valrivik.zaandk.WeCima;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.zaandk.R;
import com.valrivik.zaandk.Utils.CustomDialog;
import com.valrivik.zaandk.WeCima.Adapters.PosterAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Paged poster grid of the site's collection named by the "type" extra ("netflix" or "disney").
 * Each Load More press appends the next page.
 */
public class MoreCimaActivity extends AppCompatActivity {

    /**
     * The adapter holds this same list instance, so pages are appended to it and the adapter is
     * notified, rather than a new list being set.
     */
    private List<CarouselItem> fetchedContent = new ArrayList<>();
    private RecyclerView recyclerView;
    private PosterAdapter adapter;
    private Button loadMoreButton;
    ImageView backbtn;
    TextView pageTitle;
    CustomDialog loadingDialog;
    /**
     * Next page to request. It starts at 1 and is incremented before each Load More fetch, whether
     * or not the previous fetch found anything.
     */
    private int pageNumber = 1;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_poster);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));

        loadingDialog = new CustomDialog(this);
        recyclerView = findViewById(R.id.recycler_view);
        loadMoreButton = findViewById(R.id.load_more_button);
        backbtn = findViewById(R.id.backbtn);
        pageTitle = findViewById(R.id.pageTitle);

        backbtn.setOnClickListener(v -> finish());

        type = getIntent().getStringExtra("type");
        // type is used without a null check, so the extra must be present. Any value other than
        // "netflix" gets the second title.
        pageTitle.setText(type.equals("netflix") ? "نتفليكس" : "ديزني");

        // The column count comes from WecimaActivity.calculateNoOfColumns, with 130 as its second
        // argument.
        recyclerView.setLayoutManager(new GridLayoutManager(this, WecimaActivity.calculateNoOfColumns(this, 130)));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // The button shows once the last item comes into view.
                if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    loadMoreButton.setVisibility(View.VISIBLE);
                }
            }
        });

        adapter = new PosterAdapter(fetchedContent);
        recyclerView.setAdapter(adapter);

        loadMoreButton.setOnClickListener(v -> {
            // Incrementing first makes the first press request page 2, after the page 1 requested
            // in onCreate.
            pageNumber += 1;
            fetchPage(pageNumber);
        });

        fetchPage(pageNumber);
    }

    private void fetchPage(int page) {
        // The dialog is shown before the thread starts. It is dismissed on each of the three exits
        // below: no container, success, or exception.
        loadingDialog.show("جاري البحث ...", false, false);

        // Parsed like WecimaActivity's film tab.
        new Thread(() -> {
            try {
                // The page goes in the query string. For example, type "disney" and page 3 give
                // the path "/disney/?page=3".
                Document doc = Jsoup.connect("https://www.tuktukcima.com/" + type + "/?page=" + page)
                        .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36")
                        .get();

                Element main_container = doc.selectFirst("ul.Blocks--List");

                // A page without the list container ends the fetch with a toast. No items are
                // added, and pageNumber stays advanced.
                if (main_container == null) {
                    runOnUiThread(() -> {
                        loadingDialog.dismiss();
                        Toast.makeText(MoreCimaActivity.this, "لم يتم العثور على محتوى", Toast.LENGTH_SHORT).show();
                    });
                    return;
                }

                Elements containers = main_container.select("div.Block--Item");
                List<CarouselItem> tempList = new ArrayList<>();

                for (Element container : containers) {
                    Element a_element = container.selectFirst("a");
                    Element titleElement = container.selectFirst("h2.title");
                    // Blocks lacking a link or a title heading are skipped, so a page can yield
                    // fewer items than it has blocks.
                    if (a_element == null || titleElement == null) {
                        continue;
                    }

                    Element img = container.selectFirst(".Poster--Block img");
                    String srcImg = "";
                    if (img != null) {
                        // Lazy-loaded images keep their address in data-src, and src is the
                        // fallback. With no img at all, the item keeps an empty image string.
                        srcImg = img.attr("data-src");
                        if (srcImg.isEmpty()) {
                            srcImg = img.attr("src");
                        }
                    }

                    Map<String, String> extraData = new HashMap<>();
                    extraData.put("link", a_element.attr("href"));
                    // Every scraped item gets id "0" in its headers map, so the link is what tells
                    // these items apart.
                    extraData.put("id", String.valueOf(0));
                    tempList.add(new CarouselItem(srcImg, titleElement.text(), extraData));
                }

                // The shared list and the adapter are touched only on the UI thread. The worker
                // fills tempList separately and hands it over here.
                runOnUiThread(() -> {
                    fetchedContent.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    // The button is hidden after each successful page. The scroll listener shows
                    // it again when the new end is reached.
                    loadMoreButton.setVisibility(View.GONE);
                    loadingDialog.dismiss();
                });
            } catch (Exception ex) {
                // Any exception, from the network or the parse, ends here. The dialog is dismissed
                // and a toast shown, with no retry.
                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    Toast.makeText(MoreCimaActivity.this, "حدث خطأ أثناء تحليل المحتوى", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }
}
