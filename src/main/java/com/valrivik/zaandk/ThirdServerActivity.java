/*
 * Resolves a title passed in the Intent to a playable page and hands its HLS stream to another
 * screen. onCreate reads the extras, shows a wait dialog, and starts one of three background
 * loaders: a direct page link, a movie search, or a series search that walks season and episode
 * pages. Each loader fetches HTML with Jsoup off the main thread, takes the first iframe inside
 * the player block, and loads that iframe's absolute src into the WebView in landscape, on the UI
 * thread. The WebView client saves the title to a continue-watching list. When the page requests a
 * master.m3u8 playlist, it opens ExternalPlayerActivity and finishes; any loader failure instead
 * shows the not-found dialog, whose dismissal finishes the activity.
 */
package com.valrivik.zaandk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.valrivik.zaandk.Ads.StartAppAdsHelper;
import com.valrivik.zaandk.Ads.UnityAdsHelper;
import com.valrivik.zaandk.Ads.YodoAdsHelper;
import com.valrivik.zaandk.Models.ContentModel;
import com.valrivik.zaandk.Utils.CustomDialog;
import com.valrivik.zaandk.Utils.NotFoundDialog;
import com.valrivik.zaandk.Utils.TinyDB;

import generator.RandomUserAgentGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ThirdServerActivity extends AppCompatActivity {

    WebView mywebview;
    CustomDialog customDialog;
    NotFoundDialog notFoundDialog;
    UnityAdsHelper unityAdsHelper;
    StartAppAdsHelper startAppAdsHelper;
    YodoAdsHelper yodoAdsHelper;
    /**
     * Filled from the Intent extras in onCreate before any loader thread starts, so the threads
     * and the WebView client can read them. link, title, poster and id also form the
     * continue-watching entry.
     */
    private String link, searchLink, webLink, title, poster, serieTitle;
    /**
     * Season and episode are 1-based. loadShow subtracts one to index the page's links, and an
     * absent extra reads as 0, which gives index -1 and ends in the not-found dialog.
     */
    private int id, seasonNumber, episodeNumber;
    private boolean istv, directLink;
    /**
     * Set by the first matching playlist request and never cleared, so later requests from the
     * same page cannot open a second player. It is atomic because the intercept callback can run
     * on several WebView threads at once.
     */
    private final AtomicBoolean streamFound = new AtomicBoolean(false);
    TinyDB tinyDB;
    FrameLayout loadingOverlay;



    /**
     * Keeps the first run of words that contain a Latin letter, after Arabic characters and all
     * digits are removed. Example: an Arabic word followed by "Dune 2021 - Part Two" splits into
     * "Dune", "-", "Part", "Two" and returns "Dune", because "-" has no letter and ends the run. A
     * title with no Latin letters returns an empty string.
     */
    public static String extractMovieName(String title) {
        // The range is the Arabic Unicode block, and digits are removed too. So "2 Fast 2 Furious"
        // becomes "Fast  Furious" and yields "Fast Furious", since the split below treats a run of
        // spaces as one separator.
        title = title.replaceAll("[\u0600-\u06FF0-9]", "").trim();

        String[] words = title.split("\\s+");

        StringBuilder firstEnglishWords = new StringBuilder();
        boolean foundEnglish = false;

        for (String word : words) {
            // The isEmpty check covers a title stripped to nothing, where split returns one empty
            // string. Letterless words before the first match, such as a leading "-", are skipped
            // rather than ending the run.
            if (!word.isEmpty() && word.matches(".*[a-zA-Z].*")) {
                if (foundEnglish) {
                    firstEnglishWords.append(" ");
                }
                firstEnglishWords.append(word);
                foundEnglish = true;
            } else if (foundEnglish) {
                break; // stop at first non-English after finding English
            }
        }

        return firstEnglishWords.toString();
    }

    /**
     * Returns the first standalone run of exactly four digits, or an empty string. The word
     * boundaries reject longer numbers and digits joined to letters: "Film 1080p 2019" gives
     * "2019", and "12345" gives nothing.
     */
    public static String extractYear(String title) {
        Pattern pattern = Pattern.compile("\\b\\d{4}\\b");
        Matcher matcher = pattern.matcher(title);

        if (matcher.find()) {
            return matcher.group(); // Return the first found 4-digit year
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_video);
        // Hides the status bar while the activity shows its dialog and player.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN );
        customDialog = new CustomDialog(this);
        notFoundDialog = new NotFoundDialog(this);
        yodoAdsHelper = new YodoAdsHelper(this);
        // Shown before any network work starts; every loader path, on success or failure,
        // dismisses it on the UI thread.
        customDialog.show("المرجو الإنتظار ...", false, false);

        mywebview =
                findViewById(R.id.mywebview);
        // JavaScript is on so the loaded player page can run its scripts. LOAD_NO_CACHE makes each
        // visit fetch pages fresh rather than from the WebView cache.
        mywebview.getSettings().setJavaScriptEnabled(true);
        mywebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Installed before any loadUrl, so the intercept callback sees the player page's first
        // requests.
        mywebview.setWebViewClient(new CustomWebViewClient());
        unityAdsHelper = new UnityAdsHelper(this);
        startAppAdsHelper = new StartAppAdsHelper(this);
        // Callers must supply title for the movie and series paths, which pass it to
        // extractMovieName. link is the page fetched on the direct path and is stored in the
        // continue-watching entry.
        link = getIntent().getExtras().getString("link");
        title = getIntent().getExtras().getString("title");
        poster = getIntent().getExtras().getString("poster");
        id = getIntent().getExtras().getInt("id");
        istv = getIntent().getExtras().getBoolean("istv");
        // Only this flag has an explicit default; the int and boolean getters here already return
        // 0 and false when a key is absent.
        directLink = getIntent().getExtras().getBoolean("directLink", false);
        seasonNumber = getIntent().getExtras().getInt("season");
        episodeNumber = getIntent().getExtras().getInt("episode");
        tinyDB = new TinyDB(this);

        // Exactly one loader runs. A direct link wins over istv, and a request that is neither
        // direct nor TV is treated as a movie.
        if (directLink) loadDirectLink();
        else if (istv) loadShow();
        else loadMovie();
    }

    /**
     * Each builder appends the keyword as given to the same search path. The series and anime
     * forms add a list-type segment, while the movie and TV-program forms produce identical
     * strings.
     */
    private String getTvSearchUrl(String keyWord) {
        return "https://wecima.show//search/" + keyWord + "/list/series/";
    }


    private String getAnimeSearchUrl(String keyWord) {
        return "https://wecima.show//search/" + keyWord + "/list/anime/";
    }

    private String getMovieSearchUrl(String keyWord) {
        return "https://wecima.show//search/" + keyWord;
    }

    private String getTvProgramSearchUrl(String keyWord) {
        return "https://wecima.show//search/" + keyWord;
    }

    /**
     * Fetches the watch subpage of a known page link and plays the first iframe inside
     * .player--iframe. A missing player block or iframe, or any network or parse exception, shows
     * the not-found dialog instead.
     */
    private void loadDirectLink() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The watch path is added with or without a separating slash, so "a/item" and
                    // "a/item/" both become "a/item/watch/". The page's own link goes out as
                    // Referer, with a user agent taken from the generator for this request.
                    Document doc = Jsoup.connect(link.endsWith("/") ? link + "watch/" : link + "/watch/").userAgent(RandomUserAgentGenerator.getNext()).header("Referer", link).get();


                    Element e = doc.selectFirst(".player--iframe");
                    if (e == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                customDialog.dismiss();
                                notFoundDialog.show(false, new NotFoundDialog.onExit() {
                                    @Override
                                    public void onDismiss() {
                                        finish();
                                    }
                                }, false);
                            }
                        });
                        // Returning ends the thread; the queued UI runnable finishes the activity
                        // once the dialog is dismissed.
                        return;
                    }
                    Element watchLink = e.selectFirst("iframe");
                    if (watchLink == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                customDialog.dismiss();
                                notFoundDialog.show(false, new NotFoundDialog.onExit() {
                                    @Override
                                    public void onDismiss() {
                                        finish();
                                    }
                                }, false);
                            }
                        });
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            customDialog.dismiss();
                            // Landscape is requested only after a player source is found, so
                            // failures leave the orientation unchanged.
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            mywebview.setVisibility(View.VISIBLE);
                            // absUrl resolves a relative src against the watch page's address.
                            mywebview.loadUrl(watchLink.absUrl("src"));

                        }
                    });

                } catch (Exception e) {

                    // Reached on connection failures, on HTTP error statuses (which Jsoup's get
                    // throws as exceptions), and on anything thrown while selecting.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            customDialog.dismiss();
                            notFoundDialog.show(false, new NotFoundDialog.onExit() {
                                @Override
                                public void onDismiss() {
                                    finish();
                                }
                            }, false);
                        }
                    });

                }
            }
        }).start();
    }

    /**
     * Searches by the Latin-letter part of the title wrapped in fixed Arabic query words, takes
     * the first result block, and plays the iframe from that result's watch page. The inner try
     * covers the second fetch and the selection, the outer one the search; both end in the
     * not-found dialog.
     */
    private void loadMovie() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // An empty extracted name still produces a query made of the fixed words
                    // alone.
                    String searchUrl = "https://www.tuktukcima.com/?s=فيلم " + extractMovieName(title) + " مترجم";

                    Document doc = Jsoup.connect(searchUrl).userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36")
                            .get();

