/*
 * Drives two flows end to end under Robolectric with the inherited helpers start, next and
 * waitFor. The first test plays a series episode through the fourth server, then checks that a
 * fresh main screen lists the title in its continue-watching row and that tapping the entry
 * reopens the same title. The second test denies exact alarms, then checks that the schedule
 * request the main screen sends to the notification service opens the exact-alarm settings screen
 * and sets no alarm.
 */
package com.valrivik.zaandk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skydoves.powerspinner.PowerSpinnerView;
import com.valrivik.zaandk.Utils.MovieNotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Issue 7's flows (the search caption's year is checked in SiteBrowsingTest's search test). */
public class MendsTest extends JobTestBase {

    /** An episode played from a series' episode sheet opens from the main screen's continue-watching row. */
    @Test
    public void episodeFromSheetOpensFromContinueRow() {
        SiteBrowsingTest.appReady();
        String link = "https://www.themoviedb.org/movie/2001";
        // The id 2001, the link and the type "serie" sent here are the values the
        // continue-watching entry must hand back at the end of the test.
        WatchActivity watch = start(WatchActivity.class, new Intent().putExtra("link", link)
                .putExtra("name", "مترجم The Long Coast 2016 مسلسل").putExtra("id", 2001).putExtra("type", "serie")
                .putExtra("poster", "https://image.tmdb.org/t/p/w600_and_h900_bestv2/p2001.jpg"));
        PowerSpinnerView seasons = watch.findViewById(R.id.seasonsSpinner);
        // The season list fills asynchronously, so the test waits for both seasons before it
        // selects index 1, which is season 2.
        waitFor("the seasons", () -> ((RecyclerView.Adapter<?>) seasons.getSpinnerAdapter()).getItemCount() == 2);
        seasons.selectItemByIndex(1);
        RecyclerView episodes = watch.findViewById(R.id.episodesRV);
        // Season 2 must show four episodes before the first row is tapped, so the click lands on
        // season 2, episode 1.
        waitFor("season 2's episodes", () -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() == 4);
        SiteBrowsingTest.rows(episodes).get(0).performClick();
        // The first dialog is the episode sheet. Its watch button opens the server sheet, which
        // may not be built yet, so the test waits for its fourth button.
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_ep_btn).performClick();
        waitFor("the server sheet", () -> ShadowDialog.getLatestDialog().findViewById(R.id.server4) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.server4).performClick();

        FourthServerActivity server = next(watch, FourthServerActivity.class);
        WebView web = server.findViewById(R.id.mywebview);
        String embed = shadowOf(web).getLastLoadedUrl();
        // The embed address carries the title id 2001 with season 2 and episode 1, which shows
        // that the tapped episode reached the player screen.
        assertEquals("https://vidsrc.app-site.example/embed/tv?tmdb=2001&season=2&episode=1", embed);
        // Robolectric's WebView loads nothing, so the test calls the client's page-finished
        // callback by hand, as a real load would.
        shadowOf(web).getWebViewClient().onPageFinished(web, embed);

        MainActivity main = StartApp.startFromLauncher();
        assertEquals(View.VISIBLE, main.findViewById(R.id.continue_watching).getVisibility());
        SiteBrowsingTest.rows(main.findViewById(R.id.continue_rv)).get(0).performClick();
        // Peeking leaves the started intent in place, so next can still find it while the test
        // keeps a reference to check its extras.
        Intent open = shadowOf(main).peekNextStartedActivity();
        WatchActivity again = next(main, WatchActivity.class);
        assertEquals(link, open.getStringExtra("link"));
        assertEquals(2001, open.getIntExtra("id", 0));
        assertEquals("serie", open.getStringExtra("type"));
        TextView name = again.findViewById(R.id.movieName);
        // The reopened screen fills its caption asynchronously, so the test polls until it shows
        // the series name.
        waitFor("the title's details", () -> name.getText().toString().contains("The Long Coast"));
    }

    /** The main screen's schedule request, where exact alarms are not allowed: the settings screen, no alarm. */
    @Test
    public void scheduleWithoutExactAlarmsOpensSettings() {
        // This is set before any screen starts, so the service sees exact alarms denied when it
        // handles the request.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        Application app = RuntimeEnvironment.getApplication();
        SiteBrowsingTest.appReady();
        start(MainActivity.class, null);
        // Starting the main screen is expected to start the notification service with the schedule
        // action, and this takes that recorded intent.
        Intent schedule = shadowOf(app).getNextStartedService();
        assertEquals(MovieNotificationService.class.getName(), schedule.getComponent().getClassName());
        assertEquals(MovieNotificationService.ACTION_SCHEDULE, schedule.getAction());

        // Robolectric only records started services, so the test builds the service with that
        // intent and delivers it as start id 1.
        Robolectric.buildService(MovieNotificationService.class, schedule).create().startCommand(0, 1);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // The settings screen is started from a service rather than an activity, which is why
        // Android requires FLAG_ACTIVITY_NEW_TASK here.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // With exact alarms denied, the service must leave the alarm manager empty.
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
