/*
 * Shows the detail screen for one movie or series page. onCreate reads the link, name, poster,
 * type and id from the launching intent, wires the buttons and tabs by type, then calls
 * parseStreamData, which downloads and scrapes that page with jsoup on a worker thread. Scraped
 * related titles go into the list shared with the related-content grid, found seasons fill the
 * spinner, and title, year, story, poster and genres fill the header; each view change is posted
 * back with runOnUiThread. Picking a season calls fetchEpisodes, which scrapes that season's page
 * and swaps in a new episode adapter. The saved-list button and onResume read and write the same
 * TinyDB list under one key.
 */
package com.valrivik.zaandk.WeCima;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.zaandk.Ads.AdsController;
import com.valrivik.zaandk.Models.ContentModel;
import com.valrivik.zaandk.Models.EpisodeModel;
import com.valrivik.zaandk.R;
import com.valrivik.zaandk.ThirdServerActivity;
import com.valrivik.zaandk.Utils.CimaDownloadHelper;
import com.valrivik.zaandk.Utils.Config;
import com.valrivik.zaandk.Utils.CustomDialog;
import com.valrivik.zaandk.Utils.Helpers;
import com.valrivik.zaandk.Utils.TinyDB;
import com.valrivik.zaandk.WeCima.Adapters.CimaEpisodeAdapter;
import com.valrivik.zaandk.WeCima.Adapters.PosterAdapter;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerView;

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

public class CimaWatchActivity extends AppCompatActivity {
    /**
     * Set once in onCreate from the intent extras. link is the page parseStreamData scrapes, and
     * name, link, poster and contentId together form the ContentModel used for the saved list and
     * the episode adapter.
     */
    private String link, poster, type, name;
    private int contentId;
    TextView contentLoadingMessage;
    ProgressBar contentLoadingProgress;
    NestedScrollView nestedScrollView;
    public JSONArray modifiedSeasons;
    CustomDialog loadingDialog;
    private LinearLayout episodes_container, genreContainer, watchNative, adContainer;
    PosterAdapter adapter;
    View divider;
    RecyclerView episodesRV;
    /**
     * Backing list of the related grid's PosterAdapter. It is appended to only on the UI thread,
     * each time followed by notifyDataSetChanged.
     */
    private List<CarouselItem> relatedContent = new ArrayList<>();
    private TextView initialCate, releaseYear, movieQuality, movieStory;
    private TextView movieName;
    private ImageView moviePoster, scaledBackground;
    PowerSpinnerView seasonsSpinner;
    private MaterialButton watchBtn, shareBtn, addToListBtn, downloadBtn;
    TabLayout tabLayout;
    private RecyclerView related_rv;
    AdsController adsController;
    TinyDB tinyDB;

    public static int calculateNoOfColumns(
            Context context, float columnWidthDp) { // For example columnWidthdp=180
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Dividing widthPixels by density converts the screen width from pixels to dp.
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        // Rounds to the nearest whole column count. For a 360 dp wide screen and 140 dp columns,
        // 360 / 140 = 2.57, plus 0.5 is 3.07, which the cast turns into 3 columns.
        return (int) (screenWidthDp / columnWidthDp + 0.5); // +0.5 for correct rounding to int.
    }

