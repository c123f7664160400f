// Stand-in for the React Native engine's Arguments: makes maps to send to JS (no JS runs on the JVM).
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        // React Native returns a WritableNativeMap; this stub returns a JavaOnlyMap.
        return new JavaOnlyMap(new HashMap<String, Object>());
    }

    public static WritableMap makeNativeMap(Map<String, Object> map) {
        return new JavaOnlyMap(map);
    }
}
