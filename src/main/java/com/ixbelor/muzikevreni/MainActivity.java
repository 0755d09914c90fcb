/*
 * Hosts the JS UI and asks for write-storage permission when a PermissionRequestEvent arrives on
 * the shared bus. It is registered only between onResume and onPause, so requests are handled only
 * while it is in front.
 */
package com.ixbelor.muzikevreni;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import com.facebook.react.ReactActivity;
import com.ixbelor.muzikevreni.utils.BusProvider;
import com.squareup.otto.Subscribe;

/**
 * Launcher activity hosting the JS UI; while resumed it asks for storage permission on the
 * modules' behalf.
 */
public class MainActivity extends ReactActivity {

    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        // Unregistering first mirrors onResume, so events posted while paused never reach this
        // activity.
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onPermissionRequest(PermissionRequestEvent event) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_WRITE_EXTERNAL_STORAGE);
    }
}
