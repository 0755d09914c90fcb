/*
 * Covers the paths where DownloadModule does nothing or falls back, plus audio focus and
 * AudioPlayerActivity's own controls. Setup registers vid1 with itag 140 and no140 with only itag
 * 18, and adds song 3 to MediaStore. Storage permission is granted only where a test calls
 * grantStorage.
 */
package com.ixbelor.muzikevreni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageButton;

import com.ixbelor.muzikevreni.utils.MusicPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/** Missing permission, activity, stream or song; audio focus; AudioPlayerActivity's controls. */
@RunWith(RobolectricTestRunner.class)
public class EdgeCasesTest {
    AndroidHost host;

    @Before
    public void start() throws Exception {
        host = new AndroidHost();
        AndroidHost.watchPages.put("vid1", DownloadModuleTest.WATCH_PAGE);
        // This page is a single itag 18 entry, and "unknown" has no page at all, so the loopback
        // server answers it with 404.
        AndroidHost.watchPages.put("no140", "{\"itag\":18,\"url\":\"http://media.test/18\"}");
        host.addSong(3, "Title", "Artist", "Album", "/sdcard/Music/a.mp3");
    }

    @Test
    public void withoutStoragePermissionSongsAreEmptyAndDownloadAsksForIt() {
        Object[][] result = new Object[1][];
        // Without permission, the success callback still runs, with an empty list.
        host.module.getSongs(args -> result[0] = args, args -> { });
        host.module.downloadMusic(DownloadModuleTest.item("vid1", "Song 1"));
        host.idle(0);

        assertEquals(List.of(), result[0][0]);
        // Nothing is queued; the only effect is MainActivity's permission request.
        assertEquals(0, host.downloads().getRequestCount());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(host.mainActivity.get()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void withoutCurrentActivitySearchLoadsNothingAndPlayMusicShowsToast() throws Exception {
        // Pausing MainActivity leaves no current activity. search then makes no WebView, so
        // finishSearchPage returns null, and playMusic shows the toast without creating a player.
        host.mainActivity.pause();
        host.module.search("x");
        host.module.playMusic(DownloadModuleTest.item("vid1", "Song 1"));

        assertNull(host.finishSearchPage("<html></html>"));
        assertEquals("Beklenmedik bir hata oluştu, Uygulamayı kapatıp tekrar deneyiniz", ShadowToast.getTextOfLatestToast());
        assertTrue(host.players.isEmpty());
    }

    @Test
    public void watchPageWithoutItag140OrUnreachablePlaysAndQueuesNothing() {
        host.grantStorage();
        // Both ids go through play and download, and none of the four calls creates a player,
        // queues a download or sends an event.
        for (String youtubeId : new String[]{"no140", "unknown"}) {
            host.module.playMusic(DownloadModuleTest.item(youtubeId, "Song"));
            host.module.downloadMusic(DownloadModuleTest.item(youtubeId, "Song"));
        }
        host.idle(0);

        assertTrue(host.players.isEmpty());
        assertEquals(0, host.downloads().getRequestCount());
        assertEquals(List.of(), host.events);
    }

    @Test
    public void unknownSongIdStartsNothingAndKnownOnePlaysInMiniPlayer() {
        // Id 99 is not in the provider, so nothing starts and a message is logged under the
        // DownloadModule tag.
        host.module.playSongFromDevice(99);
        MusicPlayer musicPlayer = MusicPlayer.getInstance(host.mainActivity.get());
        // The same unknown id in the mini player creates no player, while id 3 plays its file
        // there.
        musicPlayer.setCurrentItem(99);

        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertNotNull(ShadowLog.getLogsForTag("DownloadModule").get(0).msg);
        assertTrue(host.players.isEmpty());
        musicPlayer.setCurrentItem(3);
        host.idle(0);
        assertEquals(DataSource.toDataSource("file:///sdcard/Music/a.mp3"), shadowOf(host.players.get(0)).getDataSource());
    }

    @Test
    public void transientFocusLossPausesUntilGainButPermanentLossStaysPaused() {
        Activity activity = DownloadModuleTest.playVid1(host);
        ImageButton playPause = activity.findViewById(R.id.play_pause_button);
        // Pausing and resuming leaves playback on, and the focus listener is taken from the last
        // audio focus request.
        playPause.performClick();
        playPause.performClick();
        MediaPlayer player = host.players.get(0);
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;

        // A transient loss pauses and a later gain resumes, but after a permanent loss a gain
        // leaves playback paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(player.isPlaying());
    }

    @Test
    public void audioPlayerActivityPausesAndFinishesOnCancelOrAtTheEnd() {
        host.module.playSongFromDevice(3);
        // Two screens share one intent, each with its own player: players 0 and 1.
        Activity cancelled = Robolectric.buildActivity(AudioPlayerActivity.class, shadowOf(host.app).getNextStartedActivity()).setup().get();
        Activity ended = Robolectric.buildActivity(AudioPlayerActivity.class, cancelled.getIntent()).setup().get();
        host.idle(0);
        ImageButton playPause = cancelled.findViewById(R.id.play_pause_button);

        playPause.performClick();
        assertFalse(host.players.get(0).isPlaying());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        // Cancel finishes only its own screen. The other finishes once idle(1000) plays its 1000
        // ms track to the end.
        cancelled.findViewById(R.id.cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertFalse(ended.isFinishing());
        host.idle(1000);
        assertTrue(ended.isFinishing());
    }
}
