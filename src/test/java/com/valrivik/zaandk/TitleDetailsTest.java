/*
 * Tests WatchActivity for a film and for a series, each opened by tapping the first item of a home
 * row after a full launch through StartApp. Shared helpers open the screen, pick a season, open an
 * episode's sheet and wait for the download dialog. MainNavigationTest's dialogWith and started
 * locate the dialogs and started intents. One test swaps the series-details handler in
 * StubServer.SITES and the @After method puts it back, so later tests see the unmodified data.
 */
package com.valrivik.zaandk;

import static com.valrivik.zaandk.MainNavigationTest.dialogWith;
import static com.valrivik.zaandk.MainNavigationTest.started;
import static com.valrivik.zaandk.MainNavigationTest.tapFirst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.skydoves.powerspinner.PowerSpinnerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import stubserver.Data;
import stubserver.StubServer;

/** Jobs 6 and 7: WatchActivity for a film and for a series, opened by a tap on a home row. */
public class TitleDetailsTest extends JobTestBase {
    private static final String TMDB = "api.themoviedb.org";
    /**
     * One row per server button: its id, the activity it must start, and the extra key that
     * carries the title ("title" or "name", depending on the activity).
     */
    private static final Object[][] SERVERS = {{R.id.server1, MainVideoActivity.class, "title"},
            {R.id.server2, VideoActivity.class, "name"}, {R.id.server3, ThirdServerActivity.class, "title"},
            {R.id.server4, FourthServerActivity.class, "name"}};
    /**
     * Only the specials test sets this field. JUnit makes a new instance per test, so in every
     * other test it stays null and nothing is restored.
     */
    private StubServer.Site tmdb;

    @After
    public void restoreTmdb() {
        if (tmdb != null) {
            StubServer.SITES.put(TMDB, tmdb);
        }
    }

    static WatchActivity openFromRow(int rowId) {
        MainActivity main = StartApp.startFromLauncher();
        tapFirst(main, rowId);
        return next(main, WatchActivity.class);
    }

    /** The browser the download dialog asks for is present, so the dialog itself opens. */
    static void installBrave() {
        PackageInfo brave = new PackageInfo();
        brave.packageName = "com.brave.browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(brave);
    }

    static void awaitDownloadDialog() {
        // Polls until dialogWith finds a dialog showing the quality-section text.
        waitFor("the download dialog's quality sections", () -> dialogWith("جودة") != null);
    }

    /** Picks a season in the spinner's popup as a user does; returns the episode list. */
    static RecyclerView pickSeason(WatchActivity w, int index) {
        PowerSpinnerView seasons = w.findViewById(R.id.seasonsSpinner);
        seasons.show();
        RecyclerView list = seasons.getSpinnerRecyclerView();
        // The popup's rows are bound asynchronously, so the view holder can be null at first;
        // clicking it before this wait would throw.
        waitFor("the season list", () -> list.findViewHolderForAdapterPosition(index) != null);
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        RecyclerView episodes = w.findViewById(R.id.episodesRV);
        // The episode list fills only after the season's data arrives.
        waitFor("the episodes", () -> episodes.findViewHolderForAdapterPosition(0) != null);
        return episodes;
    }

