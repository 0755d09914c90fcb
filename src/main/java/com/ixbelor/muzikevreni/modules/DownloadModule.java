/*
 * Exposes a React Native native module that JS calls to search, stream, download and play music.
 * downloadMusic and playMusic build a YouTube watch URL and let YouTubeExtractor resolve it
 * asynchronously; the stream found under itag 140 then goes to Downloader or MusicPlayer. getSongs
 * and playSongFromDevice work on audio already indexed in MediaStore. search loads the mobile
 * results page in an off-screen WebView and reads the page's HTML back through a JavaScript
 * bridge, parses it with Jsoup and emits the hits to JS as an "ItemsFound" event. Extraction
 * failures are swallowed, so JS gets no error back from these calls.
 */
package com.ixbelor.muzikevreni.modules;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixbelor.muzikevreni.AudioPlayerActivity;
import com.ixbelor.muzikevreni.MainApplication;
import com.ixbelor.muzikevreni.PermissionRequestEvent;
import com.ixbelor.muzikevreni.loader.Song;
import com.ixbelor.muzikevreni.loader.SongLoader;
import com.ixbelor.muzikevreni.utils.BusProvider;
import com.ixbelor.muzikevreni.utils.Downloader;
import com.ixbelor.muzikevreni.utils.MusicPlayer;

import java.io.File;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Search and play results reach JS only through device events or other objects, never through a
 * return value.
 */
public class DownloadModule extends ReactContextBaseJavaModule {

    private static final String TAG = "DownloadModule";
    /**
     * Each search call makes a new WebView and overwrites this reference.
     */
    private WebView webView;
    /**
     * Kept so MusicPlayer can emit its player events to JS.
     */
    private ReactContext reactContext;

