/*
 * Tests the download dialog and the paged listing behind a "more" card, using the helpers of
 * ServersTest. Its Pages shadow is installed through the Config annotation. The download tests
 * open a title, press a download button, check the dialog texts and tap a link row through tap.
 * That tap must close the dialog and start an ACTION_VIEW intent. The listing tests drive
 * MoreContentActivity by passing each requested page to serve, which finishes the WebView load and
 * calls the page's HTML bridge by reflection. before resets ServersTest's state for each test.
 */
package com.valrivik.zaandk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Job 13: the download dialog (CimaDownloadHelper); job 14: a "more" card's listing (MoreContentActivity). */
@Config(shadows = ServersTest.Pages.class)
public class DownloadAndMoreTest extends JobTestBase {
    /**
     * Base addresses of the download site and the listing site. The expected links are built from
     * them.
     */
    static final String DL = "https://shahidd4u.net", ANIMERCO = "https://web.animerco.org";

    @Before
    public void before() throws Exception {
        ServersTest.reset();
    }

    /** Taps a link row of the download dialog; returns the address it opens. */
    static String tap(Activity from, Dialog links, int section, int row) {
        // section picks a quality block and row picks a link inside it. Both are layout-order
        // indexes, so section 1 is the second quality listed.
        ViewGroup sections = links.findViewById(R.id.qualities_container);
        ViewGroup rows = sections.getChildAt(section).findViewById(R.id.links_container);
        rows.getChildAt(row).performClick();
        // The tap must both dismiss the dialog and start the viewer.
        assertFalse(links.isShowing());
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        return open.getDataString();
    }

