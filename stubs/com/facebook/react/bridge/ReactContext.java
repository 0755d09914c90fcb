// Stand-in for React Native's ReactContext (see README: stubs/): holds the current activity and hands
// emitted events to the JS side's listener (none set: dropped).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

public class ReactContext extends ContextWrapper {
    private volatile Activity mCurrentActivity;
    private volatile RCTDeviceEventEmitter mJSEventListener = (eventName, data) -> { };

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public void setJSEventListener(RCTDeviceEventEmitter listener) {
        mJSEventListener = listener;
    }

    /**
     * Any interface but RCTDeviceEventEmitter throws ClassCastException in this stub, unlike React
     * Native, which gives a proxy for each JS module.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(mJSEventListener);
    }
}
