package com.ixbelor.muzikevreni;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.facebook.react.ReactNativeHost;
import com.ixbelor.muzikevreni.modules.DownloadModule;
import com.ixbelor.muzikevreni.utils.Downloader;
import com.ixbelor.muzikevreni.utils.MusicPlayer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays the Android host's part that Robolectric leaves out, for the example and the tests: a
 * MediaStore over in-memory SQLite, youtube.com on a loopback proxy server, the WebView's page
 * load, media info for every data source, and the user's answer to the permission dialog. The app
 * itself starts as Android starts it: MainApplication from the manifest, then MainActivity.
 */
public class AndroidHost {
    /** Watch pages served as http://youtube.com/watch?v=ID, by id; an unknown id gets 404. */
    public static final Map<String, String> watchPages = new ConcurrentHashMap<>();
    /**
     * Static, so one loopback server serves every test in the JVM and is started only once.
     */
    private static HttpServer youtube;

    public final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    /**
     * This list and eventData run in parallel, and index i of each is the same JS event.
     */
    public final List<String> events = new ArrayList<>();
    public final List<Object> eventData = new ArrayList<>();
    /**
     * Every MediaPlayer is kept in creation order, including AudioPlayerActivity's, and tests pick
     * players by that index.
     */
    public final List<MediaPlayer> players = new ArrayList<>();
    public final ActivityController<MainActivity> mainActivity;
    public final DownloadModule module;

    public AndroidHost() throws Exception {
        startProcess();
        // doInBackground runs at once on the caller's thread. Anything posted back to the main
        // thread still waits for idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every data source lasts 1000 ms, so idle(1000) reaches the end of any track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Must come before MainActivity is built so every MediaStore query reaches this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // setup() runs create, start and resume, so MainActivity is on the bus and is the current
        // activity.
        mainActivity = Robolectric.buildActivity(MainActivity.class).setup();
        ReactNativeHost host = app.getReactNativeHost();
        host.getReactContext().setJSEventListener((name, data) -> {
            events.add(name);
            eventData.add(data);
        });
        // Looked up by name, as JS would.
        module = (DownloadModule) host.getNativeModule("DownloadModule");
    }

    /** Each test is a new process: the app's singletons start empty, youtube.com is this machine. */
    private static synchronized void startProcess() throws Exception {
        for (Class<?> singleton : new Class<?>[]{Downloader.class, MusicPlayer.class}) {
            // The field must stay named "Instance", or getDeclaredField throws
            // NoSuchFieldException.
            Field instance = singleton.getDeclaredField("Instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        if (youtube == null) {
            // Port 0 lets the system choose a free port on loopback.
            youtube = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            youtube.createContext("/watch", exchange -> {
                // The query must be exactly v=ID. The id is what is left after removing "v=", so
                // "v=vid1" gives "vid1".
                String page = watchPages.get(exchange.getRequestURI().getQuery().replace("v=", ""));
                byte[] body = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
                // A length of -1 sends no body, for both the 404 and an empty page.
                exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            youtube.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(youtube.getAddress().getPort()));
    }

    /**
     * Only these columns are set; track, duration, album_id and artist_id stay null.
     */
    public void addSong(long id, String title, String artist, String album, String path) {
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media._ID, id);
        song.put(MediaStore.Audio.Media.TITLE, title);
        song.put(MediaStore.Audio.Media.ARTIST, artist);
        song.put(MediaStore.Audio.Media.ALBUM, album);
        song.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        song.put(MediaStore.MediaColumns.DATA, path);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
    }

    /** The user allows storage in the permission dialog. */
    public void grantStorage() {
        // Grants the permission directly; no dialog is shown.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The system's download queue. */
    public ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Runs what the main thread has due after the given time. */
    public void idle(long millis) {
        // Moves the main looper's clock forward and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The WebView that search created finishes loading: its client's page-finished callback runs
     * and the page's HTML reaches the HtmlViewer interface. Returns the loaded URL, or null when
     * search made no WebView.
     */
    public String finishSearchPage(String html) throws Exception {
        // Lets search's posted work run first, so the WebView exists.
        idle(0);
        // Reads DownloadModule's private field by name, so renaming that field breaks this.
        Field field = DownloadModule.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView webView = (WebView) field.get(module);
        if (webView == null) {
            return null;
        }
        ShadowWebView shadow = shadowOf(webView);
        String url = shadow.getLastLoadedUrl();
        // The shadow loads no page, so the client's callback is called here.
        shadow.getWebViewClient().onPageFinished(webView, url);
        Object htmlViewer = shadow.getJavascriptInterface("HtmlViewer");
        Method showHtml = htmlViewer.getClass().getMethod("showHTML", String.class);
        showHtml.setAccessible(true);
        // The HTML reaches the page's interface just as the page's script would send it.
        showHtml.invoke(htmlViewer, html);
        return url;
    }

    /** MediaStore's audio table: the columns the app reads, whatever the URI below "media". */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // An in-memory database, lost with the provider, so each test starts with no songs.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, track INTEGER, duration INTEGER, "
                    + "album_id INTEGER, album TEXT, artist_id INTEGER, artist TEXT, is_music INTEGER, _data TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored; every audio URI reads this one table.
            return db.query("audio", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned URI ends in the new row's id, which is the _ID given in values.
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is deleted or updated, and both return 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
