/*
 * Reaches each screen and the alarm path the way its caller does: from main-screen rows and tabs,
 * from the details screen, from a player intent, from a collection grid, from the football list,
 * and from the notification service. The record helper wraps a host's handler in the static
 * StubServer.SITES map so the test can see each request while replies stay unchanged, and
 * restoreSites puts the original handlers back after every test. The opened helper follows a
 * started intent into a fully set-up activity. The tap helper clicks a bound RecyclerView item or
 * one of its child views. Expected titles, ids and links are derived from stubserver.Data.
 */
package com.valrivik.zaandk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valrivik.zaandk.Utils.Config;
import com.valrivik.zaandk.Utils.MovieNotificationService;
import com.valrivik.zaandk.WeCima.CimaWatchActivity;
import com.valrivik.zaandk.WeCima.FootballMatchesActivity;
import com.valrivik.zaandk.WeCima.FootballPlayerActivity;
import com.valrivik.zaandk.WeCima.MoreCimaActivity;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.Data;
import stubserver.StubServer;

/** The screens and the receiver of issue 4, each reached as its caller reaches it. */
public class ScreensTest extends JobTestBase {
    /**
     * Holds, for each host, the handler that record swapped out, so it can be restored once the
     * test ends.
     */
    private final Map<String, StubServer.Site> replaced = new HashMap<>();

    @After
    public void restoreSites() {
        // SITES is static and outlives the test instance. Without this, later tests would keep
        // logging into this test's lists through the wrappers.
        StubServer.SITES.putAll(replaced);
    }

    /** Records the requests a stand-in gets, which it still answers. */
    private List<StubServer.Req> record(String host) {
        // Requests are added by whichever thread serves them while the test thread streams or
        // iterates the list, so a copy-on-write list is used.
        List<StubServer.Req> seen = new CopyOnWriteArrayList<>();
        StubServer.Site site = StubServer.SITES.get(host);
        replaced.put(host, site);
        // The wrapper logs the request first, then delegates to the saved handler, so the app
        // receives exactly the reply it would have had anyway.
        StubServer.SITES.put(host, r -> {
            seen.add(r);
            return site.handle(r);
        });
        return seen;
    }

    /**
     * Activity starts can follow asynchronous work, so this waits for the caller's next started
     * intent. It then consumes that intent, checks its target class, and builds the activity from
     * the same intent so the extras arrive as sent. It returns the controller so tests can drive
     * the lifecycle.
     */
    private static ActivityController<? extends Activity> opened(Activity from, Class<? extends Activity> cls) {
        waitFor(cls.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Taps the item (or its view with that id) at that position. */
    private static void tap(RecyclerView list, int position, int id) {
        // The holder exists only once its item is laid out, so the list scrolls there first and
        // then waits. An id of 0 means the item view itself is clicked.
        list.scrollToPosition(position);
        waitFor("item " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? item : item.findViewById(id)).performClick();
    }

    @Test
    public void myListShowsTitleSavedOnDetailsUntilRemovedThere() {
        MainActivity main = StartApp.startFromLauncher();
        // The first poster of the first home row opens that title's details.
        tap(main.findViewById(R.id.cate_rv_1), 0, R.id.content_poster);
        Activity watch = opened(main, WatchActivity.class).get();
        String link = watch.getIntent().getStringExtra("link");
        // Tapping the add button saves the title, and the later tap on the same button removes it.
        watch.findViewById(R.id.addToListBtn).performClick();

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(4).select();
        ActivityController<? extends Activity> myList = opened(main, MyListActivity.class);
        RecyclerView grid = myList.get().findViewById(R.id.recyclerView);
        View empty = myList.get().findViewById(R.id.emptyListOverlay);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());

        tap(grid, 0, R.id.content_poster);
        // My List is paused and stopped as it would be behind the details screen, so that
        // restarting it later exercises its reload.
        myList.pause().stop();
        Activity details = opened(myList.get(), WatchActivity.class).get();
        assertEquals(link, details.getIntent().getStringExtra("link"));
        details.findViewById(R.id.addToListBtn).performClick();
        // Bringing My List back to the front must reread the saved list: the grid empties and the
        // empty-list text appears.
        myList.restart().start().resume();
        assertEquals(0, grid.getAdapter().getItemCount());
        assertTrue(texts(myList.get()).contains(myList.get().getString(R.string.empty_list)));
    }

    @Test
    public void externalPlayerPlaysThirdServerStreamInLandscape() throws Exception {
        // The stream address comes from the embed page's video element. It is fetched before
        // recording starts, so this fetch is not among the recorded requests.
        String stream = Jsoup.connect("https://www.tuktukcima.com/embed/movie/iron-harbor/").get()
                .selectFirst("video").attr("src");
        List<StubServer.Req> site = record("tuktukcima.com");
        ActivityController<ExternalPlayerActivity> screen = Robolectric.buildActivity(ExternalPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExternalPlayerActivity.class)
                        .putExtra("stream_url", stream)).setup();
        ExoPlayer player = (ExoPlayer) ((PlayerView) screen.get().findViewById(R.id.video_view)).getPlayer();
        assertEquals(stream, player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.get().getRequestedOrientation());
        // Recorded paths lack the scheme and host, so a match is a path the stream address ends
        // with. The player fetches asynchronously, so the test polls.
        waitFor("the player to fetch the playlist", () -> site.stream().anyMatch(r -> stream.endsWith(r.path)));

        screen.pause().stop().destroy();
        // Destroying the screen must release its player.
        assertTrue(player.isReleased());
    }

