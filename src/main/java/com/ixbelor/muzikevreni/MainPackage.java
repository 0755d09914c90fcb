/*
 * Hands React Native a single native module, a DownloadModule built on the given application
 * context, and no view managers. Each call to createNativeModules constructs a new DownloadModule.
 */
package com.ixbelor.muzikevreni;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.ixbelor.muzikevreni.modules.DownloadModule;

import java.util.Collections;
import java.util.List;

/**
 * Registers the app's own native module, DownloadModule, with React Native; it has no views.
 */
public class MainPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The returned list is immutable and holds exactly one module.
        return Collections.<NativeModule>singletonList(new DownloadModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
