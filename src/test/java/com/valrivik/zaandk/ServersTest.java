package com.valrivik.zaandk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.MediaItem;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.skydoves.powerspinner.PowerSpinnerView;
import com.valrivik.zaandk.Models.ContentModel;
import com.valrivik.zaandk.Utils.Config;
import com.valrivik.zaandk.Utils.TinyDB;
import com.valrivik.zaandk.Utils.WebScraperHelper;
import com.valrivik.zaandk.Utils.WebViewScraper;
import com.valrivik.zaandk.WeCima.ExternalCimaPlayerActivity;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import stubserver.StubServer;

/** Jobs 9-12: each server, tapped in its caller's sheet, reaches its player or its error dialog. */
@org.robolectric.annotation.Config(shadows = ServersTest.Pages.class)
public class ServersTest extends JobTestBase {
    static final String SHAHID = "https://shahiid4u.net", CIMA = "https://www.tuktukcima.com";
    static final String FILM = "مترجم Iron Harbor 2019 فيلم", SERIES = "مترجم The Long Coast 2016 مسلسل";

    /** Records each page a WebView is asked to load (none loads under Robolectric), so a test can play it. */
    @Implements(WebView.class)
    public static class Pages extends ShadowWebView {
        static final List<WebView> VIEWS = new ArrayList<>();
        static final List<String> URLS = new ArrayList<>();
        static int served;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            if (!url.startsWith("javascript:")) {
                VIEWS.add((WebView) realView);
                URLS.add(url);
            }
        }
    }

    static String url;

    @Before
    public void before() throws Exception {
        reset();
    }

    /** No recorded page, and no scraper job or WebView count left by an earlier test (app statics outlive it). */
    static void reset() throws Exception {
        Pages.VIEWS.clear();
        Pages.URLS.clear();
        Pages.served = 0;
        Field scraper = WebViewScraper.class.getDeclaredField("instance");
        scraper.setAccessible(true);
        scraper.set(null, null);
        Field active = WebScraperHelper.class.getDeclaredField("activeWebViews");
        active.setAccessible(true);
        ((AtomicInteger) active.get(null)).set(0);
    }

    /** Waits for the next page a WebView is asked to load; returns the WebView, the page's address in url. */
    static WebView nextPage() {
        waitFor("a WebView to load a page", () -> Pages.URLS.size() > Pages.served);
        url = Pages.URLS.get(Pages.served);
        return Pages.VIEWS.get(Pages.served++);
    }

    /** The WebView finished loading url with the stand-in's page; returns the page. */
    static String finish(WebView view, String url) {
        String html = fetch(url);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        return html;
    }

    /** Answers the WebView's last evaluateJavascript call with this JSON value. */
    static void answer(WebView view, String json) {
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue(json);
    }

    /** The page asks for a resource, sending its own address as Referer. */
    static void request(WebView view, String resource, String referer) {
        Map<String, String> headers = Collections.singletonMap("Referer", referer);
        shadowOf(view).getWebViewClient().shouldInterceptRequest(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(resource); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return headers; }
        });
    }

    static String fetch(String url) {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static String find(String html, String regex) {
        Matcher m = Pattern.compile(regex).matcher(html);
        assertTrue(regex, m.find());
        return m.group(1);
    }

    /** WatchActivity as a home row's poster opens it, for one of MyApp's items. */
    static WatchActivity title(int id, String caption) {
        return start(WatchActivity.class, new Intent().putExtra("link", "https://www.themoviedb.org/movie/" + id)
                .putExtra("name", caption).putExtra("poster", "https://image.tmdb.org/t/p/w600_and_h900_bestv2/p" + id + ".jpg")
                .putExtra("id", id).putExtra("type", caption.endsWith("فيلم") ? "movie" : "serie"));
    }

    /** The showing dialog that holds the view. */
    static Dialog dialogWith(int id) {
        waitFor("a dialog with view " + id, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** A film's Watch, then the server's button in the sheet. */
    static void filmServer(WatchActivity w, int server) {
        w.findViewById(R.id.watchBtn).performClick();
        dialogWith(server).findViewById(server).performClick();
    }

    /** Season 2 picked in the spinner, then episode 3's sheet. */
    static Dialog episodeSheet(WatchActivity w) {
        TextView name = w.findViewById(R.id.movieName);
        waitFor("the seasons", () -> name.getText().toString().contains("The Long Coast"));
        ((PowerSpinnerView) w.findViewById(R.id.seasonsSpinner)).selectItemByIndex(1);
        RecyclerView episodes = w.findViewById(R.id.episodesRV);
        waitFor("season 2's episodes", () -> episodes.getChildCount() == 4);
        TextView third = episodes.getChildAt(2).findViewById(R.id.episodeName);
        assertEquals("الحلقة 3", third.getText().toString());
        third.performClick();
        return dialogWith(R.id.watch_ep_btn);
    }

    static void episodeServer(WatchActivity w, int server) {
        episodeSheet(w).findViewById(R.id.watch_ep_btn).performClick();
        dialogWith(server).findViewById(server).performClick();
    }

    @Test
    public void server1FindsTheFilmOnTheSiteAndHandsItsMp4ToThePlayer() {
        WatchActivity w = title(1001, FILM);
        filmServer(w, R.id.server1);
        MainVideoActivity s = next(w, MainVideoActivity.class);
        // WebViewScraper: the site's search, then the first result's page.
        WebView scraper = nextPage();
        assertEquals(SHAHID + "/search?s=فيلم+Iron+Harbor", url);
        answer(scraper, new Gson().toJson(finish(scraper, url)));
        scraper = nextPage();
        assertEquals(SHAHID + "/movie/iron-harbor", url);
        answer(scraper, new Gson().toJson(finish(scraper, url)));
        // IframeScraper: the watch button's page; after its wait it asks the page for its iframe.
        WebView iframes = nextPage();
        assertEquals(SHAHID + "/watch/movie/iron-harbor", url);
        String iframe = Jsoup.parse(finish(iframes, url)).selectFirst("iframe").attr("src");
        waitFor("the iframe query", () -> shadowOf(iframes).getLastEvaluatedJavascriptCallback() != null);
        answer(iframes, new Gson().toJson(iframe));
        // The screen's WebView shows the iframe; the ad-removal scripts it gets then and 3 s later parse.
        WebView player = nextPage();
        assertEquals(SHAHID + "/embed/movie/iron-harbor", url);
        shadowOf(player).getWebViewClient().onPageFinished(player, url);
        String script = shadowOf(player).getLastEvaluatedJavascript();
        parses(script);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(script, shadowOf(player).getLastEvaluatedJavascript());
        parses(shadowOf(player).getLastEvaluatedJavascript());
        // Its player asks for the .mp4, then for another before the screen is gone: one player starts.
        String mp4 = find(fetch(url), "src=\"([^\"]+\\.mp4)\"");
        request(player, mp4, url);
        request(player, mp4.replace(".mp4", "-part2.mp4"), url);
        waitFor("the player to start", () -> shadowOf(s).peekNextStartedActivity() != null);
        assertEquals(mp4, next(s, ExternalCimaPlayerActivity.class).getIntent().getStringExtra("stream_url"));
        assertNull(shadowOf(s).getNextStartedActivity());
        assertTrue(s.isFinishing());
    }

    /** The script parses as JavaScript (Robolectric's WebView runs none). */
    static void parses(String script) {
        org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
        try {
            js.setOptimizationLevel(-1);
            js.compileString(script, "page", 1, null);
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    @Test
    public void server2LoadsTheEmbedPageAndHandsItsPlaylistToVidSrcActivity() {
        WatchActivity w = title(1001, FILM);
        filmServer(w, R.id.server2);
        VideoActivity v = next(w, VideoActivity.class);
        WebView web = nextPage();
        assertEquals(Config.VIDSRC_BASE_DOMAIN + "/embed/movie/1001", url);
        String page = finish(web, url);
        answer(web, new Gson().toJson(page));
        assertFalse(v.isFinishing());
        String master = find(page, "src=\"([^\"]+master\\.m3u8)\"");
        request(web, master, url);
        VidSrcActivity p = next(v, VidSrcActivity.class);
        assertEquals(master, p.getIntent().getStringExtra("hlsUrl"));
        assertEquals(url, p.getIntent().getStringExtra("Referer"));
        assertTrue(v.isFinishing());
        // The Arabic subtitle found by the subtitle search joins the stream.
        assertEquals("ar", subtitle(p).language);
        // The settings button offers the playlist's qualities; picking one caps the video.
        ListView qualities = qualities(p);
        List<Object> labels = new ArrayList<>();
        for (int i = 0; i < qualities.getAdapter().getCount(); i++) {
            labels.add(qualities.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("360p (1440 kbps)", "720p (2880 kbps)"), labels);
        shadowOf(qualities).performItemClick(0);
        assertEquals(360, ((PlayerView) p.findViewById(R.id.video_view)).getPlayer().getTrackSelectionParameters().maxVideoHeight);
    }

    /** The subtitle the player was given, once it has one. */
    static MediaItem.SubtitleConfiguration subtitle(VidSrcActivity p) {
        PlayerView view = p.findViewById(R.id.video_view);
        waitFor("the subtitle", () -> !view.getPlayer().getCurrentMediaItem().localConfiguration.subtitleConfigurations.isEmpty());
        return view.getPlayer().getCurrentMediaItem().localConfiguration.subtitleConfigurations.get(0);
    }

    /** The quality list the settings button opens, once the stream's tracks are known. */
    static ListView qualities(VidSrcActivity p) {
        PlayerView view = p.findViewById(R.id.video_view);
        waitFor("the stream's qualities", () -> !view.getPlayer().getCurrentTracks().isEmpty());
        p.findViewById(androidx.media3.ui.R.id.exo_settings).performClick();
        waitFor("the quality dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /** Server 2 with a subtitle in windows-1256 (a wrong charset detected) and a low-bitrate variant. */
    @Test
    public void server2ReadsAWindows1256SubtitleAndLabelsALowBitrateQuality() throws Exception {
        String cue = "جيران على ضفة النهر يتقاسمون صيفاً واحداً.";
        StubServer.Site subs = StubServer.SITES.get("subs.wyzie.ru"), vidsrc = StubServer.SITES.get("vidsrc.app-site.example");
        StubServer.SITES.put("subs.wyzie.ru", r -> !r.path.startsWith("/c/") ? subs.handle(r) : new StubServer.Reply(200,
                "application/x-subrip", ("1\n00:00:01,000 --> 00:00:04,500\n" + cue + "\n\n").getBytes("windows-1256")));
        StubServer.SITES.put("vidsrc.app-site.example", r -> {
            StubServer.Reply reply = vidsrc.handle(r);
            return !r.path.endsWith("master.m3u8") ? reply : StubServer.Reply.text(reply.type,
                    new String(reply.body, StandardCharsets.UTF_8).replace("BANDWIDTH=1440000", "BANDWIDTH=90000"));
        });
        WatchActivity w = title(1001, FILM);
        filmServer(w, R.id.server2);
        VideoActivity v = next(w, VideoActivity.class);
        WebView web = nextPage();
        String page = finish(web, url);
        answer(web, new Gson().toJson(page));
        request(web, find(page, "src=\"([^\"]+master\\.m3u8)\""), url);
        VidSrcActivity p = next(v, VidSrcActivity.class);
        Uri file = subtitle(p).uri;
        assertTrue(new String(Files.readAllBytes(Paths.get(file.getPath())), StandardCharsets.UTF_8).contains(cue));
        ListView qualities = qualities(p);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("360p", "720p (2880 kbps)"), texts(qualities));
    }

    @Test
    public void server3FindsTheEpisodeOnTheSiteAndHandsItsPlaylistToThePlayer() {
        WatchActivity w = title(2001, SERIES);
        episodeServer(w, R.id.server3);
        ThirdServerActivity t = next(w, ThirdServerActivity.class);
        // Search, series, season and episode pages are read with Jsoup; the WebView shows the iframe.
        WebView web = nextPage();
        assertEquals(CIMA + "/embed/series/the-long-coast/season-2/episode-3/", url);
        String master = find(fetch(url), "src=\"([^\"]+master\\.m3u8)\"");
        request(web, master, url);
        assertEquals(master, next(t, ExternalPlayerActivity.class).getIntent().getStringExtra("stream_url"));
    }

    @Test
    public void server4ShowsTheEpisodesEmbedPageAndAddsItToContinueWatching() {
        WatchActivity w = title(2001, SERIES);
        episodeServer(w, R.id.server4);
        FourthServerActivity f = next(w, FourthServerActivity.class);
        WebView web = nextPage();
        assertEquals(Config.VIDSRC_BASE_DOMAIN + "/embed/tv?tmdb=2001&season=2&episode=3", url);
        assertTrue(finish(web, url).contains("master.m3u8"));
        List<ContentModel> continued = new TinyDB(f).getListObject("continue_watching", ContentModel.class);
        assertEquals(1, continued.size());
        assertEquals(((TextView) w.findViewById(R.id.movieName)).getText().toString(), continued.get(0).getTitle());
        assertEquals("https://www.themoviedb.org/movie/2001", continued.get(0).getUrl());
        assertEquals(2001, continued.get(0).getId());
    }

    @Test
    public void aFilmTheSitesLackEndsInTheNotFoundDialog() {
        WatchActivity w = title(1999, "مترجم Nowhere Road 2020 فيلم");
        w.findViewById(R.id.watchBtn).performClick();
        Dialog sheet = dialogWith(R.id.server1);
        // Server 1: the site's search has no result.
        sheet.findViewById(R.id.server1).performClick();
        MainVideoActivity s1 = next(w, MainVideoActivity.class);
        WebView scraper = nextPage();
        answer(scraper, new Gson().toJson(finish(scraper, url)));
        notFound(s1);
        // Server 2: the embed page says the media is unavailable.
        sheet.findViewById(R.id.server2).performClick();
        VideoActivity s2 = next(w, VideoActivity.class);
        WebView web = nextPage();
        answer(web, new Gson().toJson(finish(web, url)));
        notFound(s2);
        // Server 3: the Jsoup search has no result.
        sheet.findViewById(R.id.server3).performClick();
        notFound(next(w, ThirdServerActivity.class));
    }

    /** The stream_not_found dialog shows, and its button closes the screen. */
    static void notFound(Activity screen) {
        Dialog d = dialogWith(R.id.dismiss_fail);
        assertEquals(Arrays.asList("لم يتم العثور على المحتوى", "جرب سيرفرا آخر أو أعد المحاولة لاحقا", "رجوع"),
                texts(d.getWindow().getDecorView()));
        d.findViewById(R.id.dismiss_fail).performClick();
        assertTrue(screen.isFinishing());
        d.dismiss();
    }
}
