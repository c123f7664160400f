// Stand-in for the React Native engine's JavaOnlyMap: a WritableMap held in a Java HashMap (no JS runs on the JVM).
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
    private final HashMap<String, Object> mMap;

    public JavaOnlyMap(Map<String, Object> map) {
        mMap = new HashMap<>(map);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(mMap);
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
