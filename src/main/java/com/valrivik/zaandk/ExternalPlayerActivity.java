/*
 * Builds an ExoPlayer in onCreate, binds it to the layout's PlayerView and plays one HLS source
 * made from the intent's "stream_url" extra. onDestroy releases that player, so each activity
 * instance owns exactly one player for its lifetime.
 */
package com.valrivik.zaandk;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.ui.PlayerView;

/**
 * Plays the "stream_url" extra, an HLS playlist sent by ThirdServerActivity, full screen in
 * landscape.
 */
public class ExternalPlayerActivity extends AppCompatActivity {

    private PlayerView playerView;
    private ExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_player);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        playerView = findViewById(R.id.video_view);
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);

        player = new ExoPlayer.Builder(this)
                .build();

        playerView.setPlayer(player);

        // The intent must carry extras, because getExtras() returns null when there are none and
        // this line would then throw before playback starts.
        String url = getIntent().getExtras().getString("stream_url");

        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));

        // A default HTTP factory sends no custom headers, and the HLS factory treats the URL as a
        // playlist whatever its extension.
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(new DefaultHttpDataSource.Factory())
                .createMediaSource(mediaItem);

        player.setMediaSource(mediaSource);
        player.prepare();
        player.play();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after release keeps a second onDestroy pass from releasing the player
        // twice.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