    @Test
    public void filmDownloadAsksForTheBrowserThenListsTheQualitiesAndATapOpensTheLink() {
        WatchActivity w = ServersTest.title(1001, ServersTest.FILM);
        w.findViewById(R.id.downloadBtn).performClick();
        Dialog prompt = ServersTest.dialogWith(R.id.btn_install);
        // Without the browser package installed, the install prompt comes before the links.
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("متصفح Brave غير مثبت"));
        prompt.findViewById(R.id.btn_install).performClick();
        // The install button opens the store page of that package, and the links dialog still
        // follows.
        assertEquals("market://details?id=com.brave.browser", shadowOf(w).getNextStartedActivity().getDataString());
        Dialog links = ServersTest.dialogWith(R.id.qualities_container);
        // The expected texts are in layout order: a heading, then for each quality its label and
        // two server rows, each row followed by the quality. So section 1, row 0 is the direct
        // link of 720p.
        List<String> shown = new ArrayList<>(List.of("اختر جودة التحميل"));
        for (String q : new String[]{"1080p", "720p", "480p"}) {
            shown.addAll(List.of("جودة " + q, "سيرفر مباشر", q, "سيرفر بديل", q));
        }
        assertEquals(shown, texts(links.getWindow().getDecorView()));
        assertEquals(DL + "/files/movie/iron-harbor/720p.mp4", tap(w, links, 1, 0));
    }

    static void installBrave() {
        // Registering the package with the shadow package manager makes the app see the browser as
        // installed.
        PackageInfo brave = new PackageInfo();
        brave.packageName = "com.brave.browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(brave);
    }

    @Test
    public void episodeDownloadWithTheBrowserInstalledListsTheEpisodesLinksWithoutThePrompt() {
        installBrave();
        WatchActivity w = ServersTest.title(2001, ServersTest.SERIES);
        ServersTest.episodeSheet(w).findViewById(R.id.download_ep_btn).performClick();
        Dialog links = ServersTest.dialogWith(R.id.qualities_container);
        // No shown dialog holds the install button, so the prompt never appeared.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.btn_install) != null));
        // Section 2, row 1 is the alternate server of the third quality, 480p.
        assertEquals(DL + "/mirror/series/the-long-coast/season-2/episode-3/480p.mp4", tap(w, links, 2, 1));
    }

    /** The film's page on the site links its download page root-relative, and only that site serves it. */
    @Test
    public void aRootRelativeDownloadLinkIsFollowedOnTheTitlesSite() {
        installBrave();
        StubServer.Site cima = StubServer.SITES.get("tuktukcima.com"), dl = StubServer.SITES.get("shahidd4u.net");
        // The title site now also answers /download/ paths with the download site's handler. Every
        // body it returns has its absolute download links rewritten to root-relative ones.
        StubServer.SITES.put("tuktukcima.com", r -> {
            StubServer.Reply page = r.path.startsWith("/download/") ? dl.handle(r) : cima.handle(r);
            return new StubServer.Reply(page.status, page.type,
                    new String(page.body, StandardCharsets.UTF_8).replace(DL + "/download/", "/download/").getBytes(StandardCharsets.UTF_8));
        });
        // The download site refuses /download/ paths, so the link only resolves when it is joined
        // to the title site's host.
        StubServer.SITES.put("shahidd4u.net", r -> r.path.startsWith("/download/") ? StubServer.Reply.notFound() : dl.handle(r));
        WatchActivity w = ServersTest.title(1001, ServersTest.FILM);
        w.findViewById(R.id.downloadBtn).performClick();
        Dialog links = ServersTest.dialogWith(R.id.qualities_container);
        // Section 0, row 0 is the direct link of the first quality, 1080p.
        assertEquals(DL + "/files/movie/iron-harbor/1080p.mp4", tap(w, links, 0, 0));
    }

    /** Plays WebScraperHelper's WebView: the page finishes and its script hands the HTML to the HtmlViewer bridge. */
    static void serve(String address) throws Exception {
        // Takes the next WebView the app created and checks the address it was asked to load
        // before finishing that load.
        WebView view = ServersTest.nextPage();
        assertEquals(address, ServersTest.url);
        String html = ServersTest.finish(view, address);
        Object bridge = shadowOf(view).getJavascriptInterface("HtmlViewer");
        Method processHtml = bridge.getClass().getMethod("processHTML", String.class);
        // setAccessible lets the reflective call through even when the bridge class or its method
        // is not public.
        processHtml.setAccessible(true);
        processHtml.invoke(bridge, html);
    }

    @Test
    public void moreCardListsItsListingAndLoadMoreAppendsTheNextPage() throws Exception {
        MainActivity main = StartApp.startFromLauncher();
        ServersTest.Pages.served = ServersTest.Pages.URLS.size();
        main.findViewById(R.id.moreAnimeMovies).performClick();
        MoreContentActivity more = next(main, MoreContentActivity.class);
        RecyclerView grid = more.findViewById(R.id.recycler_view);
        serve(ANIMERCO + "/movies/page/1");
        // Page 1 holds two cards; page 2 adds one, bringing the grid to three.
        waitFor("page 1's cards", () -> grid.getChildCount() == 2);
        View loadMore = more.findViewById(R.id.load_more_button);
        waitFor("load more", () -> loadMore.getVisibility() == View.VISIBLE);
        loadMore.performClick();
        serve(ANIMERCO + "/movies/page/2");
        waitFor("page 2's cards", () -> grid.getChildCount() == 3);
        // A page past the last has no cards: nothing is added.
        waitFor("load more", () -> loadMore.getVisibility() == View.VISIBLE);
        loadMore.performClick();
        serve(ANIMERCO + "/movies/page/3");
        // Running the looper lets anything posted for the empty third page land before the count
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at 3.
        assertEquals(3, grid.getAdapter().getItemCount());
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Children are clicked by index, and each click's intent is read right away, so the
            // names and links line up with the cards in order.
            grid.getChildAt(i).performClick();
            Intent open = shadowOf(more).getNextStartedActivity();
            opened.add(open.getStringExtra("name") + " " + open.getStringExtra("link"));
        }
        assertEquals(List.of("فيلم Sky Whale 2022 مترجم " + ANIMERCO + "/movie/sky-whale/",
                "فيلم Moon Garden Fox 2021 مترجم " + ANIMERCO + "/movie/moon-garden-fox/",
                "فيلم Paper Sky Express 2018 مترجم " + ANIMERCO + "/movie/paper-sky-express/"), opened);
    }

    /** A listing page that never loads ends, after its wait, in the error message. */
    @Test
    public void aMoreListingPageThatNeverLoadsEndsInAnError() {
        MainActivity main = StartApp.startFromLauncher();
        ServersTest.Pages.served = ServersTest.Pages.URLS.size();
        main.findViewById(R.id.moreAnimeMovies).performClick();
        next(main, MoreContentActivity.class);
        // The page is taken but never finished, so only the activity's own wait can end it.
        ServersTest.nextPage();
        // waitFor moves the looper clock on, so the activity's delayed timeout fires within the
        // test.
        waitFor("the error message", () -> "حدث خطا ما. المرجو المحاولة مرة أخرى".equals(ShadowToast.getTextOfLatestToast()));
    }
}
