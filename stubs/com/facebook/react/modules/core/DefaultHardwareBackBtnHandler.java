// Stand-in for the React Native engine's DefaultHardwareBackBtnHandler: the host's back action when JS does not take it (no JS runs on the JVM).
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
