/*
 * Robolectric tests that drive the app's search, anime browser, site title, and football screens
 * against a stub HTTP server, whose static StubServer.SITES map holds one handler per host.
 * Several tests wrap a host's current handler in a lambda that delays, fails, or rewrites replies,
 * so they can check ordering, error, and late-reply behaviour. The static helpers bind every
 * adapter row into a detached view, click each one, and read the Intent the click started, so the
 * grid's contents are checked by the extras each tap passes on. Tests that open an activity
 * directly first call appReady; tests that start from the launcher do not.
 */
package com.valrivik.zaandk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.skydoves.powerspinner.PowerSpinnerView;
import com.valrivik.zaandk.Models.ContentModel;
import com.valrivik.zaandk.Utils.TinyDB;
import com.valrivik.zaandk.WeCima.CimaSearchActivity;
import com.valrivik.zaandk.WeCima.CimaWatchActivity;
import com.valrivik.zaandk.WeCima.FootballMatchesActivity;
import com.valrivik.zaandk.WeCima.WecimaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

/** Jobs 5, 15, 16, 17 and 18: TMDB search, the anime browser, site search, site titles, football. */
public class SiteBrowsingTest extends JobTestBase {
    /**
     * Blocks until MyApp.currentStep reads 11, so a screen started directly does not race the
     * app's own start requests.
     */
    static void appReady() {
        waitFor("MyApp's start requests", () -> MyApp.currentStep == 11);
    }

    /** Each row of the list as its adapter binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<View> rows(RecyclerView list) {
        // Raw types let one helper serve any adapter; the caller must have an adapter set, or
        // getItemCount below fails on null.
        RecyclerView.Adapter a = list.getAdapter();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            // A fresh holder is created and bound for each position instead of reading laid-out
            // children, so off-screen items are included too; for example, five items give five
            // views.
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            out.add(h.itemView);
        }
        // The views are not attached to the list, but their click listeners were set in bind, so
        // performClick still reaches the adapter's handler.
        return out;
    }

    /** What a tap on each poster of the grid starts, in grid order. */
    static List<Intent> taps(Activity a, RecyclerView grid) {
        List<Intent> out = new ArrayList<>();
        for (View poster : rows(grid)) {
            // getNextStartedActivity removes the intent it returns, so each loop pass reads only
            // the intent started by that poster's click.
            poster.performClick();
            out.add(shadowOf(a).getNextStartedActivity());
        }
        return out;
    }

    /**
     * Reduces a grid to the "name" extra of each poster's intent, which is the caption the tests
     * compare.
     */
    static List<String> names(Activity a, RecyclerView grid) {
        return taps(a, grid).stream().map(i -> i.getStringExtra("name")).collect(Collectors.toList());
    }

    static int count(RecyclerView list) {
        // Returns -1 before any adapter is attached, so waits such as count == 2 or count >= 2
        // cannot pass early.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    static Dialog sheet() {
        // The server and episode sheets replace one another as the latest dialog, so callers query
        // it again after every click instead of keeping a reference.
        return ShadowDialog.getLatestDialog();
    }

    /** Job 5 (and issue 7's year): query "o", the app drops animation and Arabic titles, page 2 appends. */
    @Test
    public void searchFiltersCaptionsWithYearAndPages() {
        // This test goes through the launcher and tab bar, so it does not call appReady.
        MainActivity main = StartApp.startFromLauncher();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        SearchActivity search = next(main, SearchActivity.class);
        RecyclerView grid = search.findViewById(R.id.recycler_view);
        View more = search.findViewById(R.id.load_more_button);
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("o");
        // Waiting for both the two-item page and the visible load-more button makes sure page 1
        // has fully arrived before page 2 is requested.
        waitFor("page 1 and load more", () -> count(grid) == 2 && more.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("مترجم The Long Coast 2016 مسلسل", "مترجم Iron Harbor 2019 فيلم"), names(search, grid));

        // Page 2 adds three titles after the first two, giving 5, with page 1's order kept.
        more.performClick();
        waitFor("page 2", () -> count(grid) == 5);
        assertEquals(Arrays.asList("مترجم The Long Coast 2016 مسلسل", "مترجم Iron Harbor 2019 فيلم",
                "مترجم Silent Orbit 2021 فيلم", "مترجم Seoul Night Run 2020 فيلم", "مترجم Monsoon Wedding Song 2017 فيلم"),
                names(search, grid));

        // peek leaves the intent queued so that next() can still open WatchActivity from it, while
        // the test keeps it to check the extras.
        rows(grid).get(0).performClick();
        Intent open = shadowOf(search).peekNextStartedActivity();
        WatchActivity watch = next(search, WatchActivity.class);
        assertEquals("https://www.themoviedb.org/movie/2001", open.getStringExtra("link"));
        assertEquals(2001, open.getIntExtra("id", 0));
        // The first title is a series, so its type extra is "serie" even though its link uses the
        // movie path.
        assertEquals("serie", open.getStringExtra("type"));
        TextView title = watch.findViewById(R.id.movieName);
        // The wait ends only when the details reply has filled the title view, so the opened
        // screen loads its own data.
        waitFor("the title's details", () -> title.getText().toString().contains("2016"));
    }

