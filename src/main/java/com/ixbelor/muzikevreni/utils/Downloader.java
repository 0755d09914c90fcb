/*
 * Wraps the system DownloadManager in a lazily created singleton. Each download call enqueues a
 * request that saves the URL into the public Downloads folder as title plus ".mp3". Mobile and
 * Wi-Fi networks are allowed, roaming included, and the system shows a notification while the file
 * downloads and after it completes. The manager is fetched from MainApplication.appContext, so the
 * first getInstance must come after the application's onCreate.
 */
package com.ixbelor.muzikevreni.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.ixbelor.muzikevreni.MainApplication;
import com.ixbelor.muzikevreni.R;

public class Downloader {
    private static volatile Downloader Instance = null;
    private DownloadManager downloadManager;

    /**
     * Double-checked locking: the volatile field is read once on the fast path, then read again
     * under the lock, so only one instance is ever created.
     */
    public static Downloader getInstance() {
        Downloader localInstance = Instance;
        if (localInstance == null) {
            synchronized (Downloader.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new Downloader();
                }
            }
        }
        return localInstance;
    }

    private Downloader() {
        // Throws a NullPointerException if appContext has not yet been set.
        downloadManager = (DownloadManager) MainApplication.appContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void download(String title, String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                .setAllowedOverRoaming(true)
                .setTitle(title)
                .setDescription(MainApplication.appContext.getString(R.string.app_name))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title + ".mp3")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The download id returned by enqueue is dropped, so the app cannot track or cancel this
        // request later.
        downloadManager.enqueue(request);
    }

}