Element e = doc.selectFirst(".Block--Item");
                    if (e == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                customDialog.dismiss();
                                notFoundDialog.show(false, new NotFoundDialog.onExit() {
                                    @Override
                                    public void onDismiss() {
                                        finish();
                                    }
                                }, false);
                            }
                        });
                        return;
                    }
                    // Only the first result is used; nothing compares it with the requested title
                    // or year.
                    Element moviePage = e.selectFirst("a");
                    try {


                        // Unlike the direct path, watch/ is added without a slash check, so this
                        // depends on the result href ending in a slash. The search page is sent as
                        // Referer.
                        Document moviePageDoc = Jsoup.connect(moviePage.attr("href") + "watch/").userAgent(RandomUserAgentGenerator.getNext()).header("Referer", searchUrl).get();
                        // If the player block is absent, selectFirst returns null and the chained
                        // call throws, which the inner catch turns into the not-found dialog.
                        Element watchLink = moviePageDoc.selectFirst(".player--iframe").selectFirst("iframe");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                customDialog.dismiss();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                mywebview.setVisibility(View.VISIBLE);
                                mywebview.loadUrl(watchLink.absUrl("src"));

                            }
                        });

                    } catch (Exception ex) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                customDialog.dismiss();
                                notFoundDialog.show(false, new NotFoundDialog.onExit() {
                                    @Override
                                    public void onDismiss() {
                                        finish();
                                    }
                                }, false);
                            }
                        });

                    }

                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            customDialog.dismiss();
                            notFoundDialog.show(false, new NotFoundDialog.onExit() {
                                @Override
                                public void onDismiss() {
                                    finish();
                                }
                            }, false);
                        }
                    });

                }
            }
        }).start();
    }

    /**
     * Finds the series page through a search, then its season page and episode page, and plays
     * that episode's player iframe. Any season or episode number outside the page's link lists
     * throws and shows the not-found dialog.
     */
    private void loadShow() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Titles containing either of the two Arabic anime spellings get the anime
                    // prefix; all others get the series prefix. Both queries end with the same
                    // season word.
                    String searchUrl = (title.contains("أنمي") || title.contains("انمي"))? "https://www.tuktukcima.com/?s=انمي " + extractMovieName(title) + " الموسم" : "https://www.tuktukcima.com/?s=مسلسل " + extractMovieName(title) + " الموسم";

                    Document searchDoc = Jsoup.connect(searchUrl).userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36")
                            .get();

                    Element e = searchDoc.selectFirst(".Block--Item");
                    if (e == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                customDialog.dismiss();
                                notFoundDialog.show(false, new NotFoundDialog.onExit() {
                                    @Override
                                    public void onDismiss() {
                                        finish();
                                    }
                                }, false);
                            }
                        });
                        return;
                    }

                    Document serieDocument = Jsoup.connect(e.selectFirst("a").attr("href")).userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36")
                            .get();

                    // If the .allseasonss block is absent, the first selectFirst returns null and
                    // the chained call throws into the outer catch. The null check only handles a
                    // missing list inside a present block.
                    Element seasonsList = serieDocument.selectFirst(".allseasonss").selectFirst(".Blocks--List");
                    if (seasonsList != null) {
                        try {


                            // Season N is the Nth link in the list: season 1 uses index 0, and
                            // season 0 gives -1, which throws.
                            Document seasonDocument = Jsoup.connect(seasonsList.select("a").get(seasonNumber - 1).attr("href")).userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36").get();
                            Elements episodes = seasonDocument.selectFirst(".allepcont").select("a");
                            // Reversed so that episode 1 maps to the page's last link. With ten
                            // links in page order e0 to e9, episode 1 takes e9 and episode 10
                            // takes e0.
                            Collections.reverse(episodes);
                            String episodeUrl = episodes.get(episodeNumber - 1).attr("href");

                            // The episode URL itself is sent as Referer for its watch page, as on
                            // the direct path.
                            Document episodeDocument = Jsoup.connect(episodeUrl + "watch/").userAgent(RandomUserAgentGenerator.getNext()).header("Referer", episodeUrl).get();





                            Element watchLink = episodeDocument.selectFirst(".player--iframe").selectFirst("iframe");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    customDialog.dismiss();

                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    mywebview.setVisibility(View.VISIBLE);
                                    mywebview.loadUrl(watchLink.absUrl("src"));
                                }
                            });
                        } catch (Exception ex) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    customDialog.dismiss();
                                    notFoundDialog.show(false, new NotFoundDialog.onExit() {
                                        @Override
                                        public void onDismiss() {
                                            finish();
                                        }
                                    }, false);
                                }
                            });
                            return;
                        }
                    } else {
                        // Reached when the season block exists but holds no list.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                customDialog.dismiss();
                                notFoundDialog.show(false, new NotFoundDialog.onExit() {
                                    @Override
                                    public void onDismiss() {
                                        finish();
                                    }
                                }, false);
                            }
                        });
                        return;
                    }
                } catch (Exception e) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            customDialog.dismiss();
                            notFoundDialog.show(false, new NotFoundDialog.onExit() {
                                @Override
                                public void onDismiss() {
                                    finish();
                                }
                            }, false);
                        }
                    });

                }
            }
        }).start();
    }

    /**
     * Shared by all three loaders; its callbacks record the title and watch for the stream
     * playlist while the player page loads.
     */
    class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Reads the whole stored list, adds this title if absent, and writes the list back on
            // every finished page load. Whether an entry counts as present depends on
            // ContentModel's equals.
            ArrayList<ContentModel> continueWatching = tinyDB.getListObject("continue_watching", ContentModel.class);
            // Built from the Intent's fields, not from the url argument, so the entry reflects the
            // original request.
            ContentModel contentModel = new ContentModel(title, link, poster, id);
            if (!continueWatching.contains(contentModel))
                continueWatching.add(contentModel);
            tinyDB.putListObject("continue_watching", continueWatching);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();

            // Block navigation to non-web schemes
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                // Returning true cancels the load, so links with schemes such as intent: or
                // market: open nothing. http and https return false and stay inside this WebView.
                return true;
            }
            return false;
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // This callback runs off the main thread for every resource request. The first URL
            // containing "master.m3u8" is passed to ExternalPlayerActivity as "stream_url" and
            // this activity finishes; later ones, as on a retry, start nothing more.
            if (request.getUrl().toString().contains("master.m3u8") && streamFound.compareAndSet(false, true)) {
                Intent intent = new Intent(ThirdServerActivity.this, ExternalPlayerActivity.class);
                intent.putExtra("stream_url", request.getUrl().toString());
                startActivity(intent);
                // The activity closes right after launching the player, so backing out of the
                // player does not return here.
                finish();

            }
            // Returning the default response, null, lets the WebView fetch every request itself,
            // including the playlist; the request is only observed.
            return super.shouldInterceptRequest(view, request);
        }
    }
}
