// Stand-in for the React Native engine's CatalystInstance: records which scripts would load and holds the native modules (no JS runs on the JVM).
package com.facebook.react.bridge;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CatalystInstance {
    private static final String ASSETS_PREFIX = "assets://";
    private final ReactContext mContext;
    private final String mSourceURL;
    private final Collection<NativeModule> mNativeModules;
    private final List<String> mLoadedScripts = new ArrayList<>();
    boolean mDestroyed = false;

    /**
     * Called by the manager; becomes the context's instance.
     */
    public CatalystInstance(ReactContext context, String sourceURL, Collection<NativeModule> nativeModules) {
        mContext = context;
        mSourceURL = sourceURL;
        mNativeModules = nativeModules;
        context.mCatalystInstance = this;
    }

    public String getSourceURL() {
        return mSourceURL;
    }

    /**
     * assetURL is "assets://" + the asset path; a missing asset goes to the context's exception handling.
     */
    public void loadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously) {
        try {
            // Only opens and closes the asset to see that it exists; React Native reads and runs
            // the script.
            assetManager.open(assetURL.substring(ASSETS_PREFIX.length())).close();
            mLoadedScripts.add(assetURL);
        } catch (IOException e) {
            mContext.handleException(new RuntimeException("Could not load script " + assetURL));
        }
    }

    /**
     * A missing file goes to the context's exception handling.
     */
    public void loadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously) {
        if (new File(fileName).exists()) {
            mLoadedScripts.add(sourceURL);
        } else {
            mContext.handleException(new RuntimeException("Could not load script " + fileName));
        }
    }

    /**
     * The URLs loaded so far, the source URL first.
     */
    public List<String> getLoadedScripts() {
        return mLoadedScripts;
    }

    public Collection<NativeModule> getNativeModules() {
        return mNativeModules;
    }

    /**
     * Called by the manager: every native module hears onCatalystInstanceDestroy().
     */
    public void destroy() {
        mDestroyed = true;
        for (NativeModule module : mNativeModules) {
            module.onCatalystInstanceDestroy();
        }
    }
}