    @Test
    public void vidSrcPlaysStreamWithPageHeadersAndArabicSubtitle() throws Exception {
        String embed = Config.VIDSRC_BASE_DOMAIN + "/embed/movie/1001";
        String hls = Jsoup.connect(embed).get().selectFirst("source").attr("src");
        Map<String, String> headers = new HashMap<>();
        // These headers reach the screen as JSON. Every playlist request must carry them, along
        // with the embed page as referer.
        headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 14; wv) Chrome/126.0 Mobile Safari/537.36");
        headers.put("X-Requested-With", "com.valrivik.zaandk");
        List<StubServer.Req> subs = record("subs.wyzie.ru");
        List<StubServer.Req> vidsrc = record("vidsrc.app-site.example");

        // As AutoClickingWebView starts it for a film's master.m3u8.
        Activity screen = start(VidSrcActivity.class, new Intent().putExtra("hlsUrl", hls).putExtra("Referer", embed)
                .putExtra("headers", new Gson().toJson(headers)).putExtra("istv", false).putExtra("tmdb", "1001"));
        Player player = ((PlayerView) screen.findViewById(R.id.video_view)).getPlayer();
        // The subtitle joins the media item only after the subtitle search answers, so the test
        // waits for it.
        waitFor("the subtitle track", () -> !player.getCurrentMediaItem().localConfiguration.subtitleConfigurations.isEmpty());

        // The first request to the subtitle host is the search, keyed by the title id 1001 and
        // language ar.
        StubServer.Req search = subs.get(0);
        assertEquals("/search", search.path);
        assertEquals("1001", search.q("id"));
        assertEquals("ar", search.q("language"));
        MediaItem.LocalConfiguration item = player.getCurrentMediaItem().localConfiguration;
        assertEquals(hls, item.uri.toString());
        MediaItem.SubtitleConfiguration subtitle = item.subtitleConfigurations.get(0);
        assertEquals("ar", subtitle.language);
        // The subtitle points at a local file. Read as UTF-8, it must hold the title's Arabic name
        // from Data.
        String cues = new String(Files.readAllBytes(Paths.get(subtitle.uri.getPath())), StandardCharsets.UTF_8);
        assertTrue(cues, cues.contains(Data.title(1001).get("title_ar").getAsString()));

