// Stand-in for the React Native engine's Callback: a JS function handed to a native method (no JS runs on the JVM).
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
