/*
 * Each test gets a fresh AndroidHost and registers WATCH_PAGE as vid1's watch page. Tests call
 * DownloadModule the way JS would, then idle the main looper before checking results. They check
 * the events sent to JS, the MediaPlayers created, the queued downloads, the started intents and
 * the overlay's views in MainActivity.
 */
package com.ixbelor.muzikevreni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Map;

/** Each of DownloadModule's calls as JS makes it, and the mini player's controls. */
@RunWith(RobolectricTestRunner.class)
public class DownloadModuleTest {
    static final String WATCH_PAGE = "{\"formats\":[{\"itag\":18,\"url\":\"http://media.test/18\"},"
            + "{\"itag\":140,\"url\":\"http:\\/\\/media.test\\/140?a=1\\u0026b=2\"}]}";
    static final String STREAM_140 = "http://media.test/140?a=1&b=2";

    AndroidHost host;

    @Before
    public void start() throws Exception {
        host = new AndroidHost();
        // watchPages is static and shared by every test, and this put overwrites any earlier page
        // for vid1.
        AndroidHost.watchPages.put("vid1", WATCH_PAGE);
    }

    /**
     * Builds the map that JS passes to playMusic and downloadMusic, with the author and thumbnail
     * fixed.
     */
    static WritableMap item(String youtubeId, String title) {
        WritableMap item = Arguments.createMap();
        item.putString("youtubeId", youtubeId);
        item.putString("title", title);
        item.putString("authorTitle", "Author");
        item.putString("thumbnailUri", "http://media.test/thumb.jpg");
        return item;
    }

    /** Plays vid1 in the mini player and returns the activity it overlays. */
    static Activity playVid1(AndroidHost host) {
        host.module.playMusic(item("vid1", "Song 1"));
        // Lets posted work finish, so the overlay and player exist before the caller inspects
        // them.
        host.idle(0);
        return host.mainActivity.get();
    }

    @Test
    public void startReachesDownloadModuleByNameWithMainActivityCurrent() {
        assertNotNull(host.module);
        // Starting the app fills MainApplication's static context and handler.
        assertSame(host.app, MainApplication.applicationContext);
        assertNotNull(MainApplication.applicationHandler);
        assertSame(host.mainActivity.get(), host.app.getReactNativeHost().getReactContext().getCurrentActivity());
    }

    @Test
    public void searchLoadsResultsPageAndSendsItemsFound() throws Exception {
        // The keyword is chosen to show the encoding: the space becomes + and & becomes %26 in the
        // expected URL.
        host.module.search("a b&c");
        // The first item has no heading and yields no result. The second gives id x1 from its
        // href's v= parameter, the title from h4 and the author from the byline div.
        String url = host.finishSearchPage("<html><body><div class=\"item\">no heading</div><div class=\"item\"><a href=\"/watch?v=x1\">"
                + "<h4>Title 1</h4></a><div><div class=\"subhead\"><div class=\"compact-media-item-byline small-text\">"
                + "Author 1</div></div></div></div></body></html>");

        assertEquals("https://m.youtube.com/results?search_query=a+b%26c", url);
        assertEquals(List.of("ItemsFound"), host.events);
        assertEquals(List.of(Map.of("title", "Title 1", "id", "x1", "authorTitle", "Author 1")), host.eventData.get(0));
    }

    @Test
    public void playMusicStreamsItag140InOverlay() {
        Activity activity = playVid1(host);

        assertSame(host.mainActivity.get(), activity);
        assertEquals("Song 1", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Author", ((TextView) activity.findViewById(R.id.subtitle)).getText().toString());
        // The player streams the itag 140 URL, not itag 18's.
        assertEquals(DataSource.toDataSource(STREAM_140), shadowOf(host.players.get(0)).getDataSource());
        assertTrue(host.players.get(0).isPlaying());
        assertEquals(List.of("onPlayerStart"), host.events);

        // a second song releases the first player; after rotation the overlay is on the new activity
        playVid1(host);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(host.players.get(0)).getState());
        host.mainActivity.recreate();
        assertEquals("Song 1", ((TextView) playVid1(host).findViewById(R.id.title)).getText().toString());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(host.players.get(1)).getState());
        assertTrue(host.players.get(2).isPlaying());
    }

    @Test
    public void miniPlayerPausesResumesAndCancels() {
        Activity activity = playVid1(host);
        ImageButton playPause = activity.findViewById(R.id.play_pause_button);

        // The first click pauses and shows the play arrow; the second resumes and shows the pause
        // icon.
        playPause.performClick();
        assertFalse(host.players.get(0).isPlaying());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertTrue(host.players.get(0).isPlaying());
        assertEquals(R.drawable.ic_pause_white_24dp, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.cancel).performClick();
        // The title view being gone shows the overlay was removed from the activity.
        assertNull(activity.findViewById(R.id.title));
        assertEquals(List.of("onPlayerStart", "onPlayerCancel"), host.events);
    }

    @Test
    public void miniPlayerClosesAtEndOfTrack() {
        Activity activity = playVid1(host);
        // 1000 ms matches the duration AndroidHost gives every data source, so playback completes.
        host.idle(1000);

        assertNull(activity.findViewById(R.id.title));
        assertEquals(List.of("onPlayerStart", "onPlayerCancel"), host.events);
    }

    @Test
    public void downloadMusicQueuesItag140AsMp3InDownloads() {
        // Without this grant, downloadMusic only asks for permission and queues nothing.
        host.grantStorage();
        host.module.downloadMusic(item("vid1", "Song 1"));
        host.idle(0);

        ShadowDownloadManager downloads = host.downloads();
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(STREAM_140, request.getUri().toString());
        assertEquals("Song 1", request.getTitle());
        assertEquals("Muzik Evreni", request.getDescription());
        // The file is named after the item's title, with an .mp3 extension, in the Download
        // directory.
        assertTrue(request.getDestination().getPath().endsWith("/Download/Song 1.mp3"));
    }

    @Test
    public void getSongsListsDeviceMusic() {
        host.grantStorage();
        host.addSong(3, "Title", "Artist", "Album", "/sdcard/Music/a.mp3");
        Object[][] result = new Object[1][];
        host.module.getSongs(args -> result[0] = args, args -> { });

        // The album comes back under the key albumName, and the id comes back as the Integer 3.
        assertEquals(List.of(Map.of("id", 3, "title", "Title", "artist", "Artist", "albumName", "Album")), result[0][0]);
    }

    @Test
    public void playSongFromDevicePlaysFileInAudioPlayerActivity() {
        host.addSong(3, "Title", "Artist", "Album", "/sdcard/Music/a.mp3");
        // The app only records the intent, so the test builds AudioPlayerActivity from it.
        host.module.playSongFromDevice(3);
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), intent.getComponent().getClassName());

        Activity player = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
        host.idle(0);
        assertEquals("a.mp3", ((TextView) player.findViewById(R.id.title)).getText().toString());
        // The data source is a file URI made from the row's _data path.
        assertEquals(DataSource.toDataSource("file:///sdcard/Music/a.mp3"), shadowOf(host.players.get(0)).getDataSource());
        assertTrue(host.players.get(0).isPlaying());
    }

    @Test
    public void rateOpensStorePage() {
        host.module.rate();

        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store URI carries the app's package name.
        assertEquals("market://details?id=com.ixbelor.muzikevreni", intent.getDataString());
    }
}
