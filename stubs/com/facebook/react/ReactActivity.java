// Stand-in for React Native's ReactActivity (see README: stubs/): while resumed it is the
// current activity of the host's context.
package com.facebook.react;

import android.app.Activity;

/**
 * This stub loads and shows no JS app, unlike React Native's ReactActivity.
 */
public abstract class ReactActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        ((ReactApplication) getApplication()).getReactNativeHost().getReactContext().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((ReactApplication) getApplication()).getReactNativeHost().getReactContext().setCurrentActivity(null);
    }
}
