// Stand-in for the React Native engine's WritableMap: a map going to JS (no JS runs on the JVM).
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
}
