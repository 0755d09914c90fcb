// Stand-in for React Native's WritableArray (see README: stubs/).
package com.facebook.react.bridge;

public interface WritableArray {
    void pushMap(WritableMap map);
}
