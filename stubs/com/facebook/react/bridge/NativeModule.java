// Stand-in for the React Native engine's NativeModule: a Java module named for JS (no JS runs on the JVM).
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    /**
     * Called when the instance holding the module is destroyed.
     */
    void onCatalystInstanceDestroy();
}