    /**
     * Loads one season page on a worker thread and replaces the episode grid with a new adapter.
     * On any failure the dialog is dismissed, the grid is emptied and an error toast shows.
     */
    private void fetchEpisodes(SeasonData data) throws JSONException {
        // The dialog is shown before the thread starts and is dismissed on the UI thread in both
        // the success and the failure path.
        loadingDialog.show("جاري البحث ...", false, false);
        Thread thread = new Thread(() -> {
            try {
                Document document = Jsoup.connect(data.getUrl())
                        .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36")
                        .get();

                // Episode links are looked up only inside this container. If the page lacks it,
                // the list stays empty and an empty adapter is installed rather than an error
                // shown.
                Element container = document.selectFirst("section.allepcont .row");
                ArrayList<EpisodeModel> content = new ArrayList<>();

                if (container != null) {
                    Elements items = container.select("a");
                    for (Element item : items) {
                        Element title = item.selectFirst(".ep-info h3");
                        String contentName = (title != null) ? title.text() : "";
                        String episodeLink = item.attr("href");
                        Element num = item.selectFirst(".epnum");
                        // An empty h3 title falls back to the episode-number text, so a card with
                        // only a number still gets a label.
                        if (num != null && contentName.isEmpty() == true) {
                            contentName = num.text();
                        }

                        // Cards without an href are skipped, since they carry no link to store.
                        if (!episodeLink.isEmpty()) {
                            EpisodeModel episodeModel = new EpisodeModel(contentName, episodeLink, "null", -1);
                            content.add(episodeModel);
                        }
                    }
                }

                // The adapter is built on the UI thread and replaces the previous season's adapter
                // outright, so lists from different seasons are not merged.
                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    CimaEpisodeAdapter episodeAdapter = new CimaEpisodeAdapter(CimaWatchActivity.this, content, "null", new ContentModel(name, link, poster, contentId));
                    episodesRV.setAdapter(episodeAdapter);
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    episodesRV.setAdapter(null);
                    Toast.makeText(CimaWatchActivity.this, "حدث خطأ أثناء تحليل المحتوى", Toast.LENGTH_SHORT).show();
                });
            }
        });
        thread.start();
    }


    private void parseStreamData() {
        // The progress views stay up until the final UI post. On failure only the progress bar
        // hides, so the message stays visible with the error text.
        contentLoadingProgress.setVisibility(VISIBLE);
        contentLoadingMessage.setVisibility(VISIBLE);
        contentLoadingMessage.setText("جاري تحميل تفاصيل المحتوى...");

        Thread thread = new Thread(() -> {
            try {
                // Runs off the main thread because jsoup's get performs a blocking network
                // request. Any exception from the fetch or from parsing lands in the outer catch.
                Document document = Jsoup.connect(this.link)
                        .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36")
                        .get();

                // 1. محاولة سحب الـ Related Items (في التبويب القديم أو الجديد)
                Element relatedSection = document.selectFirst(".HomeSlider ul.Blocks--List");
                // Two page layouts are tried for the related list, and the first selector that
                // matches is used.
                if (relatedSection == null)
                    relatedSection = document.selectFirst("section.otherser ul.Blocks--List");

                boolean isRelatedCardsDownloaded = relatedSection != null;

                if (isRelatedCardsDownloaded) {
                    Elements relatedItems = relatedSection.select("div.Block--Item");

                    if (!relatedItems.isEmpty()) {
                        List<CarouselItem> carouselItemsTemp = new ArrayList<>();
                        for (Element item : relatedItems) {
                            // Each card is parsed in its own try, so one malformed card is dropped
                            // without losing the rest.
                            try {
                                Element linkEl = item.selectFirst("a");
                                if (linkEl == null) continue;
                                Element titleEl = item.selectFirst("h2.title");
                                if (titleEl == null) titleEl = item.selectFirst(".Block--Info h3");
                                if (titleEl == null) continue;

                                Element imgEl = item.selectFirst(".Poster--Block img");
                                String itemPoster;
                                if (imgEl != null) {
                                    // Lazy-loaded images keep the real URL in data-src. jsoup
                                    // returns an empty string for a missing attribute, so the
                                    // empty check is what triggers the fallback to src.
                                    itemPoster = imgEl.attr("data-src");
                                    if (itemPoster == null || itemPoster.isEmpty()) itemPoster = imgEl.attr("src");
                                } else {
                                    itemPoster = "";
                                }

                                String itemTitle = titleEl.text();
                                String itemLink = linkEl.attr("href");

                                Map<String, String> extraData = new HashMap<>();
                                extraData.put("link", itemLink);
                                // Related items carry an id of 0 in their extra data, next to the
                                // scraped link.
                                extraData.put("id", String.valueOf(0));

                                carouselItemsTemp.add(new CarouselItem(itemPoster, itemTitle, extraData));
                            } catch (Exception e) {
                                // Skip items that fail to parse
                            }
                        }

                        // Items are gathered into a temporary list on the worker and appended in
                        // one step on the UI thread; the adapter is then told the whole data set
                        // changed.
                        runOnUiThread(() -> {
                            relatedContent.addAll(carouselItemsTemp);
                            adapter.notifyDataSetChanged();
                        });
                    } else {
                        // Related section has no items: drop the related tab.
                        runOnUiThread(() -> {
                            // The tab removed is the last one, which is the related tab. onCreate
                            // adds that tab after starting this thread, and this posted runnable
                            // cannot run until onCreate has returned on the main thread. For a
                            // movie it is the only tab.
                            tabLayout.removeTabAt(tabLayout.getTabCount() - 1);
                            divider.setVisibility(GONE);
                        });
                    }
                } else {
                    // No related section at all: drop the related tab.
                    runOnUiThread(() -> {
                        // Same removal as above, used when neither related selector matched.
                        tabLayout.removeTabAt(tabLayout.getTabCount() - 1);
                        divider.setVisibility(GONE);
                    });
                }

                // 2. سحب المواسم (للمسلسلات/الأنمي/البرامج)
                Element seasonsSection = document.selectFirst("section.allseasonss ul.Blocks--List");
                // A season card needs both a link and an h3 title. setItems is called only when at
                // least one valid season was found.
                if (seasonsSection != null) {
                    Elements seasonItems = seasonsSection.select("div.Block--Item");
                    List<SeasonData> seasons = new ArrayList<>();

                    for (Element item : seasonItems) {
                        Element linkEl = item.selectFirst("a");
                        Element titleEl = item.selectFirst(".Block--Info h3");
                        if (linkEl != null && titleEl != null) {
                            seasons.add(new SeasonData(titleEl.text(), linkEl.attr("href")));
                        }
                    }

                    if (!seasons.isEmpty()) {
                        // Each SeasonData shows its title in the spinner and keeps its url for
                        // fetchEpisodes when the user picks it.
                        runOnUiThread(() -> seasonsSpinner.setItems(seasons));
                    }
                }

                // 3. سحب الأساسيات (الصورة، العنوان، القصة، التصنيف)
                Element posterEl = document.selectFirst(".MainSingle .left .image img");
                // Only src is read for the main poster. An empty result later skips both Glide
                // loads.
                String fetchedPoster = posterEl != null ? posterEl.attr("src") : "";

                Element titleEl = document.selectFirst("h1.post-title a");
                if (titleEl == null) titleEl = document.selectFirst("h1.post-title");
                // Prefers the anchor inside the h1, then the h1 itself, then the name passed in
                // the intent. Whichever is found is run through Helpers.cleanTitle.
                String fetchedTitle = Helpers.cleanTitle(titleEl != null ? titleEl.text() : this.name);

                Element storyEl = document.selectFirst(".story p");
                String storyText = storyEl != null ? storyEl.text() : "";

                // أنواع (تصنيف المحتوى)
                List<String> genres = new ArrayList<>();
                Elements catItems = document.select(".catssection li");
                for (Element item : catItems) {
                    Element span = item.selectFirst("span");
                    // Only the first list item whose span contains this label contributes. All of
                    // its anchor texts become genres, and the loop stops there.
                    if (span != null && span.text().contains("الانواع")) {
                        for (Element link : item.select("a")) {
                            genres.add(link.text());
                        }
                        break;
                    }
                }

                // سنة الإصدار
                String year = "";
                Elements taxItems = document.select(".RightTaxContent li");
                for (Element item : taxItems) {
                    Element span = item.selectFirst("span");
                    if (span != null && span.text().contains("موعد الصدور")) {
                        Element aTag = item.selectFirst("a");
                        if (aTag != null) {
                            String rawText = aTag.text(); // مثال: "2024 المصدر : ..."
                            year = rawText;
                            if (rawText.contains(" ")) {
                                // Keeps the text before the first space, so "2024" followed by
                                // other words gives "2024", while text with no space is kept
                                // whole. The year stays empty when no matching item or anchor
                                // exists.
                                year = rawText.split(" ")[0]; // يأخذ "2024" ويقطع الباقي
                            }
                        }
                        break;
                    }
                }

                // A seasons list or an episodes section marks the content as a series
                boolean isTV = false;
                if (seasonsSection != null || document.selectFirst("section.allepcont") != null)
                    isTV = true;
                // 4. إضافة البيانات للواجهة
                final boolean isSerie = isTV;
                // Copies into finals because the lambda below can capture only effectively final
                // locals, and isTV, titleEl and year are reassigned above.
                final String finalTitle = fetchedTitle;
                final String finalStory = storyText;
                final String finalPoster = fetchedPoster;
                final String finalYear = year;

                runOnUiThread(() -> {
                    contentLoadingProgress.setVisibility(GONE);
                    contentLoadingMessage.setVisibility(GONE);

                    movieName.setText(finalTitle);
                    releaseYear.setText(finalYear);
                    // Replaces the label getStreamType set in onCreate with one of two values
                    // chosen from the scraped page. An anime or program title therefore shows the
                    // series label once parsing succeeds.
                    initialCate.setText(isSerie ? "مسلسل" : "فيلم");
                    // An empty story leaves the view's existing text in place.
                    if (!finalStory.isEmpty()) movieStory.setText(finalStory);


                    // Without a poster URL, both image views keep whatever the layout gives them.
                    // Glide refuses a destroyed activity, as after back before the page arrives.
                    if (!finalPoster.isEmpty() && !isDestroyed()) {
                        Glide.with(CimaWatchActivity.this).load(finalPoster).into(moviePoster);
                        Glide.with(CimaWatchActivity.this).load(finalPoster).into(scaledBackground);
                    }

                    // إضافة النوع (كوميديا ، اكشن ، الخ)
                    for (int i = 0; i < genres.size(); i++) {
                        genreContainer.addView(createGenreTextView(CimaWatchActivity.this, genres.get(i)));
                        if (i != genres.size() - 1) {
                            genreContainer.addView(createBulletTextView(CimaWatchActivity.this));
                        }
                    }
                });

            } catch (Exception e) {
                // Related and season updates already posted before the failure stay on screen;
                // only the header fill is lost.
                runOnUiThread(() -> {
                    contentLoadingProgress.setVisibility(GONE);
                    contentLoadingMessage.setText("فشل في تحميل التفاصيل");
                });
            }
        });
        thread.start();
    }


    /**
     * Builds the separator placed between genre labels. It matches createGenreTextView in size,
     * colour and font so the row looks uniform.
     */
    public TextView createBulletTextView(Context context) {
        TextView textView = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setText(" • ");
        textView.setTextColor(context.getResources().getColor(R.color.greyText));
        textView.setTypeface(ResourcesCompat.getFont(this, R.font.plain));
        return textView;
    }

    /**
     * Builds one wrap-content genre label in greyText with the plain font. A new view is made on
     * each call, because a view can have only one parent.
     */
    public TextView createGenreTextView(Context context, String text) {
        TextView textView = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setText(text);
        textView.setTextColor(context.getResources().getColor(R.color.greyText));
        textView.setTypeface(ResourcesCompat.getFont(this, R.font.plain));
        return textView;
    }

    /**
     * Maps the intent type case-insensitively. movie, serie and anime each get their own label,
     * and any other value, program included, gets the fourth. type must be non-null.
     */
    public String getStreamType(String type) {
        if (type.equalsIgnoreCase("movie")) return "فيلم";
        else if (type.equalsIgnoreCase("serie")) return "مسلسل";
        else if (type.equalsIgnoreCase("anime")) return "أنمي";
        else return "برنامج";
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open season popup instead of leaving the screen.
        if (seasonsSpinner.isShowing()) {
            seasonsSpinner.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cima_watch);

        Window window = this.getWindow();
        // setStatusBarColor takes effect only when the window draws the system bar backgrounds, so
        // the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));

        tabLayout = findViewById(R.id.in_watch_tab_lauout);
        divider = findViewById(R.id.divider);

        adsController = new AdsController(CimaWatchActivity.this);
        watchNative = findViewById(R.id.watchNative);

        modifiedSeasons = new JSONArray();
        adContainer = findViewById(R.id.adContainer);
        // The native ad goes into watchNative, whose visibility the tabs toggle; the banner goes
        // into adContainer.
        adsController.showNative(findViewById(R.id.watchNative));
        adsController.showBanner(adContainer);

        tinyDB = new TinyDB(CimaWatchActivity.this);
        loadingDialog = new CustomDialog(CimaWatchActivity.this);
        // The launching intent must carry extras with link, name, poster, type and id. type is
        // later compared with equalsIgnoreCase, so it must be non-null.
        link = getIntent().getExtras().getString("link");
        name = getIntent().getExtras().getString("name");
        poster = getIntent().getExtras().getString("poster");
        type = getIntent().getExtras().getString("type");
        contentId = getIntent().getExtras().getInt("id");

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
        // Episodes are laid out three per row, while the related grid's column count depends on
        // screen width.
        episodesRV.setLayoutManager(new GridLayoutManager(this, 3));
        episodesRV.setNestedScrollingEnabled(true);

        contentLoadingProgress = findViewById(R.id.contentLoadingProgress);
        contentLoadingMessage = findViewById(R.id.contentLoadingMessage);

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the title together with the app link from resources, not the page link.
                Config.shareMovie(CimaWatchActivity.this, name, getResources().getString(R.string.apk_url));
            }
        });

        addToListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Membership is checked with List.contains, and so with ContentModel.equals. Each
                // tap toggles the item and writes the whole list back under mySavedContent, the
                // same key onResume reads.
                ArrayList<ContentModel> myList = tinyDB.getListObject("mySavedContent", ContentModel.class);
                ContentModel content = new ContentModel(name, link, poster, contentId);
                if (!myList.contains(content)) {
                    myList.add(content);
                    addToListBtn.setIconResource(R.drawable.remove);
                    Toast.makeText(CimaWatchActivity.this, "تمت الإضافة الى قائمتي بنجاح", Toast.LENGTH_SHORT).show();
                } else {
                    myList.remove(content);
                    addToListBtn.setIconResource(R.drawable.add);
                    Toast.makeText(CimaWatchActivity.this, "تمت الإزالة من قائمتي بنجاح", Toast.LENGTH_SHORT).show();
                }
                tinyDB.putListObject("mySavedContent", myList);
            }
        });

        seasonsSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener<Object>() {
            @Override
            public void onItemSelected(int oldIndex, @Nullable Object oldItem, int newIndex, Object newItem) {
                // The spinner holds only SeasonData items from parseStreamData, so the cast is
                // valid. The checked exception that fetchEpisodes declares is rethrown unchecked.
                SeasonData data = (SeasonData) newItem;
                try {
                    fetchEpisodes(data);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        // Uses 140 dp columns; calculateNoOfColumns rounds the screen width to a column count.
        related_rv.setLayoutManager(new GridLayoutManager(this, calculateNoOfColumns(this, 140)));
        adapter = new PosterAdapter(relatedContent);
        related_rv.setNestedScrollingEnabled(true);

        related_rv.setAdapter(adapter);
        // Provisional category label from the intent type; parseStreamData may overwrite it.
        initialCate.setText(getStreamType(type));

        // Series, anime and programs get an episodes tab at position 0, and the related tab added
        // at the end of onCreate lands at position 1. Any other type follows the movie branch.
        if (type.equalsIgnoreCase("serie") || type.equalsIgnoreCase("anime") || type.equalsIgnoreCase("program")) {
            tabLayout.addTab(tabLayout.newTab().setText("الحلقات"));
            movieQuality.setText("1080p WEB-DL");
            parseStreamData();
            // Neither button plays or downloads anything here. Both switch to the episodes tab and
            // open the season popup.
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

            // Selected before the listener is registered, so this initial selection does not run
            // the visibility switch.
            tabLayout.selectTab(tabLayout.getTabAt(0));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Position 0 shows the episodes and hides the related grid and native ad;
                    // position 1 does the reverse.
                    switch (tab.getPosition()) {
                        case 0:
                            episodes_container.setVisibility(VISIBLE);
                            related_rv.setVisibility(GONE);
                            watchNative.setVisibility(GONE);
                            break;
                        case 1: {
                            episodes_container.setVisibility(GONE);
                            related_rv.setVisibility(VISIBLE);
                            watchNative.setVisibility(VISIBLE);
                            break;
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting reapplies the same visibility as selecting, so tapping the
                    // current tab restores the matching layout.
                    switch (tab.getPosition()) {
                        case 0:
                            episodes_container.setVisibility(VISIBLE);
                            related_rv.setVisibility(GONE);
                            watchNative.setVisibility(GONE);
                            break;
                        case 1: {
                            episodes_container.setVisibility(GONE);
                            related_rv.setVisibility(VISIBLE);
                            watchNative.setVisibility(VISIBLE);
                            break;
                        }
                    }
                }
            });
        } else {
            // Movies get no episodes tab and no tab listener. The related grid and native ad are
            // shown directly.
            movieQuality.setText("Blueray");
            episodes_container.setVisibility(GONE);
            related_rv.setVisibility(VISIBLE);
            watchNative.setVisibility(VISIBLE);
            parseStreamData();
            watchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The server sheet is built and shown only inside the interstitial's finished
                    // callback.
                    adsController.showInterstitialAd(new AdsController.AdFinished() {
                        @Override
                        public void onAdFinished() {
                            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(CimaWatchActivity.this);
                            bottomSheetDialog.setContentView(R.layout.cima_bottom_sheet);
                            MaterialButton server1 = bottomSheetDialog.findViewById(R.id.server1);

                            server1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The extras mark the target as a movie with istv set to
                                    // false, and pass the page link with directLink set to true.
                                    Intent intent = new Intent(CimaWatchActivity.this, ThirdServerActivity.class);
                                    intent.putExtra("title", name);
                                    intent.putExtra("link", link);
                                    intent.putExtra("poster", poster);
                                    intent.putExtra("id", contentId);
                                    intent.putExtra("istv", false);
                                    intent.putExtra("directLink", true);
                                    startActivity(intent);
                                }
                            });
                            bottomSheetDialog.show();
                        }
                    });
                }
            });

            downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adsController.showInterstitialAd(new AdsController.AdFinished() {
                        @Override
                        public void onAdFinished() {
                            // The download dialog is opened with the page link and a null second
                            // argument. The direct URL chosen in it is passed to
                            // Helpers.performDownload.
                            CimaDownloadHelper.showDownloadDialog(CimaWatchActivity.this, link, null, new CimaDownloadHelper.OnDownloadClickListener() {
                                @Override
                                public void onDownloadClick(String directUrl) {
                                    Helpers.performDownload(CimaWatchActivity.this, directUrl);
                                }
                            });
                        }
                    });
                }
            });
        }

        // Added last, so it comes after the episodes tab for series and is the only tab for
        // movies. parseStreamData relies on this when it removes the tab at the last index.
        tabLayout.addTab(tabLayout.newTab().setText("قد يعجبك أيضا"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the saved list on each resume so the icon matches changes made while this
        // screen was hidden. The same equals-based check as the button chooses between the add and
        // remove icons.
        ArrayList<ContentModel> myList = tinyDB.getListObject("mySavedContent", ContentModel.class);
        ContentModel content = new ContentModel(name, link, poster, contentId);
        if (!myList.contains(content)) {
            addToListBtn.setIconResource(R.drawable.add);
        } else {
            addToListBtn.setIconResource(R.drawable.remove);
        }
    }

    /**
     * Season entry for the spinner. It implements CharSequence by delegating length, charAt,
     * subSequence and toString to the title, so it can be shown as text, while the url stays
     * attached for fetchEpisodes.
     */
    public class SeasonData implements CharSequence {
        private String title;
        private String url;

        public SeasonData(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public int length() {
            return title.length();
        }

        @Override
        public char charAt(int index) {
            return title.charAt(index);
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return title.subSequence(start, end);
        }

        @NonNull
        @Override
        public String toString() {
            return title;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
