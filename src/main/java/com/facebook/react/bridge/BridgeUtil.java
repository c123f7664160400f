package com.facebook.react.bridge;

import android.content.Context;

/**
 * Loads another script into a running CatalystInstance, from the assets or from a file.
 */
public class BridgeUtil {

    public static void loadScriptFromAsset(Context context, CatalystInstance catalystInstance, String assetName, boolean loadSynchronously) {
        catalystInstance.loadScriptFromAssets(context.getAssets(), "assets://" + assetName, loadSynchronously);
    }

    public static void loadScriptFromFile(String fileName, CatalystInstance catalystInstance, String sourceURL, boolean loadSynchronously) {
        // sourceURL names the script in stack traces, apart from the file it is read from.
        catalystInstance.loadScriptFromFile(fileName, sourceURL, loadSynchronously);
    }
}
