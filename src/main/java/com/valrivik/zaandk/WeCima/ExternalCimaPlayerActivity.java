/*
 * Plays one stream URL full-screen in landscape with a Media3 ExoPlayer. onCreate reads the
 * "stream_url" extra and wraps it in a progressive media source whose HTTP requests all carry a
 * fixed Referer header, then starts playback at once; onDestroy releases the player.
 */
package com.valrivik.zaandk.WeCima;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.PlayerView;

import com.valrivik.zaandk.R;

import java.util.HashMap;
import java.util.Map;

public class ExternalCimaPlayerActivity extends AppCompatActivity {

    private PlayerView playerView;
    private ExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_cima_player);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Pads the root view by the system bar insets so the player is not drawn under them; the
        // insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        playerView = findViewById(R.id.player_view);
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);

        player = new ExoPlayer.Builder(this)
                .build();

        playerView.setPlayer(player);

        // getExtras() must be non-null here, and a null url would make Uri.parse throw.
        String url = getIntent().getExtras().getString("stream_url");

        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));

        // Create HTTP data source factory with custom headers
        Map<String, String> httpHeaders = new HashMap<>();
        // Every request made by this factory sends this Referer; this activity does not read the
        // "Referer" extra.
        httpHeaders.put("Referer", "https://wecima.show/");

        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                .setDefaultRequestProperties(httpHeaders);

        // Create media source
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mediaItem);

        // ProgressiveMediaSource handles single-file formats such as MP4, not HLS or DASH
        // manifests.
        player.setMediaSource(mediaSource);
        player.prepare();
        player.play();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // player is set to null after release so it is never released twice.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
