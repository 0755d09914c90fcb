/*
 * Runs a small in-activity player bar that streams a URL or plays a local file. A singleton tied
 * to one activity inflates layout_player into that activity's content view. PreviewPlayer, a
 * MediaPlayer subclass, forwards its callbacks to the singleton. Callers use
 * getInstance(activity), then optionally setReactContext, then setCurrentItem. Playback starts
 * later in onPrepared. Completion or cancel releases the player, detaches the view and emits
 * "onPlayerCancel"; setCurrentItem emits "onPlayerStart". Play, pause and audio focus changes all
 * act on the same mediaPlayer field.
 */
package com.ixbelor.muzikevreni.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixbelor.muzikevreni.MainApplication;
import com.ixbelor.muzikevreni.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

public class MusicPlayer implements View.OnClickListener {

    public enum FILE {
        ONLINE,
        DEVICE
    }

    /**
     * setMusicPlayer must run before setDataSourceAndPrepare, because it supplies the activity
     * used as the data source context.
     */
    private static class PreviewPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        private Activity mActivity;
        private MusicPlayer musicPlayer;

        public void setMusicPlayer(MusicPlayer musicPlayer) {
            this.musicPlayer = musicPlayer;
            this.mActivity = musicPlayer.getActivity();
            setOnPreparedListener(this);
            setOnErrorListener(this);
            setOnCompletionListener(this);
        }