        // Each playlist request is checked, and the path is the failure message so a failure names
        // the playlist. Header keys are read in lower case.
        waitFor("the player to fetch the playlist", () -> vidsrc.stream().anyMatch(r -> r.path.endsWith(".m3u8")));
        for (StubServer.Req r : vidsrc) {
            if (r.path.endsWith(".m3u8")) {
                assertEquals(r.path, embed, r.headers.get("referer"));
                assertEquals(r.path, headers.get("User-Agent"), r.headers.get("user-agent"));
                assertEquals(r.path, "com.valrivik.zaandk", r.headers.get("x-requested-with"));
            }
        }
    }

    @Test
    public void moreCimaListsNetflixCollectionPagedAndOpensTitles() {
        // The expected list holds the titles whose collections array contains the tag in quotes.
        // The quotes keep longer tag names from matching.
        List<String> netflix = new ArrayList<>();
        for (JsonObject t : Data.titles()) {
            if (t.getAsJsonArray("collections").toString().contains("\"netflix\"")) {
                netflix.add(t.get("title").getAsString());
            }
        }
        MainActivity main = StartApp.startFromLauncher();
        main.findViewById(R.id.netflix).performClick();
        Activity more = opened(main, MoreCimaActivity.class).get();
        RecyclerView grid = more.findViewById(R.id.recycler_view);
        View loadMore = more.findViewById(R.id.load_more_button);
        waitFor("page 1 and load more", () -> grid.getAdapter().getItemCount() > 0 && loadMore.getVisibility() == View.VISIBLE);
        int firstPage = grid.getAdapter().getItemCount();
        // A first page smaller than the whole collection shows that the grid pages.
        assertTrue(firstPage < netflix.size());

        loadMore.performClick();
        waitFor("page 2", () -> grid.getAdapter().getItemCount() > firstPage);
        // After the second page, the grid holds exactly every expected title in Data's order,
        // which the loop below relies on.
        assertEquals(netflix.size(), grid.getAdapter().getItemCount());
        for (int i = 0; i < netflix.size(); i++) {
            tap(grid, i, R.id.content_poster);
            // Each started intent is consumed, so the next tap's check reads its own intent.
            Intent open = shadowOf(more).getNextStartedActivity();
            assertEquals(CimaWatchActivity.class.getName(), open.getComponent().getClassName());
            assertTrue(open.getStringExtra("name"), open.getStringExtra("name").contains(netflix.get(i)));
            assertTrue(open.getStringExtra("link").startsWith("https://www.tuktukcima.com/"));
        }
    }

    @Test
    public void footballPlayerLoadsMatchAndChannelPagesInLandscape() {
        JsonObject football = Data.load("football").getAsJsonObject();
        JsonObject match = football.getAsJsonArray("matches").get(0).getAsJsonObject();
        JsonObject channel = football.getAsJsonArray("channels").get(0).getAsJsonObject();
        Activity matches = start(FootballMatchesActivity.class, null);

        // Match links on the page are absolute, channel links relative to the host.
        tap(matches.findViewById(R.id.matchesRecyclerView), 0, 0);
        Activity player = opened(matches, FootballPlayerActivity.class).get();
        // The player screen's WebView is the first child of its content root.
        WebView page = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Config.AFLAM4YOU_BASE_DOMAIN + "/match/" + match.get("id").getAsString(),
                shadowOf(page).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        // The screen's title joins the two team names with " vs ".
        assertEquals(match.get("team1").getAsString() + " vs " + match.get("team2").getAsString(), player.getTitle());

        // The channel row opens the same player screen, but its page is built from watch.php with
        // the channel's vid.
        tap(matches.findViewById(R.id.channelsRecyclerView), 0, 0);
        player = opened(matches, FootballPlayerActivity.class).get();
        page = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Config.AFLAM4YOU_BASE_DOMAIN + "/watch.php?vid=" + channel.get("vid").getAsString(),
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void alarmLeadsToSuggestionNotificationThatOpensApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Allowing exact alarms makes the schedule request set an alarm rather than open the
        // settings screen.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // As MainActivity asks for the daily schedule.
        Robolectric.buildService(MovieNotificationService.class, new Intent(app, MovieNotificationService.class)
                .setAction(MovieNotificationService.ACTION_SCHEDULE)).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        // Firing the alarm delivers its pending intent. The receiver then starts the service with
        // the test-notification action, which Robolectric records.
        alarms.fireAlarm(alarm);
        waitFor("the receiver to start the service", () -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MovieNotificationService.ACTION_TEST_NOTIFICATION, started.getAction());
        // The recorded intent is delivered by hand, as start id 2, because Robolectric does not
        // run started services.
        Robolectric.buildService(MovieNotificationService.class, started).create().startCommand(0, 2);

        // Maps each film title to its id, so the notification's text can be checked against a real
        // film and its id.
        Map<String, Integer> films = new HashMap<>();
        for (JsonObject t : Data.titles()) {
            if (t.get("media_type").getAsString().equals("movie")) {
                films.put(t.get("title").getAsString(), t.get("id").getAsInt());
            }
        }
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The filter picks the suggestion out of any other notifications by requiring its text to
        // be a known film title.
        waitFor("the suggestion", () -> shadowOf(notifications).getAllNotifications().stream().anyMatch(
                n -> films.containsKey(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
        Notification suggestion = shadowOf(notifications).getAllNotifications().stream().filter(
                n -> films.containsKey(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))).findFirst().get();
        assertFalse(String.valueOf(suggestion.extras.getCharSequence(Notification.EXTRA_TITLE)).isEmpty());
        // The tap intent must open the main screen with movie_id equal to the suggested film's id.
        // A missing extra yields -1 and fails the check.
        Intent open = shadowOf(suggestion.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals((int) films.get(suggestion.extras.getCharSequence(Notification.EXTRA_TEXT).toString()),
                open.getIntExtra("movie_id", -1));
    }
}
