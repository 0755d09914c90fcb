// Stand-in for React Native's DeviceEventManagerModule (see README: stubs/).
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    /** The JS side's event emitter: what native code emits reaches JS's listeners. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
