// Stand-in for react-native-vector-icons' VectorIconsPackage (see README: stubs/): its modules
// serve only the JS UI, so, like the MainReactPackage stand-in, it registers nothing here.
package com.oblador.vectoricons;

import com.facebook.react.shell.MainReactPackage;

public class VectorIconsPackage extends MainReactPackage {
}
