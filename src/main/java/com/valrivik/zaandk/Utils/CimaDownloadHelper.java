/*
 * Finds download links for a movie or episode and lets the user open one in a browser. The public
 * showDownloadDialog first checks whether one browser package is installed and offers an install
 * prompt if it is not. It then shows a loading dialog and either uses a given page URL or searches
 * a site by title on a worker thread (parseMovie or parseTv), passing the found URL to postResult.
 * postResult fetches pages with Jsoup off the main thread, collects links into QualitySection
 * lists and posts back to the main looper to dismiss the loading dialog and show a selection
 * dialog, whose items open the chosen link. On the search paths the Context must be an Activity,
 * because failures are reported with runOnUiThread.
 */
package com.valrivik.zaandk.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrivik.zaandk.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CimaDownloadHelper {
 
    private static String TAG="CimaDownloadHelper";


    /**
     * Receives the found page URL, or null when the search fails at any step. It is invoked on the
     * search's worker thread, so implementations must switch to the main thread before touching
     * views.
     */
    public interface onContentParsed {
        void onContentParsed(String result);
    }
    /**
     * One clickable download entry: serverName and quality are the two labels shown in the list,
     * and url is what gets opened on click.
     */
    public static class DownloadLink {
        public String serverName;
        public String quality;
        public String url;

        public DownloadLink(String serverName, String quality, String url) {
            this.serverName = serverName;
            this.quality = quality;
            this.url = url;
        }
    }

    /**
     * Groups links under one quality label. links starts empty and the parsers append to it; both
     * parsing paths add a section to their result only when it has at least one link.
     */
    public static class QualitySection {
        public String quality;
        public List<DownloadLink> links;

        public QualitySection(String quality) {
            this.quality = quality;
            this.links = new ArrayList<>();
        }
    }

    /**
     * Fired only by the install button of the install prompt, after the store page is launched;
     * cancelling the prompt never calls it.
     */
    public interface OnBraveHandledListener {
        void onBraveHandled();
    }

    public interface OnDownloadClickListener {
        void onDownloadClick(String link);
    }

    /**
     * Runs one search request on a new thread and reports a movie page URL through the callback.
     * The query is extractMovieName(title) wrapped in two fixed Arabic words. Preference order:
     * the first result whose h2 title contains the movie word, else the first result anchor at
     * all, else null. Any network or parse exception also yields null.
     */
    private static void parseMovie(String title,onContentParsed onContentParsed) {
        new Thread(new Runnable() {
            public void run() {
                try {

                    // For an Arabic-only title extractMovieName returns an empty string, so the
                    // query then holds only the two fixed words.
                    String searchUrl = "https://www.tuktukcima.com/?s=فيلم " + extractMovieName(title) + " مترجم";
                    Log.d(TAG, "TukTuk movie search URL: " + searchUrl);

                    // Fetch the search page
                    Element resultsContainer = Jsoup.connect(searchUrl)
                            .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36")
                            .get().selectFirst("ul.Blocks--List");
                    // A page without the result list (no hits, or different markup) ends the
                    // search with null.
                    if (resultsContainer == null) {
                       Log.e(TAG, "No TukTuk results container found");
                       onContentParsed.onContentParsed(null);
                       return;
                    }

                    // Prefer the first result whose title marks it as a movie
                    String main_url = null;
                    // Results are scanned in page order and the first match wins; items without an
                    // h2 title or without the movie word are skipped.
                    for (Element item : resultsContainer.select("div.Block--Item")) {
                        Element titleElement = item.selectFirst("h2.title");
                        if (titleElement == null) {
                            continue;
                        }
                        String itemTitle = titleElement.text();
                        if (!itemTitle.contains("فيلم")) {
                            continue;
                        }
                        // An item whose title matches but has no anchor does not stop the scan;
                        // the loop moves on to the next item.
                        Element linkElement = item.selectFirst("a");
                        if (linkElement != null) {
                            main_url = linkElement.attr("href");
                            Log.d(TAG, "Found TukTuk movie: " + itemTitle);
                            break;
                        }
                    }

                    // Fallback when no title carried the movie word: take the first anchor inside
                    // any result item, whatever its title says.
                    if (main_url == null) {
                        Element firstResult = resultsContainer.selectFirst("div.Block--Item a");
                        if (firstResult != null) {
                            main_url = firstResult.attr("href");
                            Log.d(TAG, "Using first TukTuk result as fallback");
                        }
                    }

                    if (main_url == null) {
                        Log.e(TAG, "No TukTuk movie found");
                        onContentParsed.onContentParsed(null);
                        return;
                    }

                    Log.d(TAG, "TukTuk movie URL: " + main_url);
                    onContentParsed.onContentParsed(main_url);
                } catch (Exception e) {
                    Log.e(TAG, "TukTuk movie parsing error", e);
                    onContentParsed.onContentParsed(null);
                }
            }
        }).start();

    }
    
    /**
     * Chains three page fetches on one worker thread: search results, then the show page, then the
     * season page. It reports the episode URL, the show URL when the show page has no season
     * block, or null. seasonNumber and episodeNumber are 1-based positions in the page lists, not
     * numbers read from the labels.
     */
    private static void parseTv(String title, int seasonNumber, int episodeNumber,onContentParsed onContentParsed) {
        new Thread(new Runnable() {
            public void run() {
                try {

                    String name = extractMovieName(title);
                    // Pick the search prefix from the kind of content named in the title
                    String prefix;
                    // The program word wins first. Otherwise the series prefix is used unless the
                    // title has one of the two anime spellings and no series word. Example: a
                    // title with none of these words searches with the series prefix; one
                    // containing only the anime word uses the anime prefix.
                    if (title.contains("برنامج")) {
                        prefix = "برنامج ";
                    } else if (title.contains("مسلسل") || (!title.contains("أنمي") && !title.contains("انمي"))) {
                        prefix = "مسلسل ";
                    } else {
                        prefix = "انمي ";
                    }
                    // The fixed word after the name steers the search toward season pages.
                    String searchUrl = "https://www.tuktukcima.com/?s=" + prefix + name + " الموسم";
                    Log.d(TAG, "TukTuk TV search URL: " + searchUrl);

                    // Fetch the search page
                    Element firstResult = Jsoup.connect(searchUrl)
                            .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36")
                            .get().selectFirst(".Block--Item");
                    // Unlike parseMovie, only the very first result item is used, with no check on
                    // its title.
                    if (firstResult == null) {
                        Log.e(TAG, "No TukTuk results found for TV");
                        onContentParsed.onContentParsed(null);
                        return;
                    }

                    Element titleElement = firstResult.selectFirst("a");
                    if (titleElement == null) {
                        onContentParsed.onContentParsed(null);
                        return;
                    }

                    String main_url = titleElement.attr("href");
                    Log.d(TAG, "TukTuk content URL: " + main_url);
                    Element seasonsContainer = Jsoup.connect(main_url)
                            .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36")
                            .get().selectFirst(".allseasonss");
                    // A show page without a season block is treated as a single entry and returned
                    // as is; seasonNumber and episodeNumber are ignored in that case.
                    if (seasonsContainer == null) {
                        Log.d(TAG, "No seasons found, returning content URL");
                        onContentParsed.onContentParsed(main_url);
                        return;
                    }
                    Element seasonList = seasonsContainer.selectFirst(".Blocks--List");
                    if (seasonList == null) {
                        onContentParsed.onContentParsed(null);
                        return;
                    }
                    Elements seasonItems = seasonList.select("a");
                    // Bounds check for the 1-based index: with 3 season links, seasonNumber 3
                    // reads index 2 and seasonNumber 4 returns null. A value of 0 or below passes
                    // this check; get then throws and the catch reports null.
                    if (seasonItems.isEmpty() || seasonNumber > seasonItems.size()) {
                        onContentParsed.onContentParsed(null);
                        return;
                    }
                    String season_url = seasonItems.get(seasonNumber - 1).attr("href");
                    Log.d(TAG, "TukTuk season URL: " + season_url);
                    
                    Element episodesContainer = Jsoup.connect(season_url)
                            .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36")
                            .get().selectFirst(".allepcont");
                    if (episodesContainer == null) {
                        onContentParsed.onContentParsed(null);
                        return;
                    }
                    
                    // Episodes are listed newest first
                    Elements episodeItems = episodesContainer.select("a");
                    // Reversing in place makes index 0 the oldest episode. Example: links listed
                    // E10 down to E1 become E1 up to E10, so episodeNumber 3 reads index 2, which
                    // is E3.
                    Collections.reverse(episodeItems);
                    // Same 1-based bounds rule as for seasons; an episode number past the list end
                    // gives null.
                    if (episodeItems.isEmpty() || episodeNumber > episodeItems.size()) {
                        onContentParsed.onContentParsed(null);
                        return;
                    }
                    
                    String episode_url = episodeItems.get(episodeNumber - 1).attr("href");
                    Log.d(TAG, "TukTuk episode URL: " + episode_url);
                    onContentParsed.onContentParsed(episode_url);
                    
                } catch (Exception e) {
                    Log.e(TAG, "TukTuk TV parsing error", e);
                    onContentParsed.onContentParsed(null);
                }
            }
        }).start();
    }



    /**
     * Reduces a mixed title to its first run of Latin-letter words. Arabic-block characters and
     * ASCII digits are stripped, the rest is split on whitespace, and words are kept from the
     * first one with a Latin letter until the next one without any. Example: "فيلم Mission:
     * Impossible - Dead Reckoning 2023" gives "Mission: Impossible", because the lone "-" has no
     * letter and ends the run. Digits inside words vanish too, so "Se7en" becomes "Seen". With no
     * Latin letters the result is empty, and a null title throws.
     */
    private static String extractMovieName(String title) {
        // Remove Arabic text and extract the main title
        String cleanedTitle = title.replaceAll("[\\u0600-\\u06FF0-9]", "").trim();

        // Split by spaces and take only the words that look like English title
        String[] words = cleanedTitle.split("\\s+");
        // Kept words are joined with single spaces, whatever the original spacing was.
        StringBuilder movieName = new StringBuilder();

        // Tells leading letterless words, which are skipped, apart from trailing ones, which end
        // the loop.
        boolean foundEnglishWord = false;
        for (String word : words) {
            // Skip empty words and ensure it's English (contains letters)
            if (!word.isEmpty() && word.matches(".*[a-zA-Z].*")) {
                if (foundEnglishWord) {
                    movieName.append(" ");
                }
                movieName.append(word);
                foundEnglishWord = true;
            } else if (foundEnglishWord) {
                // Stop once we've found English words and encounter non-English text
                break;
            }
        }

        return movieName.toString();
    }

    private static String getMovieSearchUrl(String movieName) {
        String encodedName = movieName.replace(" ", "+");
        return "https://shahiid4u.net/search?s=فيلم+" + encodedName;
    }
    private static String getTvSearchUrl(String name) {
        String encodedName = name.replace(" ", "+");
        return "https://shahiid4u.net/search?s=مسلسل+" + encodedName;
    }

    private static String getTvProgramSearchUrl(String name) {
        String encodedName = name.replace(" ", "+");
        return "https://shahiid4u.net/search?s=برنامج+" + encodedName;
    }

    private static String getAnimeSearchUrl(String name) {
        String encodedName = name.replace(" ", "+");
        return "https://shahiid4u.net/search?s=انمي+" + encodedName;
    }

    private static String getPosterUrl(Element el) {
        String poster = Helpers.extractImageUrlFromStyle(el.attr("style"));
        if (poster == null) {
            poster = Helpers.extractImageUrlFromStyle(el.attr("data-lazy-style"));
        }
        return Helpers.cleanedImage(poster);
    }

    /**
     * Checks presence by package id: getPackageInfo throws NameNotFoundException when no such
     * package is visible to the app, and that maps to false. The GET_ACTIVITIES flag only widens
     * the returned info and does not change the result.
     */
    private static boolean isBraveInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.brave.browser", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Tries the store app's market scheme first, then the same listing over https in whatever
     * handles web links. Only if both launches throw does it show a long toast asking for a manual
     * install. FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-Activity context.
     */
    private static void openBraveInstallPage(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brave.browser"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.brave.browser"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(context, "لا يمكن فتح متجر التطبيقات. يرجى تثبيت متصفح Brave يدوياً", Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * setPackage limits the view intent to that one browser; if it cannot be started,
     * startActivity throws. The same URL is then retried without a package so any handler can open
     * it, followed by a short toast. A second failure only shows an error toast.
     */
    private static void openInBraveBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage("com.brave.browser");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Successfully opened in Brave Browser
        } catch (Exception e) {
            // Fallback to default browser
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Toast.makeText(context, "تم فتح الرابط في المتصفح الافتراضي", Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                Toast.makeText(context, "لا يمكن فتح الرابط", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Pairs the i-th ".qual h1" heading with the i-th link row by position and turns each row's
     * "a.btn-down" anchors into DownloadLinks. Exceptions are caught and printed, and the sections
     * built so far are returned, so the result may be empty but is never null.
     */
    private static List<QualitySection> parseDownloadLinks(Document document) {
        List<QualitySection> sections = new ArrayList<>();
        
        try {
            // Extract download links from the page
            
            Log.d(TAG, "Looking for download links on page with title: " + document.title());
            
            // First check if this page has the download container (main indicator)
            Element downContainer = document.selectFirst(".down-container");
            // This check and the diagnostic block below only write log output; neither changes
            // what gets parsed.
            if (downContainer == null) {
                Log.w(TAG, "No .down-container found - this might not be a download page");
                // Look for any indicators this is a download page
                Elements titleElements = document.select("h1, .title, .main-title");
                for (Element title : titleElements) {
                    Log.d(TAG, "Page indicator: " + title.text());
                }
            } else {
                Log.d(TAG, "Found .down-container - this is a download page");
            }
            
            Elements qualitySections = document.select(".qual h1");
            Elements linkContainers = document.select(".row.justify-content-center.m-0");
            
            Log.d(TAG, "Found " + qualitySections.size() + " quality headers");
            Log.d(TAG, "Found " + linkContainers.size() + " download rows");
            
            // If no quality sections found, log what the page contains
            if (qualitySections.isEmpty()) {
                Log.d(TAG, "No .qual h1 found, trying alternative selectors");
                Elements altQualitySections = document.select("h1");
                Log.d(TAG, "Found " + altQualitySections.size() + " h1 elements total");
                for (Element h1 : altQualitySections) {
                    Log.d(TAG, "H1 content: " + h1.text());
                }
                
                // Count external links that point to known file hosts
                Elements externalLinks = document.select("a[href*='http']");
                Log.d(TAG, "Found " + externalLinks.size() + " total links");
                // Counts only hrefs that contain one of the listed host names; the count is logged
                // and is not used to build sections.
                int potentialLinks = 0;
                for (Element externalLink : externalLinks) {
                    String href = externalLink.attr("href");
                    if (href.contains("fsdcmo.sbs") || href.contains("megaup.net") || href.contains("gofile.io")
                            || href.contains("streamtape.com") || href.contains("filemoon.sx") || href.contains("mxdrop.to")) {
                        potentialLinks++;
                        Log.d(TAG, "Found download link: " + href);
                    }
                }
                Log.d(TAG, "Found " + potentialLinks + " potential download links");
            }
            
            // Parse each quality section
            for (int i = 0; i < qualitySections.size() && i < linkContainers.size(); i++) {
                // The loop stops at the shorter of the two lists, so 3 headings and 2 rows give at
                // most 2 sections. Matching is purely by index, so an extra row or a missing
                // heading shifts every later pairing.
                Element qualityHeader = qualitySections.get(i);
                Element linkContainer = linkContainers.get(i);
                
                String qualityText = qualityHeader.text();
                // The first of 1080, 720 and 480 found in the heading wins, checked in that order.
                // "720p / 1080p" becomes "1080p", and a heading with none of them becomes
                // "Unknown".
                String quality = "Unknown";
                if (qualityText.contains("1080")) quality = "1080p";
                else if (qualityText.contains("720")) quality = "720p";
                else if (qualityText.contains("480")) quality = "480p";
                
                Log.d(TAG, "Processing quality section " + i + ": " + qualityText + " -> " + quality);
                
                QualitySection section = new QualitySection(quality);
                
                // Parse download links in this section
                Elements linkElements = linkContainer.select("a.btn-down");
                Log.d(TAG, "Found " + linkElements.size() + " download links in " + quality + " section");
                
                for (Element linkElement : linkElements) {
                    String downloadUrl = linkElement.attr("href");
                    // attr returns an empty string when href is absent, so such anchors are
                    // skipped rather than added.
                    if (!downloadUrl.isEmpty()) {
                        // Extract server name from the link
                        Element serverElement = linkElement.selectFirst(".info span");
                        // An anchor without ".info span" still counts and is shown under this
                        // placeholder name.
                        String serverName = "Unknown Server";
                        if (serverElement != null) {
                            serverName = serverElement.text();
                        }
                        
                        Log.d(TAG, "Adding download link: " + serverName + " -> " + downloadUrl);
                        
                        DownloadLink downloadLink = new DownloadLink(serverName, quality, downloadUrl);
                        section.links.add(downloadLink);
                    }
                }
                
                // If every anchor in the row lacked an href, the section is dropped, so callers
                // never receive a section with no links.
                if (!section.links.isEmpty()) {
                    Log.d(TAG, "Added quality section: " + quality + " with " + section.links.size() + " links");
                    sections.add(section);
                } else {
                    Log.w(TAG, "Skipping empty quality section: " + quality);
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return sections;
    }


    /**
     * Cancel only dismisses, so the download flow stops there. The install button dismisses, opens
     * the store and then calls the listener at once, without waiting for the install to finish.
     * Back press closes the prompt, but taps outside it do not.
     */
    private static void showBraveInstallDialog(Context context, OnBraveHandledListener listener) {

        Dialog installDialog = new Dialog(context);
        installDialog.setContentView(R.layout.brave_install_popup);
        installDialog.setCancelable(true);
        installDialog.setCanceledOnTouchOutside(false);
        // With a transparent window background, only the layout's own drawing shows instead of the
        // default dialog frame.
        installDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        installDialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            installDialog.dismiss();

        } );


        
        installDialog.findViewById(R.id.btn_install).setOnClickListener(v -> {
            installDialog.dismiss();
            openBraveInstallPage(context);
            listener.onBraveHandled();
        } );

        installDialog.show();
    }


    
    // Main method to handle download process with Brave check
    public static void showDownloadDialog(Context context, String link, Bundle data,OnDownloadClickListener onDownloadClickListener) {
        // Check if Brave is installed before proceeding
        if (!isBraveInstalled(context)) {
            // Show popup to install Brave
            showBraveInstallDialog(context, () -> {
                // After user handles Brave installation, proceed with download
                proceedWithDownload(context, link, data, onDownloadClickListener);
            });
        } else {
            // Brave is already installed, proceed directly
            proceedWithDownload(context, link, data, onDownloadClickListener);
        }
    }
    
    /**
     * Shows a cancelable loading dialog, then either hands a known link straight to postResult or
     * searches using the "type", "title", "season" and "episode" values in data. With a null link,
     * data and its "type" entry must be present; only "tv" and "movie", in any letter case, start
     * a search.
     */
    private static void proceedWithDownload(Context context, String link, Bundle data,OnDownloadClickListener onDownloadClickListener) {
// Show loading dialog while fetching download links
        Dialog loadingDialog = new Dialog(context);
        loadingDialog.setContentView(R.layout.bottom_loading);
        loadingDialog.setCancelable(true);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.show();
        
        // Debug logging
        Log.d(TAG, "proceedWithDownload called with link: " + link);
        if (data != null) {
            Log.d(TAG, "Bundle type: " + data.getString("type"));
            Log.d(TAG, "Bundle title: " + data.getString("title"));
        }
        
        // If we have a direct link, use it directly
        if (link != null) {
            Log.d(TAG, "Using direct link: " + link);
            // A non-null link skips searching entirely; postResult then owns the loading dialog
            // and dismisses it on each of its outcomes.
            postResult(context,link,data,loadingDialog,onDownloadClickListener );
        } else {
            Log.d(TAG, "No direct link provided, attempting to search for content");
            // Fallback to search if no direct link is provided
            if (data.getString("type").equalsIgnoreCase("tv")) {
                String title = data.getString("title");
                // getInt yields 0 for a missing key, and parseTv treats both numbers as 1-based
                // positions.
                int season = data.getInt("season");
                int episode = data.getInt("episode");
                Log.d(TAG, "Searching for TV: " + title + " S" + season + "E" + episode);
                
                // Search for the TV show and season/episode
                parseTv(title, season, episode, new onContentParsed() {
                    // This callback runs on the search thread. The null branch switches to the UI
                    // thread through the Activity cast. postResult needs no switch, because it
                    // starts its own thread and posts its UI work to the main looper.
                    @Override
                    public void onContentParsed(String result) {
                        Log.d(TAG, "TV search result URL: " + result);
                        if (result == null) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    loadingDialog.dismiss();
                                    Toast.makeText(context, "لم يتم العثور على المحتوى في قاعدة البيانات", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            postResult(context, result, data, loadingDialog, onDownloadClickListener);
                        }
                    }
                });
                
            } else if (data.getString("type").equalsIgnoreCase("movie")) {
                String title = data.getString("title");
                Log.d(TAG, "Searching for Movie: " + title);
                
                // Search for the movie
                parseMovie(title, new onContentParsed() {
                    // Handled the same way as the TV branch: null gives a toast on the UI thread,
                    // and a URL goes to postResult.
                    @Override
                    public void onContentParsed(String result) {
                        Log.d(TAG, "Movie search result URL: " + result);
                        if (result == null) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    loadingDialog.dismiss();
                                    Toast.makeText(context, "لم يتم العثور على المحتوى في قاعدة البيانات", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            postResult(context,result,data,loadingDialog,onDownloadClickListener );
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Handles two page layouts on a new thread: first a ".downloads" block of data-real-url
     * anchors, then a watch page and download page pair parsed by parseDownloadLinks. Each path
     * ends by posting one main-looper task that dismisses the loading dialog and shows either the
     * selection dialog or a toast.
     */
    private static void postResult(Context context,String url,Bundle data,Dialog loadingDialog,OnDownloadClickListener onDownloadClickListener) {
        new Thread(() -> {
            try {
                // Get the watch page
                Document watchPage = Jsoup.connect(url)
                        .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36")
                        .get();

                // When the first layout's block is missing and the URL belongs to that site, the
                // same path with "/watch/" appended is fetched and searched.
                Element downloads = watchPage.selectFirst(".downloads"); // TukTuk style
                // Check for TukTuk watch page and switch if needed  
                if (downloads == null && (url.contains("tuktukcenma") || url.contains("tuktukcima"))) {
                    // A failed fetch of the watch page is only logged; downloads stays null and
                    // the second layout is tried on the original page.
                    try {
                        // Example: ".../movie/abc" and ".../movie/abc/" both become
                        // ".../movie/abc/watch/".
                        String watchUrl = url.endsWith("/") ? url + "watch/" : url + "/watch/";
                        Log.d(TAG, "TukTuk: Trying watch page: " + watchUrl);
                        Document watchDoc = Jsoup.connect(watchUrl)
                                .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36")
                                .get();
                        downloads = watchDoc.selectFirst(".downloads");
                    } catch (Exception e) {
                        Log.d(TAG, "TukTuk: Watch page not available");
                    }
                }
                
                if (downloads != null) {
                    // TukTuk downloads section found
                    Log.d(TAG, "Found TukTuk downloads section");
                    Elements downloadLinks = downloads.select("a[data-real-url]");
                    Log.d(TAG, "Found " + downloadLinks.size() + " TukTuk download links");
                    if (!downloadLinks.isEmpty()) {
                        List<QualitySection> qualitySections = new ArrayList<>();
                        // Every link from this layout goes into one section labelled "HD"; no
                        // per-quality split is made on this path.
                        QualitySection hdSection = new QualitySection("HD");
                        for (Element link : downloadLinks) {
                            String realUrl = link.attr("data-real-url");
                            if (!realUrl.isEmpty()) {
                                Element serverElement = link.selectFirst(".download--item span");
                                String serverName = "Unknown Server";
                                if (serverElement != null) {
                                    serverName = serverElement.text();
                                }
                                Log.d(TAG, "TukTuk download: " + serverName + " -> " + realUrl);
                                hdSection.links.add(new DownloadLink(serverName, "HD", realUrl));
                            }
                        }
                        // If every anchor had an empty data-real-url, nothing is shown from this
                        // layout, and parsing continues with the second layout on watchPage.
                        if (!hdSection.links.isEmpty()) {
                            qualitySections.add(hdSection);
                            // Show TukTuk results directly
                            new Handler(Looper.getMainLooper()).post(() -> {
                                loadingDialog.dismiss();
                                // This path passes an empty title and poster to the dialog.
                                showDownloadSelectionDialog(context, "", "", qualitySections,onDownloadClickListener);
                            });
                            // Returning here keeps the second layout from posting a second result.
                            return;
                        }
                    }
                }
                
                Document downloadPage;
                // A page that already has ".down-container" is the download page itself; otherwise
                // it is a watch page whose download button must be followed.
                if (watchPage.selectFirst(".down-container") == null) {
                    // We're on the watch page, look for download button
                    Log.d(TAG, "Looking for download button on watch page: " + url);
                    
                    // Find download button - try multiple selectors and look for the correct one
                    Elements allButtons = watchPage.select("a.btn.btn-main.m-3.px-4.py-2.fw-bold");
                    // The button search goes from strict to loose. First come the styled buttons
                    // whose text has the download word and whose href contains "/download/". Then
                    // any anchor with "/download/" in its href, then any anchor whose text has the
                    // download word and whose href merely contains "download".
                    Log.d(TAG, "Found " + allButtons.size() + " potential download buttons");
                    
                    Element downloadButton = null;
                    // Look for the button that contains "تحميل" (download in Arabic) and has href with /download/
                    for (Element button : allButtons) {
                        String buttonText = button.text();
                        String href = button.attr("href");
                        Log.d(TAG, "Button text: '" + buttonText + "', href: '" + href + "'");
                        
                        // Check if this button contains "تحميل" (download) and links to download page
                        if (buttonText.contains("تحميل") && href.contains("/download/")) {
                            downloadButton = button;
                            Log.d(TAG, "Selected download button with href: " + href);
                            break;
                        }
                    }
                    
                    // Fallback: try specific href selector
                    if (downloadButton == null) {
                        downloadButton = watchPage.selectFirst("a[href*='/download/']");
                        if (downloadButton != null) {
                            Log.d(TAG, "Found download button via href selector: " + downloadButton.attr("href"));
                        }
                    }
                    
                    // Another fallback: look for button with specific text
                    if (downloadButton == null) {
                        Elements allLinks = watchPage.select("a");
                        for (Element link : allLinks) {
                            // toLowerCase leaves Arabic letters unchanged; it only affects Latin
                            // text.
                            String text = link.text().toLowerCase();
                            String href = link.attr("href");
                            if (text.contains("تحميل") && href.contains("download")) {
                                downloadButton = link;
                                Log.d(TAG, "Found download button via text search: " + href);
                                break;
                            }
                        }
                    }
                    
                    if (downloadButton == null) {
                        Log.e(TAG, "No download button found. Page title: " + watchPage.title());
                        Log.e(TAG, "Available buttons: " + watchPage.select(".btn").size());
                        new Handler(Looper.getMainLooper()).post(() -> {
                            loadingDialog.dismiss();
                            Toast.makeText(context, "لم يتم العثور على رابط التحميل", Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }
                    
                    Log.d(TAG, "Found download button: " + downloadButton.attr("href"));
                    
                    // Follow the download page link
                    String downloadPageUrl = downloadButton.attr("href");
                    // An empty href is reported as a bad link instead of being resolved, which
                    // would point back at the same page.
                    if (downloadPageUrl.isEmpty()) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            loadingDialog.dismiss();
                            Toast.makeText(context, "رابط التحميل غير صحيح", Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }

                    // Make sure it's a full URL
                    if (!downloadPageUrl.startsWith("http")) {
                        if (downloadPageUrl.startsWith("/")) {
                            downloadPageUrl = new URL(new URL(url), downloadPageUrl).toString();
                        } else {
                            downloadPageUrl = url.substring(0, url.lastIndexOf("/") + 1) + downloadPageUrl;
                        }
                    }

                    Log.d(TAG, "Final download page URL: " + downloadPageUrl);

                    Log.d(TAG, "Loading download page: " + downloadPageUrl);

                    // Get the download page
                    downloadPage = Jsoup.connect(downloadPageUrl)
                            .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36")
                            .get();
                    
                    Log.d(TAG, "Download page loaded successfully");
                } else {
                    // We're already on the download page
                    Log.d(TAG, "Already on download page, using initial page");
                    downloadPage = watchPage;
                }

                // Extract content title from download page
                String title = "";
                // Only that exact suffix is stripped from the page title; other titles are kept
                // whole.
                Element titleElement = downloadPage.selectFirst("title");
                if (titleElement != null) {
                    title = titleElement.text().replace(" - شاهد فور يو - Shahid4u", "");
                }

                // Extract poster URL from download page
                String poster = "";
                // The poster URL is pulled from the element's style attribute by Helpers and
                // cleaned only when one is found.
                Element posterElement = downloadPage.selectFirst(".poster");
                if (posterElement != null) {
                    String posterstyle = posterElement.attr("style");
                    String extractedPoster = Helpers.extractImageUrlFromStyle(posterstyle);
                    if (extractedPoster != null) {
                        poster = Helpers.cleanedImage(extractedPoster);
                    } else {
                        poster = extractedPoster;
                    }
                }

                // Parse download links from the download page
                Log.d(TAG, "Starting to parse download links from page");
                // The returned list is never null, so only its emptiness is checked below.
                List<QualitySection> qualitySections = parseDownloadLinks(downloadPage);
                Log.d(TAG, "Found " + qualitySections.size() + " quality sections");

                // Show download selection dialog
                String finalTitle = title;
                // Copies into effectively final locals, so the lambda posted below can capture
                // them.
                String finalPoster = poster;
                new Handler(Looper.getMainLooper()).post(() -> {
                    loadingDialog.dismiss();
                    // An empty section list becomes a toast instead of an empty dialog.
                    if (qualitySections.isEmpty()) {
                        Log.e(TAG, "No quality sections found - showing error message");
                        Toast.makeText(context, "لم يتم العثور على روابط تحميل", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d(TAG, "Showing download selection dialog");
                        showDownloadSelectionDialog(context, finalTitle, finalPoster, qualitySections,onDownloadClickListener);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                // Any network or parse exception on this thread ends in the generic error toast,
                // after the loading dialog is closed.
                new Handler(Looper.getMainLooper()).post(() -> {
                    loadingDialog.dismiss();
                    Toast.makeText(context, "حدث خطا ما. المرجو المحاولة مرة أخرى", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * Builds the list by inflating one quality_section per QualitySection and one
     * download_link_item per link inside it, in list order. It must run on the main thread;
     * postResult posts it there. Clicking an item closes the dialog and opens that link's url.
     */
    private static void showDownloadSelectionDialog(Context context, String title, String poster, List<QualitySection> qualitySections,OnDownloadClickListener listener) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.download_selection_popup);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Close button
        dialog.findViewById(R.id.btn_close).setOnClickListener(v -> dialog.dismiss());
        
        // Populate quality sections
        LinearLayout qualitiesContainer = dialog.findViewById(R.id.qualities_container);
        
        for (QualitySection section : qualitySections) {
            // Inflating with a null parent skips the XML root's layout params; addView below then
            // gives the view the container's default params.
            View sectionView = LayoutInflater.from(context).inflate(R.layout.quality_section, null);
            
            TextView qualityTitle = sectionView.findViewById(R.id.quality_title);
            // The heading shows a fixed Arabic prefix before the section label, such as "HD" or
            // "1080p".
            qualityTitle.setText("جودة " + section.quality);
            
            LinearLayout linksContainer = sectionView.findViewById(R.id.links_container);
            
            for (DownloadLink link : section.links) {
                View linkView = LayoutInflater.from(context).inflate(R.layout.download_link_item, null);
                
                TextView serverName = linkView.findViewById(R.id.server_name);
                TextView serverQuality = linkView.findViewById(R.id.server_quality);
                
                serverName.setText(link.serverName);
                serverQuality.setText(link.quality);
                
                // Each lambda captures its own link, so every item opens its own URL.
                linkView.setOnClickListener(v -> {
                    dialog.dismiss();
                    openInBraveBrowser(context, link.url);
                });
                
                linksContainer.addView(linkView);
            }
            
            qualitiesContainer.addView(sectionView);
        }
        
        dialog.show();
    }



}
