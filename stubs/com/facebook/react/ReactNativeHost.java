// Stand-in for React Native's ReactNativeHost (see README: stubs/): builds the context and the
// packages' native modules once, and gives a module by its name as JS's NativeModules does.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ReactNativeHost {
    private final Application mApplication;
    private final Map<String, NativeModule> mModules = new HashMap<>();
    private ReactApplicationContext mReactContext;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    /**
     * Nothing in this stub reads this flag, while React Native uses it to turn on developer
     * support.
     */
    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    protected String getJSMainModuleName() {
        return "index.android";
    }

    public synchronized ReactApplicationContext getReactContext() {
        if (mReactContext == null) {
            mReactContext = new ReactApplicationContext(mApplication);
            for (ReactPackage reactPackage : getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
                    mModules.put(module.getName(), module);
                }
            }
        }
        return mReactContext;
    }

    /** The module registered under this name, or null. */
    public NativeModule getNativeModule(String name) {
        getReactContext();
        return mModules.get(name);
    }
}
