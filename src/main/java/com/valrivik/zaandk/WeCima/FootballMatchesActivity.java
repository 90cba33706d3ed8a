/*
 * Shows two lists scraped from web pages: football matches from a single page and TV channels from
 * a paginated listing, each fetched with Jsoup on a background thread and posted back to the UI
 * thread. Tapping an item in either list shows an interstitial ad and then opens
 * FootballPlayerActivity with the item's link and a title. The channel list loads more pages as
 * the scroll view nears its bottom, guided by the shared currentPage, totalPages and
 * isLoadingChannels fields. The refresh button clears both lists and repeats both fetches from
 * page one.
 */
package com.valrivik.zaandk.WeCima;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.zaandk.Ads.AdsController;
import com.valrivik.zaandk.Models.FootballMatch;
import com.valrivik.zaandk.Models.TvChannel;
import com.valrivik.zaandk.R;
import com.valrivik.zaandk.Utils.Config;
import com.valrivik.zaandk.Utils.CustomDialog;
import com.valrivik.zaandk.WeCima.Adapters.FootballMatchAdapter;
import com.valrivik.zaandk.WeCima.Adapters.TvChannelAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FootballMatchesActivity extends AppCompatActivity {

    private static final String TAG = "FootballMatchesActivity";
    /**
     * The page number is appended directly to this prefix, so page 2 is requested as this string
     * followed by "2".
     */
    private static final String CHANNELS_URL = "https://can2025.aflam4you.net/topvideos.html?&page=";

    private RecyclerView matchesRecyclerView;
    private RecyclerView channelsRecyclerView;
    private ImageView backBtn;
    private ImageView refreshBtn;
    private LinearLayout emptyState;
    private LinearLayout matchesEmptyState;
    private NestedScrollView scrollView;
    private ProgressBar loadMoreProgress;

    private List<FootballMatch> matchesList = new ArrayList<>();
    private List<TvChannel> channelsList = new ArrayList<>();
    private FootballMatchAdapter matchAdapter;
    private TvChannelAdapter channelAdapter;

    private CustomDialog loadingDialog;
    AdsController adsController;
    /**
     * Last channel page requested; it is incremented before that page's fetch starts, not after it
     * succeeds.
     */
    private int currentPage = 1;
    /**
     * Highest page number read from the pagination links of page 1; it starts at 1, so no further
     * pages load until page 1 reports more.
     */
    private int totalPages = 1;
    /**
     * Set before a channel fetch starts and cleared when its result or error is handled, so that
     * only one page load runs at a time.
     */
    private boolean isLoadingChannels = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound and the adapters are built before either fetch starts, so results posted
        // back always find an adapter to notify.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_football_matches);
        adsController = new AdsController(FootballMatchesActivity.this);
        // Set status bar color
        Window window = getWindow();
        // The status bar color set on the next line only takes effect when the window draws the
        // system bar backgrounds itself.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));

        initViews();
        setupRecyclerViews();
        setupScrollListener();
        fetchMatches();
        fetchChannels(1);
    }

    private void initViews() {
        matchesRecyclerView = findViewById(R.id.matchesRecyclerView);
        channelsRecyclerView = findViewById(R.id.channelsRecyclerView);
        backBtn = findViewById(R.id.backbtn);
        refreshBtn = findViewById(R.id.refreshBtn);
        emptyState = findViewById(R.id.emptyState);
        matchesEmptyState = findViewById(R.id.matchesEmptyState);
        scrollView = findViewById(R.id.scrollView);
        loadMoreProgress = findViewById(R.id.loadMoreProgress);

        loadingDialog = new CustomDialog(this);

        backBtn.setOnClickListener(v -> finish());

        // The adapters this listener notifies are created in setupRecyclerViews, which runs after
        // initViews but before any click can arrive.
        refreshBtn.setOnClickListener(v -> {
            // Clear both lists and reset
            matchesList.clear();
            channelsList.clear();
            // totalPages is not reset here; the page 1 fetch can only raise it, so a count from an
            // earlier load stays in effect.
            currentPage = 1;
            matchAdapter.notifyDataSetChanged();
            channelAdapter.notifyDataSetChanged();

            // Hide empty state and fetch again
            matchesEmptyState.setVisibility(View.GONE);
            fetchMatches();
            fetchChannels(1);
        });
    }

    private void setupRecyclerViews() {
        // Matches RecyclerView - vertical list
        matchAdapter = new FootballMatchAdapter(matchesList, match -> {
            // Show interstitial ad, then open FootballPlayerActivity
            adsController.showInterstitialAd(new AdsController.AdFinished() {
                @Override
                public void onAdFinished() {

                    Intent intent = new Intent(FootballMatchesActivity.this, FootballPlayerActivity.class);
                    intent.putExtra("match_url", match.getMatchUrl());
                    intent.putExtra("match_title", match.getTeam1Name() + " vs " + match.getTeam2Name());
                    startActivity(intent);
                }
            });


        });
        matchesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        matchesRecyclerView.setAdapter(matchAdapter);

        // Channels RecyclerView - Grid
        channelAdapter = new TvChannelAdapter(channelsList, channel -> {
            // Show interstitial ad, then open FootballPlayerActivity
            adsController.showInterstitialAd(new AdsController.AdFinished() {
                @Override
                public void onAdFinished() {
                    Intent intent = new Intent(FootballMatchesActivity.this, FootballPlayerActivity.class);
                    intent.putExtra("match_url", channel.getChannelUrl()); // Reusing match_url for channel URL
                    intent.putExtra("match_title", channel.getName());
                    startActivity(intent);
                }
            });
        });
        // Channels are shown three per row.
        channelsRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        channelsRecyclerView.setAdapter(channelAdapter);
    }

    private void setupScrollListener() {
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            View view = v.getChildAt(0);
            if (view != null) {
                // This is the number of pixels of content still below the visible area. With
                // content 3000 px tall, a viewport 1800 px tall and scrollY 1000, diff is 200, so
                // the next page is requested.
                int diff = (view.getHeight() - (v.getHeight() + scrollY));
                // If scrolled near bottom and not currently loading
                if (diff <= 200 && !isLoadingChannels && currentPage < totalPages) {
                    loadMoreChannels();
                }
            }
        });
    }

    private void loadMoreChannels() {
        // The same checks are repeated here so that the method stays guarded if it is ever called
        // from somewhere other than the scroll listener.
        if (!isLoadingChannels && currentPage < totalPages) {
            currentPage++;
            loadMoreProgress.setVisibility(View.VISIBLE);
            fetchChannels(currentPage);
        }
    }

    private void fetchMatches() {
        // The dialog is shown on the calling thread before the worker starts and is dismissed on
        // both the success path and the failure path.
        loadingDialog.show("جاري تحميل المباريات...", false, false);

        new Thread(() -> {
            try {
                Document doc = Jsoup.connect(Config.AFLAM4YOU_BASE_DOMAIN)
                        .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36")
                        .timeout(15000)
                        .get();

                List<FootballMatch> fetchedMatches = new ArrayList<>();

                // Select all match items
                Elements matchItems = doc.select(".alba_sports_events-event_item");

                // Each item is parsed inside its own try, so one malformed item is logged and
                // skipped without losing the rest of the list.
                for (Element item : matchItems) {
                    try {
                        // Get match link
                        Element linkElement = item.selectFirst("a.alba_sports_events_link");
                        if (linkElement == null) continue;

                        // Get both team containers
                        Element team1Container = item.selectFirst(".team-aria.team-first");
                        Element team2Container = item.selectFirst(".team-aria.team-second");

                        // An item is dropped if the link, either team container or either team
                        // name is missing, whereas missing logos and times fall back to empty
                        // strings.
                        if (team1Container == null || team2Container == null) continue;

                        Element team1NameEl = team1Container.selectFirst(".alba_sports_events-team_title");
                        Element team1LogoEl = team1Container.selectFirst(".alba-team_logo img");

                        Element team2NameEl = team2Container.selectFirst(".alba_sports_events-team_title, h2.alba_sports_events-team_title");
                        Element team2LogoEl = team2Container.selectFirst(".alba-team_logo img");

                        if (team1NameEl == null || team2NameEl == null) continue;

                        String team1Name = team1NameEl.text().trim();
                        String team1Logo = team1LogoEl != null ? team1LogoEl.attr("src") : "";
                        // A root-relative logo such as "/img/a.png" is prefixed with the base
                        // domain from Config. Absolute and empty values pass through unchanged.
                        if (team1Logo.startsWith("/")) {
                            team1Logo = Config.AFLAM4YOU_BASE_DOMAIN + team1Logo;
                        }

                        String team2Name = team2NameEl.text().trim();
                        String team2Logo = team2LogoEl != null ? team2LogoEl.attr("src") : "";
                        if (team2Logo.startsWith("/")) {
                            team2Logo = Config.AFLAM4YOU_BASE_DOMAIN + team2Logo;
                        }

                        // Get match time
                        Element timeEl = item.selectFirst(".matchTime");
                        String matchTime = timeEl != null ? timeEl.text().trim() : "";

                        // Check if match is live
                        Element liveEl = item.selectFirst(".date.stay.live");
                        // A match counts as live only when the live marker element exists and its
                        // text contains the fixed marker string.
                        boolean isLive = liveEl != null && liveEl.text().contains("مباشـر");

                        // Get match URL
                        String matchUrl = linkElement.attr("href");

                        fetchedMatches.add(new FootballMatch(
                                team1Name, team1Logo,
                                team2Name, team2Logo,
                                matchTime, matchUrl, isLive
                        ));

                        Log.d(TAG, "Found match: " + team1Name + " vs " + team2Name);

                    } catch (Exception e) {
                        Log.e(TAG, "Error parsing match item", e);
                    }
                }

                // Views and the adapter's backing list may only be touched on the UI thread, so
                // the parsed list is built off-thread and swapped in here in one step.
                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    matchesList.clear();
                    matchesList.addAll(fetchedMatches);
                    matchAdapter.notifyDataSetChanged();

                    // The empty-state view replaces the list only when a fetch succeeds with zero
                    // matches. On failure the visibility of both views is left as it was.
                    if (matchesList.isEmpty()) {
                        matchesEmptyState.setVisibility(View.VISIBLE);
                        matchesRecyclerView.setVisibility(View.GONE);
                    } else {
                        matchesEmptyState.setVisibility(View.GONE);
                        matchesRecyclerView.setVisibility(View.VISIBLE);
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, "Error fetching matches", e);
                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    Toast.makeText(this, "حدث خطأ أثناء تحميل المباريات", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * The flag is raised on the calling thread before the worker starts, so scroll events that
     * arrive meanwhile cannot start a second page load.
     */
    private void fetchChannels(int page) {
        isLoadingChannels = true;

        new Thread(() -> {
            try {
                String url = CHANNELS_URL + page;
                Log.d(TAG, "Fetching channels from: " + url);

                Document doc = Jsoup.connect(url)
                        .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36")
                        .timeout(15000)
                        .get();

                List<TvChannel> fetchedChannels = new ArrayList<>();

                // Parse pagination to get total pages (only on first page)
                if (page == 1) {
                    Elements paginationLinks = doc.select("ul.pagination li a");
                    for (Element link : paginationLinks) {
                        String linkText = link.text().trim();
                        try {
                            // Link texts that are not numbers, such as next or previous arrows,
                            // throw and are skipped. For links 1, 2, 3 and an arrow, totalPages
                            // becomes 3.
                            int pageNum = Integer.parseInt(linkText);
                            if (pageNum > totalPages) {
                                totalPages = pageNum;
                            }
                        } catch (NumberFormatException e) {
                            // Not a number, skip
                        }
                    }
                    Log.d(TAG, "Total pages: " + totalPages);
                }

                // Parse channel items
                Elements channelItems = doc.select("ul#pm-grid li");

                for (Element item : channelItems) {
                    try {
                        // Only list items with a thumbnail block and a link inside it produce a
                        // channel, and the link's href becomes the channel URL.
                        Element thumbDiv = item.selectFirst("div.pm-video-thumb");
                        if (thumbDiv == null) continue;

                        Element linkElement = thumbDiv.selectFirst("a");
                        if (linkElement == null) continue;

                        String channelUrl = linkElement.attr("href");
                        String imgAlt = linkElement.attr("title");
                        Element imgElement = linkElement.selectFirst("img");
                        String logoUrl = imgElement != null ? imgElement.attr("src") : "";

                        // Try to get name from caption
                        Element captionLink = item.selectFirst("div.caption h3 a");
                        // The caption text is preferred as the name. The link's title attribute is
                        // used when there is no caption or when the caption text is empty.
                        String name = captionLink != null ? captionLink.text().trim() : imgAlt;

                        if (name == null || name.isEmpty()) {
                            name = imgAlt;
                        }

                        // Items with an empty href are not added, because the player screen would
                        // have no URL to open.
                        if (channelUrl != null && !channelUrl.isEmpty()) {
                            fetchedChannels.add(new TvChannel(name, logoUrl, channelUrl));
                            Log.d(TAG, "Found channel: " + name);
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "Error parsing channel item", e);
                    }
                }

                runOnUiThread(() -> {
                    // A later page that a refresh has overtaken is dropped; the refresh's own
                    // page 1 is still loading.
                    if (page > 1 && page != currentPage) {
                        return;
                    }
                    isLoadingChannels = false;
                    loadMoreProgress.setVisibility(View.GONE);

                    // Page 1 replaces the whole list, covering both the first load and a refresh,
                    // while later pages append to what is already shown.
                    if (page == 1) {
                        channelsList.clear();
                    }
                    channelsList.addAll(fetchedChannels);
                    channelAdapter.notifyDataSetChanged();

                    Log.d(TAG, "Total channels loaded: " + channelsList.size());
                });

            } catch (Exception e) {
                Log.e(TAG, "Error fetching channels", e);
                runOnUiThread(() -> {
                    isLoadingChannels = false;
                    loadMoreProgress.setVisibility(View.GONE);

                    // Only a failed first page is reported to the user. A failed later page just
                    // hides the bottom spinner and clears the loading flag.
                    if (page == 1) {
                        Toast.makeText(this, "حدث خطأ أثناء تحميل القنوات", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
