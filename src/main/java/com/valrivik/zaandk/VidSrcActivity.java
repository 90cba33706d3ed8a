/*
 * onCreate rebuilds the request headers from the "headers" JSON extra plus an optional "Referer"
 * extra and wraps them in one data source factory, which both the HLS source and the player's
 * default media source factory use; then playback starts. SubtitleFetcher looks up subtitles from
 * the intent, and the first result is converted to a local file and handed to
 * ExoPlayerSubtitleManager on the main thread. showQualityDialog gathers the current video formats
 * for QualitySelectionDialog, and onDestroy releases and nulls the player so late subtitle
 * callbacks return early.
 */
package com.valrivik.zaandk;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Tracks;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;

import com.valrivik.zaandk.Models.SubtitleModel;
import com.valrivik.zaandk.Utils.ExoPlayerSubtitleManager;
import com.valrivik.zaandk.Utils.QualitySelectionDialog;
import com.valrivik.zaandk.Utils.SubtitleFetcher;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays the "hlsUrl" stream found by AutoClickingWebView full screen in landscape, sending the
 * page's request headers. The Arabic subtitle is fetched, made local and added once ready, and the
 * controller's settings button opens QualitySelectionDialog.
 */
public class VidSrcActivity extends AppCompatActivity {

    private PlayerView playerView;
    private ExoPlayer player;
    /**
     * Passed to QualitySelectionDialog, so the dialog works on the same selector the player was
     * built with.
     */
    private DefaultTrackSelector trackSelector;
    private SubtitleFetcher subtitleFetcher;
    private ExoPlayerSubtitleManager subtitleManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vid_src);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        playerView = findViewById(R.id.video_view);
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);

        // Gson yields a null map when the extra is absent, and the lines below need a map, so the
        // intent must carry "headers".
        Map<String, String> headers = new Gson().fromJson(getIntent().getStringExtra("headers"),
                new TypeToken<Map<String, String>>() {}.getType());
        // Added after parsing, so a separate Referer extra overrides any Referer entry in the JSON
        // map.
        String referer = getIntent().getStringExtra("Referer");
        if (referer != null) {
            headers.put("Referer", referer);
        }

        // Every HTTP request made through this factory, both the playlist and its segments,
        // carries these properties.
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setDefaultRequestProperties(headers);
        // Also reads the local subtitle file (file://) that makeSubtitleLocal writes.
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this, httpDataSourceFactory);

        trackSelector = new DefaultTrackSelector(this);
        // addSubtitleTracks re-sets the media item, which goes through this factory with the same
        // headers.
        player = new ExoPlayer.Builder(this)
                .setTrackSelector(trackSelector)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                .build();
        playerView.setPlayer(player);
        subtitleManager = new ExoPlayerSubtitleManager(player, this);

        // The explicit M3U8 type lets DefaultMediaSourceFactory pick HLS again when the item is
        // re-set for subtitles, whatever the URI looks like.
        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(Uri.parse(getIntent().getStringExtra("hlsUrl")))
                .setMimeType(MimeTypes.APPLICATION_M3U8)
                .build();
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mediaItem);

        player.setMediaSource(mediaSource);
        player.prepare();
        player.play();

        // The id comes from the media3 controller layout, and this listener replaces that button's
        // default click handling with the quality dialog.
        playerView.findViewById(androidx.media3.ui.R.id.exo_settings).setOnClickListener(v -> showQualityDialog());

        subtitleFetcher = new SubtitleFetcher(this);
        subtitleFetcher.fetchSubtitleAndPlayStream(getIntent(), new SubtitleFetcher.SubtitleCallback() {
            @Override
            public void onSubtitleFetched(List<SubtitleModel> response) {
                // No subtitles found: playback continues without a text track.
                if (response == null || response.isEmpty()) {
                    return;
                }
                // Only the first entry is used; the rest of the list is ignored.
                SubtitleModel subtitle = response.get(0);
                subtitleFetcher.makeSubtitleLocal(subtitle.getUrl(), subtitle.getFormat(), new SubtitleFetcher.SubtitleConverterCallback() {
                    @Override
                    public void onSubtitleConverted(String localUrl, String format) {
                        // Called on the converter's thread; the player is used on the main thread.
                        runOnUiThread(() -> {
                            // The activity may have been destroyed while the file was being
                            // converted; onDestroy nulls player, so this stops the late add.
                            if (player == null) {
                                return;
                            }
                            try {
                                // Builds the input addSubtitleTracks takes: a JSON array holding
                                // one object with url, language and display.
                                JSONObject caption = new JSONObject();
                                caption.put("url", localUrl);
                                caption.put("language", subtitle.getLanguage());
                                caption.put("display", subtitle.getDisplay());
                                subtitleManager.addSubtitleTracks(new JSONArray().put(caption));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                });
            }
        });
    }

    private void showQualityDialog() {
        List<Format> formats = new ArrayList<>();
        // Collects every track of every video group; an empty array goes to the dialog when no
        // tracks are known yet, for example before preparation ends.
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            if (group.getType() == C.TRACK_TYPE_VIDEO) {
                for (int i = 0; i < group.length; i++) {
                    formats.add(group.getTrackFormat(i));
                }
            }
        }
        QualitySelectionDialog dialog = QualitySelectionDialog.newInstance(trackSelector);
        // The formats are set after newInstance and before show, so the dialog has them when it is
        // displayed.
        dialog.setVideoFormats(formats.toArray(new Format[0]));
        dialog.show(getSupportFragmentManager(), "quality");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing and nulling here is what the subtitle callback's null check relies on.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