    public DownloadModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JS reaches this module as NativeModules.DownloadModule.
        return DownloadModule.TAG;
    }

    @ReactMethod
    public void downloadMusic(ReadableMap config) {


        // When write storage permission is missing, a PermissionRequestEvent is posted on the main
        // thread through the bus and nothing is downloaded. JS has to call again once the
        // permission is granted.
        if (ContextCompat.checkSelfPermission(getReactApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            MainApplication.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getInstance().post(new PermissionRequestEvent());
                }
            });
            return;
        }

        // config must contain the keys "youtubeId" and "title".
        final String youtubeId = config.getString("youtubeId");
        final String title = config.getString("title");
        String youtubeUrl = String.format("http://youtube.com/watch?v=%s", youtubeId);
        // Extraction runs asynchronously and onExtractionComplete fires later. A null ytFiles
        // means no streams were found, and the call then ends silently.
        new YouTubeExtractor(getReactApplicationContext()) {
            @Override
            protected void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                if (ytFiles != null) {
                    try {
                        int itag = 140;
                        // When no entry exists for itag 140, get returns null, getUrl throws, and
                        // the catch below drops the request without a download.
                        String downloadUrl = ytFiles.get(itag).getUrl();
                        // The title becomes the downloaded file's name.
                        Downloader.getInstance().download(title, downloadUrl);
                    } catch (Exception e) {
                    }
                }
            }
        }.extract(youtubeUrl, true, true);

    }

    @ReactMethod
    public void playMusic(ReadableMap config) {
        // config must contain "title", "thumbnailUri", "authorTitle" and "youtubeId".
        final String title = config.getString("title");
        final String thumbnailUri = config.getString("thumbnailUri");
        final String authorTitle = config.getString("authorTitle");
        final String youtubeId = config.getString("youtubeId");
        String youtubeUrl = String.format("http://youtube.com/watch?v=%s", youtubeId);
        new YouTubeExtractor(getReactApplicationContext()) {
            @Override
            protected void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                if (ytFiles != null) {
                    try {

                        // MusicPlayer inflates its view into the current activity, so without one
                        // the call only shows a long toast.
                        if (getCurrentActivity() == null) {
                            Toast.makeText(getReactApplicationContext(), "Beklenmedik bir hata oluştu, Uygulamayı kapatıp tekrar deneyiniz", Toast.LENGTH_LONG).show();
                            return;
                        }

                        int itag = 140;
                        String downloadUrl = ytFiles.get(itag).getUrl();
                        // The stream URL is played directly as an online source; the singleton
                        // is made anew when the current activity has changed.
                        MusicPlayer.getInstance(getCurrentActivity()).setReactContext(reactContext).setCurrentItem(title, authorTitle, thumbnailUri, downloadUrl, MusicPlayer.FILE.ONLINE);
                    } catch (Exception e) {
                    }
                }
            }
        }.extract(youtubeUrl, true, true);
    }

    @ReactMethod
    public void getSongs(Callback successCallback, Callback errorCallback) {


        // When the permission check below fails, the success callback receives this array empty.
        // The error callback is never invoked.
        WritableNativeArray songs = new WritableNativeArray();

        if (ContextCompat.checkSelfPermission(getReactApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            for (Song song : SongLoader.getAllSongs(getReactApplicationContext())) {
                WritableMap songContainer = new WritableNativeMap();
                // The long id is cast to int, so an id beyond the int range would reach JS
                // wrapped.
                songContainer.putInt("id", (int) song.id);
                songContainer.putString("title", song.title);
                songContainer.putString("artist", song.artistName);
                songContainer.putString("albumName", song.albumName);
                songs.pushMap(songContainer);
            }
        }
        successCallback.invoke(songs);
    }

    @ReactMethod
    @UiThread
    public void playSongFromDevice(int songId) {
        // Any failure is only logged. A missing MediaStore row, for example, gives a null path,
        // and new File(null) then throws.
        try {
            String filePath = getFilePath(songId);
            Intent intent = new Intent(getReactApplicationContext(), AudioPlayerActivity.class);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.fromFile(new File(filePath)));
            getReactApplicationContext().startActivity(intent);
        } catch (Exception e) {
            Log.e(DownloadModule.TAG, e.toString());
        }
    }

    @ReactMethod
    @UiThread
    public void search(final String keyword) {

        // An activity is needed both to reach the UI thread and as the WebView's context, so
        // without one the search is dropped.
        if (getCurrentActivity() == null)
            return;


        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // spaces become '+', any other reserved character is percent-encoded
                String searchUrl = String.format("https://m.youtube.com/results?search_query=%s", Uri.encode(keyword.replace(" ", "+"), "+"));

                // The WebView is never attached to a layout; it exists only to run the page and
                // hand back its HTML.
                webView = new WebView(getCurrentActivity());
                WebSettings webSettings = webView.getSettings();
                // JavaScript must be on for the javascript: URL injected in onPageFinished to run.
                webSettings.setJavaScriptEnabled(true);

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Each time a page finishes loading, the whole html element is serialized
                        // and passed to HtmlViewer.showHTML.
                        view.loadUrl("javascript:window.HtmlViewer.showHTML" +
                                "('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    }
                });

                // The bridge is registered before loadUrl, so the name HtmlViewer exists once the
                // page loads.
                webView.addJavascriptInterface(new WebViewInterface(), "HtmlViewer");
                webView.loadUrl(searchUrl);
            }
        });
    }

    /**
     * JS receives the array by listening for "ItemsFound" on the device event emitter.
     */
    private void sendItemsToReactNative(WritableArray params) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("ItemsFound", params);
    }

    @ReactMethod
    public void rate() {

        try {
            // When no app handles the market URI, startActivity throws ActivityNotFoundException
            // and the call does nothing.
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, getMarketUri(getReactApplicationContext()));
            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getReactApplicationContext().startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
        }
    }


    private static Uri getMarketUri(Context context) {
        return Uri.parse("market://details?id=" + context.getPackageName());
    }

    /**
     * Looks up the DATA column for one audio row by id. An itemId of 7 gives the selection "_id IN
     * (7)". The method returns null when the query gives no cursor or no rows; with several rows,
     * the last path read wins.
     */
    private String getFilePath(int itemId) {

        String[] projections = {MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.DATA};
        String selection = MediaStore.Files.FileColumns._ID + " IN (" + itemId + ")";
        ContentResolver contentResolver = MainApplication.applicationContext.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projections, selection, null, null);
        String filePath = null;
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs and null is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                filePath = cursor.getString(1);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return filePath;
    }

    /**
     * The WebView calls showHTML on its own background bridge thread, not on the UI thread.
     */
    class WebViewInterface {

        @JavascriptInterface
        public void showHTML(String html) {

            Document document = Jsoup.parse(html);

            WritableArray array = Arguments.createArray();

            // Only elements with class "item" are treated as results.
            Elements elements = document.select(".item");

            for (Element element : elements) {

                // An item that lacks an h4, a or div is skipped.
                if (element.selectFirst("h4") == null || element.selectFirst("a") == null || element.selectFirst("div") == null)
                    continue;
                String title = element.selectFirst("h4").text();
                String href = element.selectFirst("a").attr("href");
                // An href of "/watch?v=abc" gives "abc"; an href without that prefix is passed
                // through unchanged.
                String videoId = href.replace("/watch?v=", "");
                // The byline text is "" when no matching subhead element is found.
                String sub = element.selectFirst("div").select(".subhead").select(".compact-media-item-byline.small-text").text();

                WritableMap map = Arguments.createMap();
                map.putString("title", title);
                map.putString("id", videoId);
                map.putString("authorTitle", sub);

                array.pushMap(map);
            }

            // The event is emitted even when the page had no items, so JS gets an empty array.
            sendItemsToReactNative(array);
        }
    }
}
