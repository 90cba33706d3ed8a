/*
 * Attaches external SubRip subtitle tracks to the media item the player currently holds. The item
 * is rebuilt with one subtitle configuration per usable JSON entry and swapped into the player.
 * Playback position is then restored, and playback resumes if it was running.
 */
package com.valrivik.zaandk.Utils;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExoPlayerSubtitleManager {

    private ExoPlayer exoPlayer;
    private Context context;

    public ExoPlayerSubtitleManager(ExoPlayer exoPlayer, Context context) {
        this.exoPlayer = exoPlayer;
        this.context = context;
    }

    public void addSubtitleTracks(JSONArray subtitles) {
        MediaItem baseMediaItem = exoPlayer.getCurrentMediaItem();
        // With no media item loaded there is nothing to extend, so the call returns without
        // changes.
        if (baseMediaItem == null) {
            // No media is loaded
            return;
        }

        MediaItem.Builder mediaItemBuilder = baseMediaItem.buildUpon();

        List<MediaItem.SubtitleConfiguration> subtitleConfigurations = new ArrayList<>();
        for (int i = 0; i < subtitles.length(); i++) {
            try {
                // Each entry needs "url", "language" and "display" keys. A missing key throws, and
                // only that entry is dropped. Every track is declared SubRip and flagged default,
                // whatever the file's real format.
                JSONObject caption = subtitles.getJSONObject(i);
                MediaItem.SubtitleConfiguration subtitleConfig = new MediaItem.SubtitleConfiguration.Builder(
                        Uri.parse(caption.getString("url"))
                )
                        .setMimeType(MimeTypes.APPLICATION_SUBRIP)
                        .setLanguage(caption.getString("language"))
                        .setLabel(caption.getString("display"))
                        .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                        .build();
                subtitleConfigurations.add(subtitleConfig);
            } catch (Exception ignored) {
                // Malformed entries are skipped
            }
        }

        // This replaces the item's subtitle list. Subtitles already on the item are dropped, and
        // an empty array leaves the item with none.
        mediaItemBuilder.setSubtitleConfigurations(subtitleConfigurations);
        MediaItem mediaItem = mediaItemBuilder.build();

        // Preserve playback position and resume if playing
        long currentPosition = exoPlayer.getCurrentPosition();
        // Setting a new media item resets playback, so the position and playing state are captured
        // first and restored afterward.
        boolean playWhenReady = exoPlayer.isPlaying();
        exoPlayer.setMediaItem(mediaItem);
        exoPlayer.seekTo(currentPosition);
        if (playWhenReady) {
            exoPlayer.play();
        }
    }
}
