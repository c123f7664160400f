// Stand-in for the React Native engine's ReadableMap: a map coming from JS (no JS runs on the JVM).
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    HashMap<String, Object> toHashMap();
}
