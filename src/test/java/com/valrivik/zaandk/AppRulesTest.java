/*
 * Tests app-wide rules: saved lists making a round trip through TinyDB with ContentModel equality,
 * and startup reaching step 11 when some requests fail. It also covers Config.getFormattedDate and
 * a tap on the main carousel. saved snapshots StubServer.SITES when the test object is built, and
 * restoreSites puts it back after each test, since one test swaps site handlers.
 */
package com.valrivik.zaandk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.valrivik.zaandk.Models.ContentModel;
import com.valrivik.zaandk.Utils.Config;
import com.valrivik.zaandk.Utils.TinyDB;

import org.imaginativeworld.whynotimagecarousel.ImageCarousel;
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The rules MyApp, TinyDB/ContentModel and Config carry, and the carousel's tap on the main screen. */
public class AppRulesTest extends JobTestBase {
    /**
     * Copied when the test instance is built, before any test body changes a handler.
     */
    private final Map<String, StubServer.Site> saved = new HashMap<>(StubServer.SITES);

    @After
    public void restoreSites() {
        StubServer.SITES.clear();
        StubServer.SITES.putAll(saved);
    }

    /** WatchActivity/CimaWatchActivity toggle "mySavedContent" with contains/remove on a list read back through Gson. */
    @Test
    public void savedListMatchesTitlesAfterRoundTrip() {
        TinyDB db = new TinyDB(RuntimeEnvironment.getApplication());
        // A key never written reads back as an empty list, which is the starting state of the
        // toggle.
        assertTrue(db.getListObject("mySavedContent", ContentModel.class).isEmpty());
        ContentModel film = new ContentModel("Iron Harbor", "https://www.themoviedb.org/movie/1001", "p.jpg", 1001);
        ContentModel siteA = new ContentModel("مسلسل الساحل", "https://wecima.show/series/a/", "a.jpg", 0);
        // A null url and poster must survive the round trip and still compare equal.
        ContentModel noUrl = new ContentModel("بلا رابط", null, null, 0);
        db.putListObject("mySavedContent", new ArrayList<>(Arrays.asList(film, siteA, noUrl)));

        ArrayList<ContentModel> read = db.getListObject("mySavedContent", ContentModel.class);
        // contains relies on ContentModel equality of fresh instances, because the read list holds
        // deserialised copies, not the objects put in.
        assertTrue(read.contains(new ContentModel("Iron Harbor", "https://www.themoviedb.org/movie/1001", "p.jpg", 1001)));
        assertTrue(read.contains(new ContentModel("بلا رابط", null, null, 0)));
        // Scraped items all carry id 0: another page of the same name is another title.
        ContentModel siteB = new ContentModel("مسلسل الساحل", "https://wecima.show/series/b/", "a.jpg", 0);
        // This has the same name, poster and id 0 as siteA but another url, so it must not match:
        // the url takes part in equality.
        assertFalse(read.contains(siteB));
        // remove returns false and leaves the list unchanged when no element equals the argument.
        assertFalse(read.remove(siteB));
        assertTrue(read.remove(new ContentModel("مسلسل الساحل", "https://wecima.show/series/a/", "a.jpg", 0)));
        db.putListObject("mySavedContent", read);

        List<ContentModel> left = db.getListObject("mySavedContent", ContentModel.class);
        // Order is kept: after the middle entry is removed, the stored list is film then noUrl.
        assertEquals(Arrays.asList(film, noUrl), left);
        assertEquals("https://www.themoviedb.org/movie/1001", left.get(0).getUrl());
        assertEquals(1001, left.get(0).getId());
    }

    /** Failed requests count too: Splash goes on at step 11 and the other lists still fill. */
    @Test
    public void failedRequestsStillReachStepEleven() {
        waitFor("the first start's requests", () -> MyApp.currentStep == 11);
        // Removing the config host makes its request fail. The replacement handler below answers
        // 500 only for with_genres 10764 and passes every other request to the saved handler.
        StubServer.SITES.remove("config.app-site.example");
        StubServer.Site tmdb = StubServer.SITES.get("api.themoviedb.org");
        StubServer.SITES.put("api.themoviedb.org", r -> "10764".equals(r.q("with_genres"))
                ? new StubServer.Reply(500, "text/plain", new byte[0]) : tmdb.handle(r));

        // Calling onCreate again reruns the startup requests against the changed sites.
        RuntimeEnvironment.getApplication().onCreate();
        waitFor("step 11", () -> MyApp.currentStep == 11);
        assertEquals(11, MyApp.currentStep);
        // Only the list fed by the failed genre request stays empty. Each list checked below must
        // still fill.
        assertTrue(MyApp.tvPrograms.isEmpty());
        for (List<CarouselItem> list : Arrays.asList(MyApp.latestMovies, MyApp.bestSeries, MyApp.WestMovies,
                MyApp.dubbedMovies, MyApp.asianMovies, MyApp.indianMovies, MyApp.animeMovies, MyApp.westSeries,
                MyApp.asianSeries)) {
            assertFalse(list.isEmpty());
        }
    }

    @Test
    public void formattedDateIsTodayPlusMonths() {
        for (int months : new int[]{0, -5, 14}) {
            // Months may be zero, negative or more than a year. For example, 14 gives today plus
            // one year and two months, in ISO form.
            assertEquals(LocalDate.now().plusMonths(months).toString(), Config.getFormattedDate(months));
        }
    }

    /** Job 1/3: a tap on the carousel opens WatchActivity with the shown item's link and id. */
    @Test
    public void carouselTapOpensTitle() {
        MainActivity main = StartApp.startFromLauncher();
        ImageCarousel carousel = main.findViewById(R.id.carousel);
        String caption = ((TextView) carousel.findViewById(org.imaginativeworld.whynotimagecarousel.R.id.tv_caption))
                .getText().toString();
        // The item is looked up by the carousel's current position, so the check holds whichever
        // item is shown.
        CarouselItem shown = MyApp.latestMovies.get(carousel.getCurrentPosition());
        assertEquals(shown.getCaption(), caption);

        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap.
        carousel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));

        Intent opened = next(main, WatchActivity.class).getIntent();
        assertEquals(shown.getHeaders().get("link"), opened.getStringExtra("link"));
        assertTrue(opened.getStringExtra("link").startsWith("https://www.themoviedb.org/movie/"));
        // The header holds the id as a string while the intent carries an int, hence parseInt.
        assertEquals(Integer.parseInt(shown.getHeaders().get("id")), opened.getIntExtra("id", -1));
        assertEquals(caption, opened.getStringExtra("name"));
        assertEquals("movie", opened.getStringExtra("type"));
    }
}
