/*
 * Shared keys, paths, load-state codes and switches for the package. BASE_DIR, LOAD_STATUS,
 * INITIALIZED, IS_ENABLED, COLLECT_ENABLED and PRELOAD_ENABLED are mutable statics that other
 * classes read.
 */
package optional.rn;

import android.text.TextUtils;

import java.util.ArrayList;

public class RNConstants {
    /**
     * Not final, so the base folder can be changed at runtime. Paths kept in BundleManager's
     * static fields are fixed when that class loads, so a later change does not reach them.
     */
    public static String BASE_DIR = AppPaths.getBaseDir();
    public static final String RN_DIR = AppPaths.getRnDir();

    public static final String DEGRADE_KEY = "degrade";
    public static final String FALLBACK_URL_KEY = "fallbackurl";
    public static final String SCREEN_ORIENTATION_KEY = "screenOrientation";
    public static final String MODULE_PARAMS_KEY = "rctModuleParams";
    public static final String MODULE_KEY = "rctModule";


    /**
     * Starts at -1, outside the STATE_ codes; BundleManager treats STATE_LOADING and STATE_READY
     * alike when choosing which lists to fetch.
     */
    public static int LOAD_STATUS = -1;
    public static final String VERSION_KEY = "rn.version";
    public static final String BUNDLES_KEY = "bundles";
    public static boolean INITIALIZED = false;
    /**
     * Minimum gap, 30 seconds, between list fetches in BundleManager.fetchBundles.
     */
    public static final long FETCH_INTERVAL_MS = 30000L;

    private static final ArrayList<String> BUNDLE_NAMES = new ArrayList<>();

    public static final String MODULE_NAME_KEY = "rctModuleName";
    public static final String COMMON_BUNDLE = "common.bundle";
    public static final String BUNDLE_SUFFIX = ".bundle";
    public static final String INDEX_NAME = "index";

    public static final String REACT_KEY = "react";
    public static final String COMMON_NAME = "common";
    public static final String DEBUG_BUNDLES_KEY = "debugBundles";

    /**
     * When true, native-call exceptions go to RNExceptionHandler and developer support is off;
     * when false, the reverse.
     */
    public static boolean IS_ENABLED = true;
    public static boolean COLLECT_ENABLED = false;

    public static boolean PRELOAD_ENABLED = false;

    public static final String BUNDLE_ZIP_NAME = "rn_bundle.zip";

    public static final int STATE_NONE = 0;    //bundle加载初始状态
    public static final int STATE_LOADING = 1; //bundle加载loading中
    public static final int STATE_READY = 2;   //bundle加载完成，可用
    public static final int STATE_FAILED = 3;  //bundle加载失败，不可用

    public enum BundleSource {
        ASSET,
        FILE
    }

    /**
     * Records a non-empty name only while COLLECT_ENABLED is set; duplicates are kept.
     */
    public static final void addDebugBundle(String bundleName) {
        if (!COLLECT_ENABLED) {
            return;
        }

        if (!TextUtils.isEmpty(bundleName)) {
            BUNDLE_NAMES.add(bundleName);
        }
    }

    /**
     * Returns the live list itself, so callers see later additions and can change it.
     */
    public static ArrayList<String> getDebugBundles() {
        return BUNDLE_NAMES;
    }

    public static boolean containsDebugBundle(String bundleName) {
        if (BUNDLE_NAMES.contains(bundleName)) {
            return true;
        }

        return false;
    }
}
