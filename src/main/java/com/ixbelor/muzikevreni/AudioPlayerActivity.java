/*
 * Plays one audio URI from the launching intent in a small player screen, titled with the URI's
 * last path segment. onCreate prepares a MediaPlayer asynchronously, and onPrepared starts it once
 * it is ready. The play/pause button toggles that player. Cancel stops it and closes the screen,
 * and so does reaching the end of the track. The player lives from onCreate to onDestroy, and
 * every callback here uses that one instance.
 */
package com.ixbelor.muzikevreni;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;

/**
 * Plays the audio file given as the intent's data, with the mini player's controls.
 */
public class AudioPlayerActivity extends Activity implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private static final String TAG = "AudioPlayerActivity";
    private MediaPlayer mediaPlayer;
    private ImageButton playPauseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_player);
        Uri uri = getIntent().getData();
        ((TextView) findViewById(R.id.title)).setText(uri.getLastPathSegment());
        playPauseButton = findViewById(R.id.play_pause_button);
        playPauseButton.setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        // While this activity is in front, the volume keys adjust the music stream instead of the
        // ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mediaPlayer = new MediaPlayer();
        // Both listeners are attached before prepareAsync, so the prepared and completion
        // callbacks cannot fire before anyone listens.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        try {
            mediaPlayer.setDataSource(this, uri);
            // This returns at once, and playback begins later in onPrepared on the main thread.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // If setDataSource fails, the screen closes without playing, and onDestroy still
            // releases the player.
            Log.e(TAG, "Can't play " + uri, e);
            finish();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reaching the end of the track closes the screen the same way cancel does.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play_pause_button) {
            // The icon shows what the next press will do: a play arrow while paused, a pause sign
            // while playing.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            } else {
                mediaPlayer.start();
                playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
            }
        } else if (v.getId() == R.id.cancel) {
            // The player is stopped here, but it is released only in onDestroy.
            mediaPlayer.stop();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released before the superclass teardown, so no playback outlives the
        // activity.
        mediaPlayer.release();
        super.onDestroy();
    }
}