    static Dialog episodeSheet(RecyclerView episodes, int position) {
        episodes.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.episodeName).performClick();
        // position is 0-based but the sheet's label is 1-based: position 2 looks for the dialog
        // titled with episode 3.
        return dialogWith("الحلقة " + (position + 1));
    }

    /** Job 6: name, year, story, genres, related titles, My List, the four servers and the download dialog. */
    @Test
    public void filmDetails() {
        installBrave();
        WatchActivity w = openFromRow(R.id.cate_rv_1); // Silent Orbit (1002)
        TextView name = w.findViewById(R.id.movieName);
        waitFor("the details", () -> name.getText().length() > 0);
        // The exact name string, including its leading space and Arabic words, is compared.
        assertEquals(" فيلم  2021 Silent Orbit مترجم", name.getText().toString());
        assertEquals("2021", ((TextView) w.findViewById(R.id.releaseYear)).getText().toString());
        assertEquals(Data.title(1002).get("overview_ar").getAsString(),
                ((TextView) w.findViewById(R.id.movieStory)).getText().toString());
        // The genre container holds the separator " • " as its own text between the two genres.
        assertEquals(Arrays.asList("خيال علمي", " • ", "دراما"), texts(w.findViewById(R.id.genreContainer)));

        // Related: the one other film sharing a genre (Desert Lanterns, drama).
        RecyclerView related = w.findViewById(R.id.related_rv);
        waitFor("the related titles", () -> related.getAdapter().getItemCount() > 0);
        // Exactly one related title is expected; a second film sharing a genre would break this.
        assertEquals(1, related.getAdapter().getItemCount());
        tapFirst(w, R.id.related_rv);
        Intent other = started(w, WatchActivity.class);
        // Tapping the related title starts another WatchActivity carrying the other film's id and
        // type.
        assertEquals(1003, other.getIntExtra("id", 0));
        assertEquals("movie", other.getStringExtra("type"));

        w.findViewById(R.id.addToListBtn).performClick();
        assertEquals("تمت الإضافة الى قائمتي بنجاح", ShadowToast.getTextOfLatestToast());
        // A fresh MyListActivity reads the saved list, so a count of 1 shows that the add was
        // stored, not just toasted.
        RecyclerView saved = start(MyListActivity.class, null).findViewById(R.id.recyclerView);
        assertEquals(1, saved.getAdapter().getItemCount());
        w.findViewById(R.id.addToListBtn).performClick();
        assertEquals("تمت الإزالة من قائمتي بنجاح", ShadowToast.getTextOfLatestToast());
        // The second click on the same button removes the title, so a new MyListActivity shows its
        // empty overlay.
        assertEquals(View.VISIBLE, start(MyListActivity.class, null).findViewById(R.id.emptyListOverlay).getVisibility());

        w.findViewById(R.id.shareBtn).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does, so the
        // text is read from the inner intent.
        Intent share = shadowOf(w).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("مترجم Silent Orbit 2021 فيلم"));

        w.findViewById(R.id.watchBtn).performClick();
        // The servers sheet is found by its first server's label.
        Dialog servers = dialogWith("سيرفر 1");
        assertNotNull("servers sheet", servers);
        for (Object[] s : SERVERS) {
            servers.findViewById((Integer) s[0]).performClick();
            Intent i = started(w, (Class<?>) s[1]);
            assertEquals("مترجم Silent Orbit 2021 فيلم", i.getStringExtra((String) s[2]));
            assertEquals(1002, i.getIntExtra("id", 0));
            assertEquals("https://www.themoviedb.org/movie/1002", i.getStringExtra("link"));
            assertEquals("https://image.tmdb.org/t/p/w600_and_h900_bestv2/p1002.jpg", i.getStringExtra("poster"));
            // A film must reach every player with istv false; the series test expects true plus a
            // season and an episode.
            assertFalse(i.getBooleanExtra("istv", false));
        }
        servers.dismiss();

        w.findViewById(R.id.downloadBtn).performClick();
        awaitDownloadDialog();
    }

    /** Job 7: seasons fill the spinner; a season lists its episodes; an episode's sheet: servers, download. */
    @Test
    public void seriesSeasonsEpisodesAndSheet() {
        installBrave();
        WatchActivity w = openFromRow(R.id.cate_rv_7); // The Long Coast (2001): 3 + 4 episodes
        PowerSpinnerView seasons = w.findViewById(R.id.seasonsSpinner);
        // Two spinner entries means the series' two seasons have loaded.
        waitFor("the seasons", () -> seasons.getSpinnerRecyclerView().getAdapter().getItemCount() == 2);
        w.findViewById(R.id.watchBtn).performClick();
        // For a series, the watch button opens the season picker rather than a servers sheet.
        waitFor("the season picker", seasons::isShowing);
        assertEquals(Arrays.asList("الموسم 1", "الموسم 2"), texts(seasons.getSpinnerRecyclerView()));
        seasons.dismiss();

        // Index 1 is the second season, which holds four episodes.
        RecyclerView episodes = pickSeason(w, 1);
        assertEquals(Arrays.asList("الحلقة 1", "الحلقة 2", "الحلقة 3", "الحلقة 4"), texts(episodes));
        String title = ((TextView) w.findViewById(R.id.movieName)).getText().toString();
        assertTrue(title, title.contains("2016 The Long Coast"));

        // Season index 1 and episode position 2 must reach each player as season 2 and episode 3,
        // as the loop below asserts.
        episodeSheet(episodes, 2).findViewById(R.id.watch_ep_btn).performClick();
        Dialog servers = dialogWith("سيرفر 1");
        assertNotNull("servers sheet", servers);
        for (Object[] s : SERVERS) {
            servers.findViewById((Integer) s[0]).performClick();
            Intent i = started(w, (Class<?>) s[1]);
            // Each player receives the same title the details screen shows.
            assertEquals(title, i.getStringExtra((String) s[2]));
            assertEquals(2001, i.getIntExtra("id", 0));
            assertTrue(i.getBooleanExtra("istv", false));
            assertEquals(2, i.getIntExtra("season", 0));
            assertEquals(3, i.getIntExtra("episode", 0));
        }
        servers.dismiss();

        episodeSheet(episodes, 2).findViewById(R.id.download_ep_btn).performClick();
        awaitDownloadDialog();
    }

    /** Rule: seasons not named "الموسم" (specials) stay out, and the picked entry loads its own season. */
    @Test
    public void specialsStayOutOfTheSeasonPicker() {
        // The original handler is kept so the wrapper below can delegate to it and the @After
        // method can put it back.
        tmdb = StubServer.SITES.get(TMDB);
        // Every request still goes to the original handler; only the reply for the series-details
        // path is rewritten.
        StubServer.SITES.put(TMDB, r -> {
            StubServer.Reply reply = tmdb.handle(r);
            if (!r.path.equals("/3/tv/2001")) {
                return reply;
            }
            // The original body is decoded as UTF-8 and parsed so the seasons array can be edited.
            JsonObject o = JsonParser.parseString(new String(reply.body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject specials = JsonParser.parseString(
                    "{\"id\":0,\"season_number\":0,\"name\":\"حلقات خاصة\",\"episode_count\":2}").getAsJsonObject();
            JsonArray all = new JsonArray();
            all.add(specials);
            // The specials entry goes first with 2 episodes. If it were not filtered out, index 0
            // would list 2 episodes instead of season 1's 3.
            all.addAll(o.getAsJsonArray("seasons"));
            o.add("seasons", all);
            return StubServer.Reply.json(o.toString());
        });
        WatchActivity w = openFromRow(R.id.cate_rv_7);
        PowerSpinnerView seasons = w.findViewById(R.id.seasonsSpinner);
        // The reply now lists three seasons, but the picker must still show only two.
        waitFor("the seasons", () -> seasons.getSpinnerRecyclerView().getAdapter().getItemCount() == 2);
        RecyclerView episodes = pickSeason(w, 0);
        assertEquals(3, episodes.getAdapter().getItemCount());
        episodeSheet(episodes, 0).findViewById(R.id.watch_ep_btn).performClick();
        dialogWith("سيرفر 1").findViewById(R.id.server2).performClick();
        // The -1 default makes a missing extra fail. The value 1 shows the first picker entry maps
        // to season_number 1, not to the specials at array index 0.
        assertEquals(1, started(w, VideoActivity.class).getIntExtra("season", -1));
    }
}
