// Stand-in for react-native-admob's RNAdMobPackage (see README: stubs/): an ad service whose
// modules serve only the JS UI, so, like the MainReactPackage stand-in, it registers nothing here.
package com.sbugert.rnadmob;

import com.facebook.react.shell.MainReactPackage;

public class RNAdMobPackage extends MainReactPackage {
}
