// Stand-in for the React Native engine's NativeModuleCallExceptionHandler: takes the errors of a context (no JS runs on the JVM).
package com.facebook.react.bridge;

public interface NativeModuleCallExceptionHandler {
    void handleException(Exception e);
}