    /** Job 5's rules: only the latest query's answer shows, a result without a date shows, an error answer ends the wait. */
    @Test
    public void searchKeepsTheLatestQueryShowsUndatedTitlesAndEndsOnAnError() {
        // The original handler is kept so that every other TMDB path and query still gets the
        // stub's normal reply.
        StubServer.Site tmdb = StubServer.SITES.get("api.themoviedb.org");
        StubServer.SITES.put("api.themoviedb.org", r -> {
            if (!r.path.equals("/3/search/multi")) {
                return tmdb.handle(r);
            }
            // An HTTP 500 with an empty body stands for the error answer.
            if ("zzz".equals(r.q("query"))) {
                return new StubServer.Reply(500, "text/plain", new byte[0]);
            }
            // Delaying "o" by one second lets the earlier "coast" reply arrive first; the grid
            // must still end up showing o's results.
            if ("o".equals(r.q("query"))) {
                Thread.sleep(1000);
            }
            String json = new String(tmdb.handle(r).body, StandardCharsets.UTF_8);
            // For "harbor", every release_date key is renamed so the film carries no date; the
            // caption then shows -1 in place of a year.
            return StubServer.Reply.json("harbor".equals(r.q("query")) ? json.replace("\"release_date\"", "\"unreleased\"") : json);
        });
        appReady();
        SearchActivity search = start(SearchActivity.class, null);
        EditText box = search.findViewById(R.id.editTextSearch);
        RecyclerView grid = search.findViewById(R.id.recycler_view);
        // Two texts set back to back start two queries, and only the second one may fill the grid.
        box.setText("coast");
        box.setText("o");
        waitFor("o's page 1", () -> count(grid) >= 2);
        assertEquals(Arrays.asList("مترجم The Long Coast 2016 مسلسل", "مترجم Iron Harbor 2019 فيلم"), names(search, grid));

        box.setText("harbor");
        waitFor("the undated film", () -> count(grid) == 1);
        assertEquals(Arrays.asList("مترجم Iron Harbor -1 فيلم"), names(search, grid));

        // The loading dialog is the latest dialog right after submit; it must be showing at once
        // and close when the 500 reply arrives.
        box.setText("zzz");
        search.findViewById(R.id.searchSubmit).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor("the loading dialog to close", () -> !loading.isShowing());
        // The error toast is checked only after the dialog closes, so both are results of the same
        // failed reply.
        assertEquals("Failed to fetch data", ShadowToast.getTextOfLatestToast());
    }

