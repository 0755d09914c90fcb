/*
 * Sets up the React Native host for the app and publishes static handles that other classes read
 * without holding a Context. onCreate assigns applicationContext first, then starts analytics and
 * SoLoader, and then fills appContext and a Handler on the main looper. DownloadModule, Downloader
 * and MusicPlayer read these fields, so they work only after onCreate has run.
 */
package com.ixbelor.muzikevreni;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.oblador.vectoricons.VectorIconsPackage;
import com.sbugert.rnadmob.RNAdMobPackage;
import com.yandex.metrica.YandexMetrica;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * The host serves four packages and has developer support off, so React Native loads the JS
     * bundle shipped inside the app.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // MainPackage is the app's own package; the other three come from the React Native
            // core and two libraries.
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new VectorIconsPackage(),
                    new RNAdMobPackage(),
                    new MainPackage()
            );
        }

        @Override
        protected String getJSMainModuleName() {
            // "index" is the JS entry module that the bundle is built from.
            return "index";
        }
    };


    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    //static reference to the application context
    public volatile static Context applicationContext = null;
    //static variable for handler
    public volatile static Handler applicationHandler = null;
    /**
     * appContext holds the same object as applicationContext; Downloader reads appContext, while
     * both getFilePath methods read applicationContext.
     */
    public volatile static Context appContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // It is assigned before any other setup step, so a static reader can get the context even
        // while the analytics and SoLoader setup below is still running.
        applicationContext = this;
        YandexMetrica.activate(getApplicationContext(), "YOUR_YANDEX_METRICA_API_KEY");
        YandexMetrica.enableActivityAutoTracking(this);
        SoLoader.init(this, false);
        appContext = this;
        // Posts through this Handler run on the main thread; DownloadModule uses it to post bus
        // events from a bridge thread.
        applicationHandler = new Handler(appContext.getMainLooper());
    }

}
