// Stand-in for the React Native engine's DevSupportManager: the dev reload hook of a manager (no JS runs on the JVM).
package com.facebook.react.devsupport;

public interface DevSupportManager {
    /**
     * Recreates the manager's React context.
     */
    void handleReloadJS();
}
