// Stand-in for Facebook's SoLoader (see README: stubs/): React Native's native libraries are not
// part of this build, so there is nothing to load.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
