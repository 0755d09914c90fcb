/*
 * Runs one scripted session and prints each call with what came of it; nothing is asserted. Songs
 * from songs.csv go into the in-memory MediaStore first. getSongs and downloadMusic then run
 * without storage permission, and the same calls repeat after it is granted. Later steps depend on
 * earlier ones: the search results feed playMusic, and playMusic's item is reused for
 * downloadMusic. The run then searches, plays and cancels the first result, queues its download,
 * and calls rate.
 */
package com.ixbelor.muzikevreni;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * The start: Robolectric runs the app, and this plays its JS side, calling DownloadModule in
 * order with the inputs in example/ (-Dexample.dir) and printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    /**
     * Built at the start of run and read by player().
     */
    AndroidHost host;

    void print(String call, Object result) {
        System.out.println("> " + call + "\n  " + result);
    }

    /**
     * Reports the views' text and whether the most recently created MediaPlayer is playing, so at
     * least one player must exist when this is called.
     */
    String player(Activity activity) {
        return "title=" + ((TextView) activity.findViewById(R.id.title)).getText()
                + " subtitle=" + ((TextView) activity.findViewById(R.id.subtitle)).getText()
                + " playing=" + host.players.get(host.players.size() - 1).isPlaying();
    }

    @Test
    public void run() throws Exception {
        Path dir = Path.of(System.getProperty("example.dir", "example"));
        host = new AndroidHost();
        List<String> csv = Files.readAllLines(dir.resolve("songs.csv"));
        // The first line is a header and is skipped. Each row is id,title,artist,album,path, split
        // on plain commas, so no field may contain a comma.
        for (String line : csv.subList(1, csv.size())) {
            String[] song = line.split(",");
            host.addSong(Long.parseLong(song[0]), song[1], song[2], song[3], song[4]);
        }
        print("start", "DownloadModule: " + host.module + ", current activity: "
                + host.app.getReactNativeHost().getReactContext().getCurrentActivity());
        // A one-slot array lets the callback lambda store its arguments, and songs[0][0] is the
        // first one passed back.
        Object[][] songs = new Object[1][];
        host.module.getSongs(args -> songs[0] = args, args -> { });
        print("getSongs (no storage permission)", songs[0][0]);
        WritableMap request = Arguments.createMap();
        host.module.downloadMusic(request);
        // Runs posted main-thread work, so the bus event reaches MainActivity and its permission
        // request is recorded.
        host.idle(0);
        print("downloadMusic (no storage permission)", "MainActivity asks for "
                + List.of(shadowOf(host.mainActivity.get()).getLastRequestedPermission().requestedPermissions));

        host.grantStorage();
        host.module.getSongs(args -> songs[0] = args, args -> { });
        print("getSongs", songs[0][0]);
        // The song map holds the id as an Integer, which is why the cast below works.
        Object firstSong = ((Map<?, ?>) ((List<?>) songs[0][0]).get(0)).get("id");
        host.module.playSongFromDevice((Integer) firstSong);
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        // Robolectric only records the started intent, so the player activity is built from it by
        // hand.
        Activity audioPlayer = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
        host.idle(0);
        print("playSongFromDevice(" + firstSong + ")", "started " + intent.getComponent().getShortClassName() + " with "
                + intent.getData() + "\n  AudioPlayerActivity: " + player(audioPlayer));

        String keyword = System.getProperty("keyword", "barış manço");
        host.module.search(keyword);
        // The search page is completed with the saved results HTML, and the loaded URL is printed
        // with the events it produced.
        String url = host.finishSearchPage(Files.readString(dir.resolve("results.html")));
        print("search(" + keyword + ")", url + "\n  " + host.events + " " + host.eventData);

        // The first event's data is the list of found items, and its first entry supplies the id,
        // title and author used below.
        Map<?, ?> first = (Map<?, ?>) ((List<?>) host.eventData.get(0)).get(0);
        // The watch page is registered under that id before playMusic, so the loopback server
        // answers 200 instead of 404.
        AndroidHost.watchPages.put((String) first.get("id"), Files.readString(dir.resolve("watch.html")));
        WritableMap item = Arguments.createMap();
        item.putString("title", (String) first.get("title"));
        item.putString("authorTitle", (String) first.get("authorTitle"));
        item.putString("youtubeId", (String) first.get("id"));
        item.putString("thumbnailUri", "http://i.ytimg.com/vi/" + first.get("id") + "/default.jpg");
        // Clearing the events list makes the next print show only what playMusic and the controls
        // sent.
        host.events.clear();
        host.module.playMusic(item);
        host.idle(0);
        Activity activity = host.mainActivity.get();
        print("playMusic(" + first.get("id") + ")", host.events + " " + player(activity));
        activity.findViewById(R.id.play_pause_button).performClick();
        print("press play/pause", player(activity));
        activity.findViewById(R.id.cancel).performClick();
        print("press cancel", host.events + " overlay shown: " + (activity.findViewById(R.id.title) != null));

        host.module.downloadMusic(item);
        host.idle(0);
        ShadowDownloadManager downloads = host.downloads();
        // The newest request is at count minus one, which is the one downloadMusic just queued.
        ShadowDownloadManager.ShadowRequest queued = shadowOf(downloads.getRequest(downloads.getRequestCount() - 1));
        print("downloadMusic(" + first.get("id") + ")", "queued \"" + queued.getTitle() + "\" from " + queued.getUri()
                + " to " + queued.getDestination());

        host.module.rate();
        intent = shadowOf(host.app).getNextStartedActivity();
        // getNextStartedActivity gives null when rate started nothing.
        print("rate", intent == null ? "nothing opened" : intent.getAction() + " " + intent.getData());
    }
}
