/*
 * Tests the main screen end to end. It covers the update dialog and popups driven by the remote
 * configuration, the drawer and its links, the bottom tabs and the featured carousel tabs. It also
 * covers the poster rows, the shortcut cards and the continue-watching row. Helpers find dialogs
 * by their text, check which activity an intent targets, tap the first poster of a row, run the
 * drawer to rest and fake a pause and resume. Tests that change a reply first wait for startup to
 * reach step 11, swap the handler in StubServer.SITES, then call the application's onCreate again.
 */
package com.valrivik.zaandk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.valrivik.zaandk.WeCima.FootballMatchesActivity;
import com.valrivik.zaandk.WeCima.MoreCimaActivity;
import com.valrivik.zaandk.WeCima.WecimaActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.ApiSites;
import stubserver.StubServer;

/** Jobs 2, 3 and 4: the main screen's remote configuration, navigation and continue-watching row. */
public class MainNavigationTest extends JobTestBase {
    /**
     * The host whose reply is the app's remote configuration.
     */
    private static final String CONFIG_HOST = "config.app-site.example";

    /** The showing dialog with a view whose text starts with the prefix, or null. */
    static Dialog dialogWith(String prefix) {
        // Dialogs that were shown and later closed are skipped by the isShowing check. The first
        // match wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only visible text views count, since texts skips hidden ones.
            if (d.isShowing() && texts(d.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith(prefix))) {
                return d;
            }
        }
        return null;
    }

    /** The intent the activity started next, asserted to target cls. */
    static Intent started(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent, or one for another class, fails the test instead of being returned.
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + cls.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }

    static void assertOpens(Activity from, int viewId, String action, String data) {
        from.findViewById(viewId).performClick();
        // getNextStartedActivity takes intents in the order they were started, so each call must
        // follow a click that starts exactly one activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    /** Taps the first poster of a RecyclerView row. */
    static void tapFirst(Activity activity, int rowId) {
        RecyclerView row = activity.findViewById(rowId);
        // The row fills asynchronously, so this waits until the first view holder is bound.
        waitFor("the row's items", () -> row.findViewHolderForAdapterPosition(0) != null);
        // The click goes to the poster view inside the item, not to the item's root view.
        row.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content_poster).performClick();
    }

    /** Runs frames (the draws that move the drawer) until it settles open or closed. */
    static void settle(DrawerLayout layout, View drawer, boolean open) {
        waitFor("the drawer to " + (open ? "open" : "close"), () -> {
            // Each poll calls computeScroll so the drawer's settling animation advances between
            // checks.
            layout.computeScroll();
            return layout.isDrawerOpen(drawer) == open;
        });
    }

    static void returnTo(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause then resume runs the activity's onResume as after returning from another screen,
        // which is where it refreshes its rows.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
    }

    /** Job 2: another version in the configuration brings the update dialog, which blocks the screen. */
    @Test
    public void otherVersionShowsBlockingUpdateDialog() throws Exception {
        // Lets the startup's eleven requests finish before the config handler is swapped.
        waitFor("the first loading", () -> MyApp.currentStep == 11);
        StubServer.SITES.put(CONFIG_HOST, r -> {
            JsonObject c = ApiSites.config();
            // Only the version differs from the normal configuration.
            c.addProperty("version", "2.0");
            return StubServer.Reply.json(c.toString());
        });
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity main = StartApp.startFromLauncher();

        Dialog update = dialogWith("تحديث جديد");
        assertNotNull("update dialog", update);
        // Back must not dismiss the dialog.
        update.onBackPressed();
        assertTrue(update.isShowing());
        // The update button opens the apk address but leaves the dialog up, so the screen stays
        // blocked.
        update.findViewById(R.id.updateBtn).performClick();
        Intent apk = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apk.getAction());
        assertEquals("https://www.app-site.example/app.apk", apk.getDataString());
        assertTrue(update.isShowing());
        // Neither the popup nor the notification appears while the update dialog is up.
        assertNull(dialogWith("مرحباً بك"));
        assertNull(dialogWith("تنبيه"));
    }

    /** Job 2: equal versions: the popup (up to its frequency, 2), after it the notification; the house ad. */
    @Test
    public void popupUpToItsFrequencyThenNotificationAndHouseAd() {
        MainActivity main = StartApp.startFromLauncher();
        Dialog popup = dialogWith("مرحباً بك");
        assertNotNull("custom popup", popup);
        assertTrue(texts(popup.getWindow().getDecorView()).containsAll(
                Arrays.asList("أحدث الأفلام والمسلسلات المترجمة كل يوم.", "زيارة الموقع")));
        // The notification is held back until the popup closes.
        assertNull("notification waits for the popup", dialogWith("تنبيه"));
        popup.findViewById(R.id.closeBtn).performClick();
        assertFalse(popup.isShowing());
        Dialog note = dialogWith("تنبيه");
        assertNotNull("notification dialog", note);
        assertTrue(texts(note.getWindow().getDecorView()).contains("تمت إضافة حلقات جديدة من الساحل الطويل."));
        note.findViewById(R.id.notificaiton_close).performClick();
        assertFalse(note.isShowing());

        ImageView houseAd = main.findViewById(R.id.customNative);
        // The image loads asynchronously, so the tap is checked only once a drawable is set.
        waitFor("the house ad image", () -> houseAd.getDrawable() != null);
        assertOpens(main, R.id.customNative, Intent.ACTION_VIEW, "https://www.app-site.example");

        // Second launch: shown again; its button opens its link, then the notification follows.
        MainActivity second = StartApp.startFromLauncher();
        // On this second launch, the popup's call-to-action button both opens its link and closes
        // the popup.
        dialogWith("مرحباً بك").findViewById(R.id.ctaBtn).performClick();
        assertEquals("https://www.app-site.example", shadowOf(second).getNextStartedActivity().getDataString());
        assertNull(dialogWith("مرحباً بك"));
        assertNotNull(dialogWith("تنبيه"));
        dialogWith("تنبيه").findViewById(R.id.notificaiton_close).performClick();

        // On the third launch the frequency of 2 is used up, so no popup shows.
        StartApp.startFromLauncher();
        assertNull("popup past its frequency", dialogWith("مرحباً بك"));
    }

    /** Job 3: the drawer opens above the page, its entries and social links. */
    @Test
    public void drawerEntriesAndLinks() {
        MainActivity main = StartApp.startFromLauncher();
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        View drawer = main.findViewById(R.id.drawer_content);
        main.findViewById(R.id.drawerIcon).performClick();
        settle(drawerLayout, drawer, true);
        // Opening raises the layout's z to 1 so the drawer draws above the page, and closing puts
        // it back to 0.
        assertEquals(1f, drawerLayout.getZ(), 0);
        assertTrue(texts(drawer).containsAll(Arrays.asList("الرئيسية", "طلب فيلم أو مسلسل", "سياسة الخصوصية",
                "مشاركة التطبيق", "اتصل بنا")));
        main.findViewById(R.id.home_btn).performClick();
        settle(drawerLayout, drawer, false);
        assertEquals(0f, drawerLayout.getZ(), 0);

        // The request and contact buttons both open the mail address. Privacy and all four social
        // buttons open web links.
        assertOpens(main, R.id.request_btn, Intent.ACTION_VIEW, "mailto:support@mail.example");
        assertOpens(main, R.id.contact_btn, Intent.ACTION_VIEW, "mailto:support@mail.example");
        assertOpens(main, R.id.privacy_btn, Intent.ACTION_VIEW, "https://www.app-site.example");
        for (int id : new int[]{R.id.facebookbtn, R.id.xcombtn, R.id.instagrambtn, R.id.telegrambtn}) {
            assertOpens(main, id, Intent.ACTION_VIEW, "https://t.me/examplechannel");
        }
        main.findViewById(R.id.share_btn).performClick();
        // Share goes through a chooser that wraps an ACTION_SEND, whose text must end with the apk
        // link.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("زاندك https://www.app-site.example/app.apk"));

        main.findViewById(R.id.drawerIcon).performClick();
        settle(drawerLayout, drawer, true);
        // The exit button inside the drawer also closes it.
        main.findViewById(R.id.drawerExitButton).performClick();
        settle(drawerLayout, drawer, false);
    }

    /** Job 3: each bottom tab opens its screen, again when tapped once more after the return. */
    @Test
    public void bottomTabsOpenTheirScreens() {
        MainActivity main = StartApp.startFromLauncher();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Tab 1 opens the matches screen, tab 2 search, and tab 3 WecimaActivity with tab extra
        // "anime".
        tabs.getTabAt(1).view.performClick();
        started(main, FootballMatchesActivity.class);
        tabs.getTabAt(2).view.performClick();
        started(main, SearchActivity.class);
        tabs.getTabAt(3).view.performClick();
        assertEquals("anime", started(main, WecimaActivity.class).getStringExtra("tab"));
        tabs.getTabAt(4).view.performClick();
        next(main, MyListActivity.class);
        // Tab 4 opens MyListActivity again when tapped after a first opening.
        tabs.getTabAt(4).view.performClick();
        next(main, MyListActivity.class);
        tabs.getTabAt(0).view.performClick();
        // Tab 0 is the current screen, so tapping it starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Job 1: the featured tabs switch the carousel's list, also when the best-series list came back empty. */
    @Test
    public void featuredTabsWithAnEmptyBestSeriesList() {
        waitFor("the first loading", () -> MyApp.currentStep == 11);
        StubServer.Site tmdb = StubServer.SITES.get("api.themoviedb.org");
        // Only the top-rated TV discover request, with sort_by vote_average.desc, gets an empty
        // result. Every other request goes to the saved handler.
        StubServer.SITES.put("api.themoviedb.org", r -> r.path.equals("/3/discover/tv") && "vote_average.desc".equals(r.q("sort_by"))
                ? StubServer.Reply.json("{\"page\":1,\"results\":[],\"total_pages\":1,\"total_results\":0}") : tmdb.handle(r));
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity main = StartApp.startFromLauncher();
        TabLayout featured = main.findViewById(R.id.featured_tab_layout);
        // Switching to the tab backed by the empty list and back must restore the first list's
        // caption.
        featured.getTabAt(1).select();
        featured.getTabAt(0).select();
        TextView caption = main.findViewById(org.imaginativeworld.whynotimagecarousel.R.id.tv_caption);
        assertEquals(MyApp.latestMovies.get(0).getCaption(), caption.getText().toString());
    }

    /** Job 3: a film row's and a series row's poster open WatchActivity with the item's extras. */
    @Test
    public void rowItemsOpenWatchActivity() {
        MainActivity main = StartApp.startFromLauncher();
        // cate_rv_1 is a film row and cate_rv_7 a series row. The first item of each is checked.
        tapFirst(main, R.id.cate_rv_1);
        Intent film = started(main, WatchActivity.class);
        assertEquals("https://www.themoviedb.org/movie/1002", film.getStringExtra("link"));
        assertEquals(1002, film.getIntExtra("id", 0));
        assertEquals("مترجم Silent Orbit 2021 فيلم", film.getStringExtra("name"));
        assertEquals("https://image.tmdb.org/t/p/w600_and_h900_bestv2/p1002.jpg", film.getStringExtra("poster"));
        assertEquals("movie", film.getStringExtra("type"));

        tapFirst(main, R.id.cate_rv_7);
        Intent series = started(main, WatchActivity.class);
        assertEquals(2001, series.getIntExtra("id", 0));
        assertEquals("مترجم The Long Coast 2016 مسلسل", series.getStringExtra("name"));
        // type is "movie" for films and "serie" for series.
        assertEquals("serie", series.getStringExtra("type"));
    }

    /** Job 3: each "more" card opens its listing; netflix/disney and the football card their screens. */
    @Test
    public void moreCardsAndShortcuts() {
        MainActivity main = StartApp.startFromLauncher();
        // Each row holds the card's view id, the title expected on the listing and the type extra.
        // moreAnimeSeries leads to BestSeries, and hitvbtn leads to the same AsianSeries listing
        // as moreAsianSeries.
        Object[][] cards = {{R.id.moreWestMovies, "أفلام أجنبي", "WestMovies"},
                {R.id.moreAsianMovies, "أفلام أسيوي", "AsianMovies"},
                {R.id.moreIndianMovies, "أفلام هندي", "IndianMovies"},
                {R.id.moreAnimeMovies, "أفلام أنمي", "AnimeMovies"},
                {R.id.moreTvPrograms, "برامج تلفزيونية", "TvPrograms"},
                {R.id.moreWestSeries, "مسلسلات أجنبي", "WestSeries"},
                {R.id.moreAsianSeries, "مسلسلات أسيوي", "AsianSeries"},
                {R.id.moreAnimeSeries, "أفضل المسلسلات", "BestSeries"},
                {R.id.hitvbtn, "مسلسلات أسيوي", "AsianSeries"}};
        for (Object[] card : cards) {
            main.findViewById((Integer) card[0]).performClick();
            MoreContentActivity more = next(main, MoreContentActivity.class);
            assertTrue(card[1] + " shown", texts(more).contains(card[1]));
            assertEquals(card[2], more.getIntent().getStringExtra("type"));
        }
        // These two open MoreCimaActivity with their type extra; the football card opens the
        // matches screen.
        main.findViewById(R.id.netflix).performClick();
        assertEquals("netflix", started(main, MoreCimaActivity.class).getStringExtra("type"));
        main.findViewById(R.id.disney).performClick();
        assertEquals("disney", started(main, MoreCimaActivity.class).getStringExtra("type"));
        main.findViewById(R.id.footballbtn).performClick();
        started(main, FootballMatchesActivity.class);
    }

    /** Job 4: a film watched through server 4 shows in the continue-watching row; "remove all" empties it. */
    @Test
    public void watchedTitleJoinsContinueWatchingUntilRemoveAll() {
        MainActivity main = StartApp.startFromLauncher();
        View section = main.findViewById(R.id.continue_watching);
        // The section is hidden while nothing has been watched.
        assertEquals(View.GONE, section.getVisibility());
        tapFirst(main, R.id.cate_rv_1);
        WatchActivity watch = next(main, WatchActivity.class);
        watch.findViewById(R.id.watchBtn).performClick();
        // Server 4 is picked from the servers dialog, which opens FourthServerActivity.
        dialogWith("سيرفر 4").findViewById(R.id.server4).performClick();
        FourthServerActivity server = next(watch, FourthServerActivity.class);
        WebView web = server.findViewById(R.id.mywebview);
        // The WebView's part: the embed page it loaded has finished.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());

        // The row is read again on resume, so the section shows only after returning to the main
        // screen.
        returnTo(main);
        assertEquals(View.VISIBLE, section.getVisibility());
        tapFirst(main, R.id.continue_rv);
        Intent again = started(main, WatchActivity.class);
        // Each string extra of the reopened intent must equal the one the first WatchActivity
        // received.
        for (String key : new String[]{"link", "name", "poster", "type"}) {
            assertEquals(key, watch.getIntent().getStringExtra(key), again.getStringExtra(key));
        }
        assertEquals(1002, again.getIntExtra("id", 0));

        // Remove all empties the row and hides the section at once, and a later resume keeps it
        // hidden.
        main.findViewById(R.id.removeAll).performClick();
        assertEquals(View.GONE, section.getVisibility());
        RecyclerView row = main.findViewById(R.id.continue_rv);
        assertEquals(0, row.getAdapter().getItemCount());
        returnTo(main);
        assertEquals(View.GONE, section.getVisibility());
    }
}