    /** Job 15: the anime tab opens the browser; films and series tabs, each with load more. */
    @Test
    public void animeBrowserTabsAndLoadMore() {
        // Tab index 3 starts WecimaActivity, which opens on the films tab.
        MainActivity main = StartApp.startFromLauncher();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        WecimaActivity anime = next(main, WecimaActivity.class);
        RecyclerView grid = anime.findViewById(R.id.recyclerView);
        View more = anime.findViewById(R.id.load_more_button);
        // Films page 1 holds 2 items; load more adds a third.
        waitFor("films page 1", () -> count(grid) == 2 && more.getVisibility() == View.VISIBLE);
        more.performClick();
        waitFor("films page 2", () -> count(grid) == 3);
        List<Intent> films = taps(anime, grid);
        assertEquals(Arrays.asList("فيلم انمي Sky Whale 2022 مترجم", "فيلم انمي Moon Garden Fox 2021 مترجم",
                "فيلم انمي Paper Sky Express 2018 مترجم"), films.stream().map(i -> i.getStringExtra("name")).collect(Collectors.toList()));
        // A film poster opens CimaWatchActivity with the site page as its link and the type
        // "movie".
        assertEquals(CimaWatchActivity.class.getName(), films.get(0).getComponent().getClassName());
        assertEquals("https://www.tuktukcima.com/movie/sky-whale/", films.get(0).getStringExtra("link"));
        assertEquals("movie", films.get(0).getStringExtra("type"));

        ((TabLayout) anime.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Switching to the series tab replaces the film items, so the count starts again at 2
        // before load more brings it to 3.
        waitFor("series page 1", () -> count(grid) == 2 && more.getVisibility() == View.VISIBLE);
        more.performClick();
        waitFor("series page 2", () -> count(grid) == 3);
        List<Intent> series = taps(anime, grid);
        assertEquals(Arrays.asList("انمي Blade of the Wind مترجم", "انمي Iron Samurai Academy مترجم", "انمي Starlight Bakers مترجم"),
                series.stream().map(i -> i.getStringExtra("name")).collect(Collectors.toList()));
        // Series posters in the anime browser pass the type "anime", not "serie".
        assertEquals("anime", series.get(0).getStringExtra("type"));
    }

    /** Job 16: the browser's search box opens the site search; titles and seasons match, load more, no match. */
    @Test
    public void siteSearchFromAnimeBrowser() {
        appReady();
        // The "tab" extra selects the anime browser when the activity is started directly.
        WecimaActivity anime = start(WecimaActivity.class, new Intent().putExtra("tab", "anime"));
        ((EditText) anime.findViewById(R.id.editTextSearch)).setText("coast");
        anime.findViewById(R.id.searchSubmit).performClick();
        CimaSearchActivity search = next(anime, CimaSearchActivity.class);
        RecyclerView grid = search.findViewById(R.id.recycler_view);
        View more = search.findViewById(R.id.load_more_button);
        // The site search returns 2 rows on page 1 and one more on page 2: the series itself plus
        // its two seasons.
        waitFor("page 1", () -> count(grid) == 2 && more.getVisibility() == View.VISIBLE);
        more.performClick();
        waitFor("page 2", () -> count(grid) == 3);
        List<Intent> found = taps(search, grid);
        assertEquals(Arrays.asList("مسلسل The Long Coast مترجم", "مسلسل The Long Coast الموسم 1 مترجم",
                "مسلسل The Long Coast الموسم 2 مترجم"), found.stream().map(i -> i.getStringExtra("name")).collect(Collectors.toList()));
        assertEquals(CimaWatchActivity.class.getName(), found.get(0).getComponent().getClassName());
        assertEquals("https://www.tuktukcima.com/series/the-long-coast/", found.get(0).getStringExtra("link"));
        // Site search results for a series pass the type "serie", unlike the anime browser's
        // "anime".
        assertEquals("serie", found.get(0).getStringExtra("type"));

        // Typed on quickly: "coast" answers before "zzz", which matches nothing; only zzz's answer counts.
        StubServer.Site cima = StubServer.SITES.get("tuktukcima.com");
        // Only the "zzz" query is delayed, so coast's reply arrives first and must then be
        // discarded.
        StubServer.SITES.put("tuktukcima.com", r -> {
            if ("zzz".equals(r.q("s"))) {
                Thread.sleep(1000);
            }
            return cima.handle(r);
        });
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("coast");
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("zzz");
        // The Arabic toast reports no results; together with the empty grid below, it shows that
        // zzz's empty answer won over the earlier coast answer.
        waitFor("the no-result toast", () -> "لم يتم العثور على نتائج".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(grid));
    }

    /** Job 17, series: details, seasons -> episodes (CimaEpisodeAdapter) -> the episode's sheet -> its server. */
    @Test
    public void siteSeriesSeasonsEpisodesSheet() {
        appReady();
        WecimaActivity anime = start(WecimaActivity.class, new Intent().putExtra("tab", "anime"));
        RecyclerView grid = anime.findViewById(R.id.recyclerView);
        ((TabLayout) anime.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Two series are listed; index 1 is the one whose details are checked below.
        waitFor("series", () -> count(grid) == 2);
        rows(grid).get(1).performClick();
        CimaWatchActivity title = next(anime, CimaWatchActivity.class);
        PowerSpinnerView seasons = title.findViewById(R.id.seasonsSpinner);
        // The spinner adapter is cast to RecyclerView.Adapter for its count; the wait needs both
        // seasons and the year, because they may arrive at different times.
        waitFor("details and seasons", () -> ((RecyclerView.Adapter<?>) seasons.getSpinnerAdapter()).getItemCount() == 2
                && ((TextView) title.findViewById(R.id.releaseYear)).getText().length() > 0);
        assertEquals("Iron Samurai Academy", ((TextView) title.findViewById(R.id.movieName)).getText().toString().trim());
        assertEquals("2020", ((TextView) title.findViewById(R.id.releaseYear)).getText().toString());
        assertEquals("مسلسل", ((TextView) title.findViewById(R.id.initialCate)).getText().toString());
        assertEquals("طلاب أكاديمية جبلية يتدربون على قيادة ساموراي مدرعين عمالقة.",
                ((TextView) title.findViewById(R.id.movieStory)).getText().toString());
        // The genre container holds each genre and a " • " separator between them, read in layout
        // order.
        assertEquals(Arrays.asList("رسوم متحركة", " • ", "أكشن ومغامرة"), texts(title.findViewById(R.id.genreContainer)));

        // Choosing index 1 selects season 2 and loads that season's episodes into episodesRV.
        seasons.selectItemByIndex(1);
        assertEquals("الموسم 2", seasons.getText().toString());
        RecyclerView episodes = title.findViewById(R.id.episodesRV);
        waitFor("season 2's episodes", () -> count(episodes) == 2);
        List<View> rows = rows(episodes);
        // The episode rows are listed in this order, episode 2 first, so row index 1 below is
        // episode 1.
        assertEquals(Arrays.asList("الحلقة 2 - The Old Master", "الحلقة 1 - Winter Trial"),
                rows.stream().map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList()));

        // Tapping an episode opens a sheet with its title and the watch and download buttons.
        rows.get(1).performClick();
        assertEquals(Arrays.asList("الحلقة 1 - Winter Trial", "مشاهدة", "تحميل"), texts(sheet().getWindow().getDecorView()));
        sheet().findViewById(R.id.watch_ep_btn).performClick();
        // The server sheet replaces the episode sheet as the latest dialog, so the wait checks for
        // server1 rather than only for a showing dialog.
        waitFor("the server sheet", () -> sheet().isShowing() && sheet().findViewById(R.id.server1) != null);
        sheet().findViewById(R.id.server1).performClick();
        Intent play = shadowOf(title).getNextStartedActivity();
        assertEquals(ThirdServerActivity.class.getName(), play.getComponent().getClassName());
        // Each episode passes its own page link, marked as a direct link and as TV.
        assertEquals("https://www.tuktukcima.com/series/iron-samurai-academy/season-2/episode-1/", play.getStringExtra("link"));
        assertTrue(play.getBooleanExtra("directLink", false));
        assertTrue(play.getBooleanExtra("istv", false));
    }

    /** Job 17, film: My List toggles, Watch -> server sheet -> ThirdServerActivity with the page as direct link. */
    @Test
    public void siteFilmMyListAndWatch() {
        appReady();
        WecimaActivity anime = start(WecimaActivity.class, new Intent().putExtra("tab", "anime"));
        RecyclerView grid = anime.findViewById(R.id.recyclerView);
        // Films load by default, with no tab click, so index 0 is Sky Whale.
        waitFor("films", () -> count(grid) == 2);
        rows(grid).get(0).performClick();
        CimaWatchActivity title = next(anime, CimaWatchActivity.class);
        TextView year = title.findViewById(R.id.releaseYear);
        waitFor("details", () -> year.getText().length() > 0);
        assertEquals("2022", year.getText().toString());
        assertEquals("فيلم", ((TextView) title.findViewById(R.id.initialCate)).getText().toString());
        assertTrue(((TextView) title.findViewById(R.id.movieName)).getText().toString().contains("Sky Whale"));

        String link = "https://www.tuktukcima.com/movie/sky-whale/";
        // TinyDB reads the same stored list the button writes to, under the key "mySavedContent".
        TinyDB db = new TinyDB(title);
        // The first click adds the title's page link; the second click on the same title removes
        // it, leaving the list empty.
        title.findViewById(R.id.addToListBtn).performClick();
        assertEquals("تمت الإضافة الى قائمتي بنجاح", ShadowToast.getTextOfLatestToast());
        ArrayList<ContentModel> list = db.getListObject("mySavedContent", ContentModel.class);
        assertEquals(1, list.size());
        assertEquals(link, list.get(0).getUrl());
        title.findViewById(R.id.addToListBtn).performClick();
        assertEquals("تمت الإزالة من قائمتي بنجاح", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getListObject("mySavedContent", ContentModel.class).isEmpty());

        title.findViewById(R.id.watchBtn).performClick();
        // Unlike the episode flow, no dialog may exist yet, so the wait also guards against null.
        waitFor("the server sheet", () -> sheet() != null && sheet().isShowing() && sheet().findViewById(R.id.server1) != null);
        sheet().findViewById(R.id.server1).performClick();
        Intent play = shadowOf(title).getNextStartedActivity();
        assertEquals(ThirdServerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(link, play.getStringExtra("link"));
        assertTrue(play.getBooleanExtra("directLink", false));
        // Because the default passed here is true, the assert passes only if the intent really
        // carries istv set to false.
        assertFalse(play.getBooleanExtra("istv", true));
    }

    /** Job 17: the title's page arrives after back has closed the screen: nothing breaks. */
    @Test
    public void siteTitleClosedBeforeItsPageArrives() {
        appReady();
        WecimaActivity anime = start(WecimaActivity.class, new Intent().putExtra("tab", "anime"));
        RecyclerView grid = anime.findViewById(R.id.recyclerView);
        waitFor("films", () -> count(grid) == 2);
        StubServer.Site cima = StubServer.SITES.get("tuktukcima.com");
        // Every site request is delayed by 500 ms, so the title page arrives after the screen
        // below has already been destroyed.
        StubServer.SITES.put("tuktukcima.com", r -> {
            Thread.sleep(500);
            return cima.handle(r);
        });
        rows(grid).get(0).performClick();
        // The activity is built from the started intent by hand so the test holds its controller
        // and can drive its lifecycle.
        ActivityController<CimaWatchActivity> title = Robolectric.buildActivity(CimaWatchActivity.class,
                shadowOf(anime).getNextStartedActivity()).setup();
        TextView year = title.get().findViewById(R.id.releaseYear);
        title.pause().stop().destroy();
        // The view from the destroyed screen is still filled when the late reply arrives; the test
        // passes if this happens without a crash.
        waitFor("the page", () -> year.getText().length() > 0);
    }

    /** Job 18: matches with the live one marked, channels' next page on scrolling down, refresh fetches anew. */
    @Test
    public void matchesLiveMarkChannelsPagingAndRefresh() {
        appReady();
        FootballMatchesActivity tv = start(FootballMatchesActivity.class, null);
        RecyclerView matches = tv.findViewById(R.id.matchesRecyclerView);
        RecyclerView channels = tv.findViewById(R.id.channelsRecyclerView);
        // The first fetch gives 4 matches and 6 channels; the live match shows "مباشر" between the
        // teams, and the others show "VS".
        waitFor("matches and channels", () -> count(matches) == 4 && count(channels) == 6);
        List<View> rows = rows(matches);
        assertEquals(Arrays.asList("المغرب", "مباشر", "20:00", "مصر"), texts(rows.get(0)));
        assertEquals(Arrays.asList("السنغال", "VS", "17:00", "نيجيريا"), texts(rows.get(1)));
        assertEquals(Arrays.asList("الجزائر", "VS", "22:00", "تونس"), texts(rows.get(2)));
        assertEquals("beIN Sports 1", texts(rows(channels).get(0)).get(0));

        NestedScrollView scroll = tv.findViewById(R.id.scrollView);
        // Scrolling can only move once the content is taller than the viewport, so the test waits
        // for layout first.
        waitFor("the lists laid out", () -> scroll.getChildAt(0).getHeight() > scroll.getHeight());
        // Scrolling to the content's full height reaches the bottom, which asks for channels page
        // 2 (6 + 3 = 9).
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        waitFor("channels page 2", () -> count(channels) == 9);
        assertEquals(Arrays.asList("الكأس 2", "أبوظبي الرياضية", "أون تايم سبورت"),
                rows(channels).subList(6, 9).stream().map(v -> texts(v).get(0)).collect(Collectors.toList()));

        // The site now marks the later matches live: refresh shows it, and channels restart at page 1.
        StubServer.Site site = StubServer.SITES.get("can2025.aflam4you.net");
        // Only the home page, whose path is empty after trailing slashes are removed, is
        // rewritten; other pages, such as the channel pages, pass through unchanged.
        StubServer.SITES.put("can2025.aflam4you.net", r -> {
            StubServer.Reply reply = site.handle(r);
            // String.replace changes every not-started marker in the home page into the live
            // marker.
            return !r.path.replaceAll("/+$", "").isEmpty() ? reply : StubServer.Reply.html(new String(reply.body,
                    StandardCharsets.UTF_8).replace("not-started\">لم تبدأ بعد", "live\">مباشـر"));
        });
        tv.findViewById(R.id.refreshBtn).performClick();
        // After refresh, the channels return to page 1's 6 items and the matches are fetched
        // again.
        waitFor("the refreshed lists", () -> count(matches) == 4 && count(channels) == 6);
        // The third match now shows "مباشر" in place of "VS", while the second row still shows
        // "VS".
        assertEquals(Arrays.asList("الجزائر", "مباشر", "22:00", "تونس"), texts(rows(matches).get(2)));
        assertEquals(Arrays.asList("السنغال", "VS", "17:00", "نيجيريا"), texts(rows(matches).get(1)));
    }
}
