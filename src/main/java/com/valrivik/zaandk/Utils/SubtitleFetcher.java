package com.valrivik.zaandk.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valrivik.zaandk.Models.SubtitleModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.universalchardet.UniversalDetector;

public class SubtitleFetcher {
    private static final String BASE_URL = "https://subs.wyzie.ru/search";
    private static final String TARGET_LANGUAGE = "ar";
    private static final String ARABIC_DISPLAY = "Arabic";
    /**
     * Shared by the async search and the blocking download; both get 30-second connect and read
     * timeouts.
     */
    private final OkHttpClient client;
    private final Context context;
    private final Handler mainHandler;

    /**
     * Receives null on any failure, otherwise a list that may be empty when the search returns no
     * entries.
     */
    public interface SubtitleCallback {
        void onSubtitleFetched(List<SubtitleModel> response);
    }
    /**
     * Invoked on the download thread, and only after a successful conversion.
     */
    public interface SubtitleConverterCallback {
        void onSubtitleConverted(String localUrl, String format);
    }
    public SubtitleFetcher(Context context) {
        this.context = context;
        this.client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Example: tmdb "1399", istv true, season "1", episode "2" gives
     * ?id=1399&language=ar&season=1&episode=2; movies omit the last two parameters.
     */
    private String buildSubtitleUrl(Intent intent) {
        Bundle extras = intent.getExtras();
        String tmdbId = extras.getString("tmdb");
        boolean isTv = extras.getBoolean("istv", false);

        Uri.Builder uriBuilder = Uri.parse(BASE_URL).buildUpon()
                .appendQueryParameter("id", tmdbId)
                .appendQueryParameter("language", TARGET_LANGUAGE);

        if (isTv) {
            String season = extras.getString("season");
            String episode = extras.getString("episode");
            uriBuilder.appendQueryParameter("season", season)
                    .appendQueryParameter("episode", episode);
        }

        return uriBuilder.build().toString();
    }
    /**
     * Decodes with the given charset and tests at most 50 lines, returning true at the first line
     * holding a character from U+0600 to U+06FF; an unknown charset name or read error yields
     * false.
     */
    private boolean containsArabicText(File file, String charset) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), charset))) {
            String line;
            int linesChecked = 0;
            while ((line = reader.readLine()) != null && linesChecked < 50) {
                // matches needs the whole line to match, so the leading and trailing .* let one
                // Arabic character anywhere count.
                if (line.matches(".*[\\u0600-\\u06FF]+.*")) {
                    return true;
                }
                linesChecked++;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
    private void fetchSubtitles(String url, SubtitleCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("SubtitleFetcher", "Failed to fetch subtitles", e);
                // Network failures reach the caller as null, posted to the main thread like a
                // success.
                runOnMainThread(() -> callback.onSubtitleFetched(null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Throwing routes non-2xx replies into the catch below, so they reach the
                    // caller as null, the same as malformed JSON.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected response code: " + response);
                    }
                    List<SubtitleModel> subtitlesList = new ArrayList<>();
                    String responseBody = Objects.requireNonNull(response.body()).string();
                    JSONArray jsonArray = new JSONArray(responseBody);
                    // Each element needs all five string keys; one missing key makes getString
                    // throw and the whole list is replaced by null.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String url = jsonObject.getString("url");
                        String display = jsonObject.getString("display");
                        String language = jsonObject.getString("language");
                        String format = jsonObject.getString("format");
                        String id = jsonObject.getString("id");

                        SubtitleModel subtitle = new SubtitleModel(url, display, language, format, id);
                        subtitlesList.add(subtitle);
                    }
                    runOnMainThread(() -> callback.onSubtitleFetched(subtitlesList));
                } catch (Exception e) {
                    Log.e("SubtitleFetcher", "Error processing response", e);
                    runOnMainThread(() -> callback.onSubtitleFetched(null));
                } finally {
                    // Runs on every path, including after a posted success.
                    response.close();
                }
            }
        });
    }

    /**
     * Order of decisions: the MACCYRILLIC override, then the detector's own guess if it decodes
     * cleanly, then the first fallback that shows Arabic text, then windows-1256.
     */
    private String detectCharset(File file) {
        try {
            byte[] bytes = new byte[4096];
            UniversalDetector detector = new UniversalDetector(null);
            try (FileInputStream fis = new FileInputStream(file)) {
                int read;
                // Feeds 4096-byte chunks until end of file or until the detector reports it has
                // settled.
                while ((read = fis.read(bytes)) > 0 && !detector.isDone()) {
                    detector.handleData(bytes, 0, read);
                }
            }
            // Finalizes the guess; getDetectedCharset can still return null when there was no
            // guess.
            detector.dataEnd();
            String detectedCharset = detector.getDetectedCharset();
            detector.reset();

            // If detected charset is MACCYRILLIC, check for Arabic
            if ("MACCYRILLIC".equalsIgnoreCase(detectedCharset)) {

                // Try Windows-1256 first (common for Arabic)
                if (containsArabicText(file, "windows-1256")) {
                    Log.d("SubtitleFetcher", "MACCYRILLIC detected but contains Arabic, using windows-1256");
                    return "windows-1256";
                }
            }

            // If detected charset can decode the file, use it
            if (detectedCharset != null && !detectedCharset.isEmpty() &&
                    isValidCharset(file, detectedCharset)) {
                return detectedCharset;
            }

            // Fallback to common Arabic encodings
            String[] arabicCharsets = {
                    "windows-1256",
                    "ISO-8859-6",    // ISO Arabic
                    "UTF-8",
                    "CP1256"         // Windows Arabic variant
            };

            // Order matters: the first charset whose decoding shows an Arabic character within 50
            // lines wins.
            for (String charset : arabicCharsets) {
                if (containsArabicText(file, charset)) {
                    Log.d("SubtitleFetcher", "Found valid Arabic text using " + charset);
                    return charset;
                }
            }

            // If all else fails, default to windows-1256
            return "windows-1256";

        } catch (Exception e) {
            Log.e("SubtitleFetcher", "Error detecting charset", e);
            // Any failure gives the same windows-1256 result as the no-match case, so callers
            // always get a charset name.
            return "windows-1256"; // Default fallback
        }
    }
    /**
     * newDecoder reports bad input as an exception, unlike the charset-name readers used
     * elsewhere, which substitute replacement characters.
     */
    private boolean isValidCharset(File file, String charset) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), Charset.forName(charset).newDecoder()))) {
            // Only the first 10 lines are read; any exception, including bytes the charset can't
            // decode or an unsupported charset name, yields false.
            int linesChecked = 0;
            while (reader.readLine() != null && linesChecked < 10) {
                linesChecked++;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Looks only at the first array element; returns its format just when display equals "Arabic"
     * ignoring case, and null for an empty array.
     */
    private String parseSubtitleFormat(String jsonResponse) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonResponse);
        if (jsonArray.length() > 0) {
            JSONObject firstSubtitle = jsonArray.getJSONObject(0);
            if (ARABIC_DISPLAY.equalsIgnoreCase(firstSubtitle.getString("display"))) {
                return firstSubtitle.getString("format");
            }
        }
        return null; // Arabic not found or no subtitles available
    }

    /**
     * Same first-element rule as parseSubtitleFormat, but returns the url field.
     */
    private String parseSubtitleResponse(String jsonResponse) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonResponse);
        if (jsonArray.length() > 0) {
            JSONObject firstSubtitle = jsonArray.getJSONObject(0);
            if (ARABIC_DISPLAY.equalsIgnoreCase(firstSubtitle.getString("display"))) {
                return firstSubtitle.getString("url");
            }
        }
        return null; // Arabic not found or no subtitles available
    }

    /**
     * Posting queues the runnable on the main looper, so it runs later even when already called
     * from the main thread.
     */
    private void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * A null intent or missing extras calls the callback at once on the caller's thread instead of
     * posting it.
     */
    public void fetchSubtitleAndPlayStream(Intent intent, SubtitleCallback callback) {
        if (intent == null || intent.getExtras() == null) {
            callback.onSubtitleFetched(null);
            return;
        }

        String url = buildSubtitleUrl(intent);
        fetchSubtitles(url, callback);
    }
    public void makeSubtitleLocal(String url, String format, SubtitleConverterCallback callback) {
        Request request = new Request.Builder().url(url).build();

        new Thread(() -> {
            try {
                // Download the file first
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    // Closed here because the catch below does not close the response.
                    response.close();
                    throw new IOException("Failed to download subtitle file");
                }

                // Create temporary files
                File cacheDir = context.getCacheDir();
                // Fixed names, so each call overwrites the files of the previous one.
                File originalFile = new File(cacheDir, "original_subtitle.srt");
                File convertedFile = new File(cacheDir, "converted_subtitle.srt");

                // Save original file
                try (InputStream inputStream = response.body().byteStream();
                     FileOutputStream outputStream = new FileOutputStream(originalFile)) {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }
                }
                // Always non-null, since every path of detectCharset returns a name.
                String charset = detectCharset(originalFile);
                Log.d("SubtitleFetcher", "Detected charset: " + charset);
                // Convert encoding
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(originalFile), charset));
                     BufferedWriter writer = new BufferedWriter(
                             new OutputStreamWriter(new FileOutputStream(convertedFile), "UTF-8"))) {

                    String line;
                    // readLine strips \n, \r or \r\n, so every ending becomes \r\n and a final
                    // line gains one; "1\n00:00:01,000" is written as "1\r\n00:00:01,000\r\n".
                    while ((line = reader.readLine()) != null) {
                        // Convert line endings to \r\n
                        writer.write(line);
                        writer.write("\r\n");
                    }
                }

                // Clean up original file
                originalFile.delete();

                // Return local file URI
                String localUrl = "file://" + convertedFile.getAbsolutePath();
                // Called on the worker thread, not through mainHandler, so UI work needs its own
                // thread switch.
                callback.onSubtitleConverted(localUrl, format);

            } catch (Exception e) {
                // Failures are only printed; the callback is not invoked, so the caller hears
                // nothing back.
                e.printStackTrace();
            }
        }).start();
    }
}
