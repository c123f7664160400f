// Stand-in for the React Native engine's PermissionListener: hears a permission result; true when done (no JS runs on the JVM).
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
