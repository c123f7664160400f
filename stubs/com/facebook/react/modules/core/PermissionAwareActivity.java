// Stand-in for the React Native engine's PermissionAwareActivity: an activity that asks permissions for native modules (no JS runs on the JVM).
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
