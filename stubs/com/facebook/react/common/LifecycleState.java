// Stand-in for the React Native engine's LifecycleState: the host lifecycle states a builder accepts (no JS runs on the JVM).
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