        public void setDataSourceAndPrepare(Uri uri) throws IllegalArgumentException,
                SecurityException, IllegalStateException, IOException {
            setDataSource(this.mActivity, uri);
            // prepareAsync returns at once; playback starts only when onPrepared fires.
            prepareAsync();
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            this.musicPlayer.onPrepared(mp);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            this.musicPlayer.onCompletion(mp);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true marks the error as handled, so MediaPlayer does not go on to call
            // onCompletion.
            return this.musicPlayer.onError(mp, what, extra);
        }
    }

    /**
     * Guards addView, which would throw if the view already had a parent.
     */
    private boolean isPlayerAttachedToWindow = false;
    private boolean prepared = false;
    /**
     * Set only when a transient focus loss paused playback, so a later focus gain knows to resume.
     */
    private boolean pausedByTransientLossOfFocus;

    private PreviewPlayer mediaPlayer;
    private View musicPlayerView;
    private ViewGroup parent;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView imageView;
    private ImageButton playPauseButton;
    private ImageButton cancelButton;
    private Activity activity;
    private ReactContext reactContext;
    private AudioManager audioManager;
    private Handler handler;

    private static volatile MusicPlayer Instance = null;

    /**
     * A call with another activity than the instance's (one recreated on rotation, say) cancels
     * that instance and makes a new one for the activity passed in.
     */
    public static MusicPlayer getInstance(Activity activity) {
        MusicPlayer localInstance = Instance;
        // A different activity (one recreated on rotation, say) fails the check, so the old
        // instance is cancelled and a new one is built.
        if (localInstance == null || localInstance.getActivity() != activity) {
            synchronized (MusicPlayer.class) {
                localInstance = Instance;
                if (localInstance == null || localInstance.getActivity() != activity) {
                    if (localInstance != null)
                        localInstance.cancel();
                    Instance = localInstance = new MusicPlayer(activity);
                }
            }
        }
        return localInstance;
    }

    /**
     * new Handler() binds to the calling thread's looper, so construction needs a thread that has
     * a Looper.
     */
    private MusicPlayer(Activity activity) {
        setActivity(activity);

        parent = getActivity().findViewById(android.R.id.content);
        // attachToRoot is false; the view is added to parent only in setCurrentItem.
        musicPlayerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_player, parent, false);
        titleView = musicPlayerView.findViewById(R.id.title);
        subtitleView = musicPlayerView.findViewById(R.id.subtitle);
        playPauseButton = musicPlayerView.findViewById(R.id.play_pause_button);
        cancelButton = musicPlayerView.findViewById(R.id.cancel);
        imageView = musicPlayerView.findViewById(R.id.player_image_view);

        playPauseButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // While this activity is in front, the volume keys adjust the music stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        handler = new Handler();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Plays a local file by MediaStore id; a missing row gives a null path, and nothing is played.
     */
    public MusicPlayer setCurrentItem(int songId) {
        String path = getFilePath(songId);
        if (path == null)
            return this;
        Log.d("MusicPlayer",path);
        // Local items get an empty title and subtitle and no image.
        return setCurrentItem("", "", null, path, FILE.DEVICE);
    }

    public MusicPlayer setCurrentItem(String title, String subTitle, String imageUri, String path, FILE fileType) {

        // The old player is released before a new one replaces it.
        prepared = false;
        if (mediaPlayer != null)
            mediaPlayer.release();

        // Only the first item, or the first after a cancel, attaches the bar.
        if (!isPlayerAttachedToWindow) {
            parent.addView(musicPlayerView);
            isPlayerAttachedToWindow = true;
        }

        /*Bind music item info to view*/
        titleView.setText(title);
        subtitleView.setText(subTitle);
        Picasso.with(imageView.getContext()).load(imageUri).into(imageView);

        /*set media player settings and bind*/
        PreviewPlayer player = (PreviewPlayer) activity.getLastNonConfigurationInstance();
        // When the activity hands back a retained PreviewPlayer, it is reused and only rebound to
        // this instance; path and fileType are then not applied.
        if (player == null) {
            mediaPlayer = new PreviewPlayer();
            mediaPlayer.setMusicPlayer(this);
            try {
                mediaPlayer.setDataSourceAndPrepare(fileType == FILE.DEVICE ? Uri.fromFile(new File(path)) : Uri.parse(path));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            mediaPlayer = player;
            mediaPlayer.setMusicPlayer(this);
        }

        // The start event is sent at once, before preparation has finished.
        sendPlayerEventToReact("onPlayerStart");
        return this;
    }

    /**
     * Without a context, sendPlayerEventToReact skips every event.
     */
    public MusicPlayer setReactContext(ReactContext reactContext) {
        this.reactContext = reactContext;
        return this;
    }

    private void onPrepared(MediaPlayer mp) {
        // Nothing plays before this flag is set; isPrepared reports it.
        this.prepared = true;
        mediaPlayer = (PreviewPlayer) mp;
        mediaPlayer.start();
    }

    private void onCompletion(MediaPlayer mp) {
        // The end of a track runs the full cancel, so the bar disappears and "onPlayerCancel" is
        // emitted.
        cancel();
    }

    private boolean onError(MediaPlayer mp, int what, int extra) {
        return true;
    }

    public boolean isPrepared() {
        return this.prepared;
    }

    public void play() {
        // Focus is requested as transient gain; the listener below pauses and resumes on later
        // focus changes.
        audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mediaPlayer.start();
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * A second call finds mediaPlayer null and skips the release, but it still emits
     * "onPlayerCancel" again.
     */
    public void cancel() {

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
            audioManager.abandonAudioFocus(audioFocusChangeListener);
        }

        // The view is detached from whatever parent it has at the moment, not from the stored
        // parent field.
        ViewGroup viewGroup = (ViewGroup) musicPlayerView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(musicPlayerView);
            isPlayerAttachedToWindow = false;
        }

        sendPlayerEventToReact("onPlayerCancel");
    }

    private void sendPlayerEventToReact(String eventName) {

        if (reactContext == null)
            return;

        WritableMap params = Arguments.createMap();
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    private void updatePausePlay() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        }
    }

    @Override
    public void onClick(View v) {
        // A pause from the button leaves pausedByTransientLossOfFocus false, so a later focus gain
        // does not resume playback.
        if (v.getId() == R.id.play_pause_button) {
            if (mediaPlayer == null) {
                return;
            }

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                play();
            }
            // The icon is set from isPlaying after the toggle, so it shows the new state.
            updatePausePlay();
        } else if (v.getId() == R.id.cancel) {
            cancel();
        }
    }

    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (mediaPlayer == null) {
                        // With no player left, the focus is given up instead of being acted on.
                        audioManager.abandonAudioFocus(this);
                    } else {
                        switch (focusChange) {
                            case AudioManager.AUDIOFOCUS_GAIN:
                                // Resume only if playback was paused by a transient focus loss.
                                if (pausedByTransientLossOfFocus) {
                                    pausedByTransientLossOfFocus = false;
                                    play();
                                }
                                break;
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                                if (mediaPlayer.isPlaying()){
                                    pausedByTransientLossOfFocus = true;
                                    mediaPlayer.pause();
                                }
                                break;
                            // A permanent loss pauses and clears the flag, so a later gain does
                            // not restart playback.
                            case AudioManager.AUDIOFOCUS_LOSS:
                                pausedByTransientLossOfFocus = false;
                                mediaPlayer.pause();
                                break;
                        }
                    }
                }
            };

    /**
     * Same lookup as DownloadModule.getFilePath: it returns the DATA path of the last matching
     * row, or null when there is no cursor or no row.
     */
    public String getFilePath(int itemId) {

        String[] projections = {MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.DATA};
        String selection = MediaStore.Files.FileColumns._ID + " IN (" + itemId + ")";
        ContentResolver contentResolver = MainApplication.applicationContext.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projections, selection, null, null);
        String filePath = null;
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                filePath = cursor.getString(1);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return filePath;
    }
}
