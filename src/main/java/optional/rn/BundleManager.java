/*
 * Decides when to fetch bundle lists and passes them to RnManager. It opens bundle URLs either as
 * routed pages or as windows, and builds ReactInstanceManagers. fetchBundles throttles requests
 * through lastFetchTime and defers each one two seconds on the main looper before the lists reach
 * loadBundles. openUrl checks the rctModule query parameter against downloaded and asset bundles
 * before routing. createManager can park a common-bundle manager in assetManager or fileManager,
 * and takeCachedManager hands that holder out once.
 */
package optional.rn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.BridgeUtil;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;

import sdk.main.PageRequest;
import g.main.RouteBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Fetches the bundle lists and opens bundle URLs as pages or windows; builds and caches
 * ReactInstanceManagers that run the common bundle, from assets or from the download folder, and
 * loads business bundles into them.
 */
public class BundleManager {

    /**
     * Becomes true once RnManager.initBundles reports success; after that, new lists are queued as
     * PageRequests and reloaded instead of initialised again.
     */
    private static boolean hasLoaded = false;

    private static final String TAG = "BRNBundleManager";

    /**
     * Time in milliseconds of the last successful list load; zero means none yet, which lets the
     * next fetchBundles call through regardless of the interval.
     */
    private static long lastFetchTime = 0L;

    public static final String BRN_TAG = "BRN";

    /**
     * Source kinds for createManager and takeCachedManager: MODE_ASSET reads the common bundle
     * from APK assets, MODE_FILE from the download folder under BASE_DIR.
     */
    public static final int MODE_ASSET = 0;
    public static final int MODE_FILE = 1;

    private static BundleManager instance = null;

    /**
     * One cached holder per mode; createManager fills it when reuse is true, and takeCachedManager
     * clears it when it hands the holder out.
     */
    private static ManagerHolder assetManager = null;
    private static ManagerHolder fileManager = null;

    /**
     * Asset-relative path react/common/common.bundle, the same layout hasAssetBundle checks for
     * the name common.
     */
    private static final String commonAssetBundlePath
            = "react" + File.separator + "common" + File.separator + "common.bundle";


    /**
     * Built once when the class loads, as BASE_DIR/RN_DIR/common/common.bundle, the layout
     * hasDownloadedBundle checks for common.
     */
    private static final String commonFileBundlePath = RNConstants.BASE_DIR + File.separator
            + RNConstants.RN_DIR + File.separator
            + "common" + File.separator
            + "common.bundle";

    /**
     * Does nothing on devices that RNBundleUtils.isSupported rejects. forceRefresh only decides
     * which BrnHost call supplies the list. Both paths run two seconds later on the main thread.
     */
    public static void fetchBundles(boolean forceRefresh) {
        if (!RNBundleUtils.isSupported()) {
            return;
        }
        long curTime = System.currentTimeMillis();
        Log.e("rn_debug", "get bundle"+lastFetchTime+" "+curTime);
        // Fetches only when no load has succeeded yet, when the clock went backwards, or when at
        // least FETCH_INTERVAL_MS has passed. For example, a call 12000 ms after the last load
        // returns without doing anything, because that is below the 30000 ms interval.
        // lastFetchTime is set only in the success callbacks, so an error leaves the next call
        // free to try again.
        if (lastFetchTime == 0 || ( curTime - lastFetchTime)<0 || curTime - lastFetchTime >= RNConstants.FETCH_INTERVAL_MS) {
            android.os.Handler handler=new android.os.Handler(Looper.getMainLooper());
            if (!forceRefresh) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // While bundles are loading or ready, only the reportEnd list is fetched.
                        // Otherwise the reportStart list comes first, and the reportEnd request is
                        // nested in its success callback, so both lists arrive before anything is
                        // loaded.
                        if (RNConstants.LOAD_STATUS == RNConstants.STATE_LOADING || RNConstants.LOAD_STATUS == RNConstants.STATE_READY) {
                            BrnHost.getInstance().reportEnd(new BundleListCallback() {
                                @Override
                                public void onListLoaded(List<String> bundleList) {
                                    if (bundleList != null && bundleList.size() > 0) {
                                        loadBundles(bundleList);
                                    }
                                    lastFetchTime = System.currentTimeMillis();
                                }

                                @Override
                                public void onError(String message) {
                                    Log.e("rn_debug","failed : "+message);
                                }
                            });
                        } else {

                            BrnHost.getInstance().reportStart(new BundleListCallback() {
                                @Override
                                public void onListLoaded(List<String> commonList) {
                                    Log.e("rn_debug","suecces commonlist : "+commonList.size());
                                    BrnHost.getInstance().reportEnd(new BundleListCallback() {
                                        @Override
                                        public void onListLoaded(List<String> bundleList) {
                                            Log.e("rn_debug","suecces : "+bundleList.size());
                                            // The combined list puts the reportStart names ahead
                                            // of the reportEnd names before loadBundles sees them.
                                            List<String> allBundleList = Collections.synchronizedList(new ArrayList<String>());
                                            allBundleList.addAll(commonList);
                                            allBundleList.addAll(bundleList);
                                            if (allBundleList != null && allBundleList.size() > 0) {
                                                loadBundles(allBundleList);
                                            }
                                            lastFetchTime = System.currentTimeMillis();
                                        }

                                        @Override
                                        public void onError(String message) {
                                            Log.e("rn_debug","failed111 : "+message);

                                        }
                                    });
                                }

                                @Override
                                public void onError(String message) {
                                    Log.e("rn_debug","failed : "+message);
                                }
                            });
                        }
                    }
                }, 2000);

            } else {
                // With forceRefresh the list comes from reportFailure instead; its errors are
                // ignored and lastFetchTime stays unchanged.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BrnHost.getInstance().reportFailure(new BundleListCallback() {
                            @Override
                            public void onListLoaded(List<String> bundleList) {
                                if (bundleList != null && bundleList.size() > 0) {
                                    loadBundles(bundleList);
                                }

                                lastFetchTime = System.currentTimeMillis();
                            }

                            @Override
                            public void onError(String message) {

                            }
                        });
                    }
                }, 2000);
            }
        }
    }

    /**
     * Stops early when requestPermissions returns true. The first successful load hands the list
     * to RnManager.initBundles; later lists are queued name by name as PageRequests and then
     * reloaded. If initBundles returns false, hasLoaded stays false and the next list tries
     * initialisation again.
     */
    private static final void loadBundles(List<String> bundleList) {

        if(BrnHost.getInstance().requestPermissions(bundleList)){
            return;
        }
        BrnHost.getInstance().requestPermissions(bundleList);
        if(hasLoaded){
            for (int i = 0; i < bundleList.size(); i++) {
                RnManager.getInstance().getBundleLoader().addRequest(new PageRequest(bundleList.get(i)));
            }
            RnManager.getInstance().getBundleLoader().reloadBundles();
        }else {
            hasLoaded = RnManager.getInstance().initBundles(bundleList);
        }
    }

    /**
     * Same as the three-argument form with no callback, so the boolean result is the only signal.
     */
    public static boolean openUrl(Activity activity, String url) {
        return openUrl(activity, url, null);
    }

    /**
     * Each rejection reports "-1" through the callback when one is given and returns false. The
     * rejected cases are an empty url, a null activity, an unsupported device, a missing rctModule
     * parameter, or no bundle of that name on disk or in assets. The url is passed to
     * UrlRecorder.record before the module check runs.
     */
    public static boolean openUrl(final Activity activity, final String url, OpenCallback callback) {

        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailure("-1");
            }
            return false;
        }

        if (activity == null) {
            if (callback != null) {
                callback.onFailure("-1");
            }
            return false;
        }
        if (!RNBundleUtils.isSupported()) {
            if (callback != null) {
                callback.onFailure("-1");
            }
            return false;
        }

        UrlRecorder.record(url);
        Uri uri = Uri.parse(url);
        String rctModule = uri.getQueryParameter(RNConstants.MODULE_KEY);
        if (TextUtils.isEmpty(rctModule)) {
            BrnLog.logWarn("BRNWindowManager", "open window moduleName null");
            if (callback != null) {
                callback.onFailure("-1");
            }
            return false;
        }
        // The downloaded copy is checked first; the asset listing is only consulted when no file
        // exists under BASE_DIR.
        if (!(hasDownloadedBundle(rctModule)) &&
                !(hasAssetBundle(activity, rctModule))) {
            BrnLog.logWarn("BRNWindowManager", "open window bundle  not found");
            if (callback != null) {
                callback.onFailure("-1");
            }
            return false;
        }
        String targetUrl = url;
        if (url.contains("://rnpage?") && "sensorPortrait".equals(uri.getQueryParameter(RNConstants.SCREEN_ORIENTATION_KEY))) {
            targetUrl = targetUrl.replace("://rnpage?", "://rnpage_p?");
        }

        // Any url containing the text window anywhere, even inside a query value, opens as a
        // window. Everything else goes through RouteBuilder and reports "0" right after open
        // returns.
        if (targetUrl.contains("window")) {
            openWindow(activity, targetUrl, callback);
        } else {
            RouteBuilder.create(activity, targetUrl).open();

            if (callback != null) {
                callback.onSuccess("0");
            }
        }
        return true;
    }

    /**
     * Launches and shows the window on the UI thread, so the callback fires later from that
     * thread, with the window id or "-1". A null activity fails at once on the calling thread.
     */
    public static void openWindow(final Activity activity, final String url,
                                  final OpenCallback callback) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BrnLog.logWarn(TAG, "open window:" + url);
                    RnWindow window = WindowLauncher.launch(activity, url);
                    if (window != null) {
                        window.show();
                    }
                    if (callback != null) {
                        if (window != null) {
                            callback.onSuccess(window.getWindowId());
                        } else {
                            callback.onFailure("-1");
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFailure("-1");
            }
        }
    }

    /**
     * Pairs a manager with the exception handler built for it. developerSupport stores the flag
     * the caller asked for, and takeCachedManager matches on it. The manager's own
     * developer-support setting follows RNConstants.IS_ENABLED instead.
     */
    public static class ManagerHolder {
        public ReactInstanceManager manager;
        public RNExceptionHandler exceptionHandler;
        public boolean developerSupport = true;

        public ManagerHolder(ReactInstanceManager manager,
                             RNExceptionHandler exceptionHandler,
                             boolean developerSupport) {
            this.manager = manager;
            this.exceptionHandler = exceptionHandler;
            this.developerSupport = developerSupport;
        }
    };

    public BundleManager getInstance() {
        if (instance == null) {
            instance = new BundleManager();
        }
        return instance;
    }

    /**
     * With reuse true, a holder already cached for the mode is returned as is, and a newly built
     * one is stored in that mode's slot. With reuse false the slot is neither read nor written.
     * When the common bundle is missing, onManagerFailed runs and null is returned. Context
     * creation starts in the background, so the holder is returned before onManagerReady fires
     * from the event listener.
     */
    private static ManagerHolder createManager(final Application application,
                                               int mode, boolean reuse,
                                               final ManagerCallback managerCallback,
                                               boolean developerSupport) {
        ReactInstanceManagerBuilder builder = null;
        if (mode == MODE_ASSET) {
            if (assetManager != null && reuse) {
                return assetManager;
            }
            boolean hasCommon = hasAssetBundle(
                    application.getApplicationContext(), "common");
            if (!hasCommon) {
                if (managerCallback != null) {
                    managerCallback.onManagerFailed();
                }
                return null;
            }

            builder = ReactInstanceManager.builder()
                    .setApplication(application)
                    .setBundleAssetName(commonAssetBundlePath)
                    .setJSMainModulePath("index")
                    .addPackage(new BrnCorePackage())
                    .addPackage(new BrnExtraPackage())
                    .addPackage(new MainReactPackage())
                    .addPackage(new ReactNativeModulesPackage());

        } else if (mode == MODE_FILE) {
            if (fileManager != null && reuse) {
                return fileManager;
            }
            boolean hasCommon = hasDownloadedBundle("common");
            if (!hasCommon) {
                if (managerCallback != null) {
                    managerCallback.onManagerFailed();
                }
                return null;
            }
            builder = ReactInstanceManager.builder()
                    .setApplication(application)
                    .setJSBundleFile(commonFileBundlePath)
                    .setJSMainModulePath("index")
                    .addPackage(new BrnCorePackage())
                    .addPackage(new BrnExtraPackage())
                    .addPackage(new MainReactPackage())
                    .addPackage(new ReactNativeModulesPackage());
        }

        // An extra package from PackageProvider, when present, is added on top of the four
        // standard packages.
        ReactPackage extraPackage = PackageProvider.getInstance().getPackage();
        if (extraPackage != null) {
            builder.addPackage(extraPackage);
        }

        // The common manager's handler reports under module and app name common with version 0.0.
        HashMap<String, String> moduleInfo = new HashMap<>();
        moduleInfo.put("moduleName", "common");
        moduleInfo.put("appName", "common");
        moduleInfo.put("moduleVersion", "0.0");
        final RNExceptionHandler exceptionHandler = new RNExceptionHandler(moduleInfo);
        // The handler is installed only when IS_ENABLED is true, and developer support is on
        // exactly when IS_ENABLED is false, so the two settings switch together.
        if (RNConstants.IS_ENABLED) {
            builder.setNativeModuleCallExceptionHandler(exceptionHandler);
        }
        final ReactInstanceManager manager
                = builder.setUseDeveloperSupport(!RNConstants.IS_ENABLED)
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE).build();

        // The listener is registered before background creation starts, so it exists when the
        // initialisation event arrives.
        manager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
            @Override
            public void onReactContextInitialized(ReactContext context) {
                if (managerCallback != null) {
                    managerCallback.onManagerReady(manager);
                }
            }
        });
        manager.createReactContextInBackground();

        ManagerHolder holder = new ManagerHolder(manager, exceptionHandler, developerSupport);
        if (reuse) {
            if (mode == MODE_ASSET) {
                assetManager = holder;
            } else if (mode == MODE_FILE) {
                fileManager = holder;
            }
        }
        return holder;
    }

    /**
     * Builds a new manager on each call, or returns null when common is missing; both cache slots
     * stay untouched.
     */
    public static ManagerHolder getManager(final Application application,
                                           int mode,
                                           final ManagerCallback managerCallback,
                                           boolean developerSupport) {
        return createManager(application, mode, false, managerCallback, developerSupport);
    }

    /**
     * Warms a manager into the mode's cache slot for takeCachedManager without a callback; a
     * holder already cached there is kept instead.
     */
    public static void preloadManager(Application application, int mode, boolean developerSupport) {
        createManager(application, mode, true, null, developerSupport);
    }

    /**
     * Hands out the cached holder at most once. It returns null for an unknown mode, an empty
     * slot, a null manager, a developerSupport mismatch, or a manager that has not started
     * creating its context. Otherwise it clears the slot and returns the holder. A mismatched
     * holder stays cached for a later matching call.
     */
    public static ManagerHolder takeCachedManager(Application application,
                                       int mode, boolean developerSupport) {
        ManagerHolder holder = null;
        if (mode == MODE_ASSET) {
            holder = assetManager;
        } else if (mode == MODE_FILE) {
            holder = fileManager;
        } else {
            return null;
        }
        if (holder == null) {
            return null;
        }
        if (holder.manager == null
                || holder.developerSupport != developerSupport) {
            return null;
        } else {
            if (!holder.manager.hasStartedCreatingInitialContext()) {
                return null;
            }

            if (mode == MODE_ASSET) {
                assetManager = null;
            } else if (mode == MODE_FILE) {
                fileManager = null;
            }
            return holder;
        }
    }

    /**
     * The business script must come from the same source kind as the common bundle: a common URL
     * under BASE_DIR needs a downloaded module, anything else needs an asset module. Returns false
     * when the required copy is absent.
     */
    public static boolean loadBundleScript(final ReactInstanceManager manager,
                                           String moduleName,
                                           Context context) {

        // Needs a manager whose React context already exists; before that, this returns false
        // without loading anything.
        CatalystInstance catalystInstance = getCatalystInstance(manager);
        if (catalystInstance == null) {
            return false;
        }

        boolean asAsset;
        // The common bundle's source URL decides the kind. For example, with a source URL of
        // BASE_DIR/RN_DIR/common/common.bundle, module shop must exist at
        // BASE_DIR/RN_DIR/shop/shop.bundle.
        String commonUrl = catalystInstance.getSourceURL();
        if (commonUrl.startsWith(RNConstants.BASE_DIR)) {
            if (!hasDownloadedBundle(moduleName)) {
                return false;
            }
            asAsset = false;
        } else {
            if (!hasAssetBundle(context, moduleName)) {
                return false;
            }
            asAsset = true;
        }

        if (asAsset) {
            String assetPath = "react" + File.separator
                    + moduleName + File.separator
                    + moduleName + ".bundle";
            // The script is loaded before the event is emitted, and the event carries the asset
            // path of the bundle file itself.
            loadAssetScript(context, catalystInstance, assetPath, false);
            emitBundleChanged(manager.getCurrentReactContext(), assetPath);
        } else {
            String bundlePath = RNConstants.BASE_DIR + File.separator
                    + RNConstants.RN_DIR + File.separator
                    + moduleName + File.separator
                    + moduleName + ".bundle";
            // The file path serves as both location and source URL. Unlike the asset branch, the
            // event carries the module directory rather than the bundle file.
            loadFileScript(bundlePath, catalystInstance, bundlePath, false);
            emitBundleChanged(manager.getCurrentReactContext(),
                    RNConstants.BASE_DIR + File.separator
                            + RNConstants.RN_DIR + File.separator
                            + moduleName);
        }
        return true;
    }

    /**
     * Sends sm-bundle-changed with the path to JavaScript listeners. reactContext must be
     * non-null, since getJSModule is called on it directly.
     */
    public static void emitBundleChanged(ReactContext reactContext, String loadPath) {
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter
                = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        emitter.emit("sm-bundle-changed", loadPath);
    }

    /**
     * Delegates to BridgeUtil; loadBundleScript passes false as the last flag.
     */
    private static void loadAssetScript(Context context, CatalystInstance catalystInstance,
                                        String assetName, boolean runBeforeLoad) {
        BridgeUtil.loadScriptFromAsset(context, catalystInstance, assetName, runBeforeLoad);
    }

    /**
     * Delegates to BridgeUtil with the file path and source URL as given; loadBundleScript passes
     * false for loadSynchronously.
     */
    private static void loadFileScript(String urlString, CatalystInstance catalystInstance,
                                       String sourceURLString, boolean loadSynchronously) {
        BridgeUtil.loadScriptFromFile(urlString, catalystInstance, sourceURLString, loadSynchronously);
    }

    /**
     * Logs and returns null when the manager or its current React context is missing, so one null
     * check tells a caller whether the manager is ready.
     */
    @Nullable
    public static CatalystInstance getCatalystInstance(final ReactInstanceManager manager) {
        if (manager == null) {
            BrnLog.logInfo(BRN_TAG, "manager is null!!");
            return null;
        }
        ReactContext currentContext = manager.getCurrentReactContext();
        if (currentContext == null) {
            BrnLog.logInfo(BRN_TAG, "context is null!!");
            return null;
        }
        return currentContext.getCatalystInstance();
    }

    /**
     * Checks only for the file BASE_DIR/RN_DIR/name/name.bundle; for example, shop checks
     * .../shop/shop.bundle. A null name gives false.
     */
    public static boolean hasDownloadedBundle(String bundleName) {
        if (bundleName == null) {
            return false;
        }
        String bundlePath = RNConstants.BASE_DIR + File.separator
                + RNConstants.RN_DIR + File.separator
                + bundleName + File.separator
                + bundleName + ".bundle";
        File bundle = new File(bundlePath);
        return bundle.exists();
    }

    /**
     * Lists the assets under react/name and needs an entry named exactly name.bundle, for example
     * react/shop/shop.bundle. An empty name, an empty listing or an IOException all give false.
     */
    public static boolean hasAssetBundle(Context context, String bundleName) {
        if (TextUtils.isEmpty(bundleName)) return false;

        try {
            String path = "react" + File.separator + bundleName;
            String[] subFiles = context.getResources().getAssets().list(path);
            if (subFiles.length > 0) {
                for (String file : subFiles) {
                    if ((bundleName + ".bundle").equals(file)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Uses the same listing as hasAssetBundle but looks for a bundle.json entry in react/name.
     */
    public static boolean hasBundleJson(Context context, String bundleName) {
        if (TextUtils.isEmpty(bundleName)) return false;

        try {
            String path = "react" + File.separator + bundleName;
            String[] subFiles = context.getResources().getAssets().list(path);
            if (subFiles.length > 0) {
                for (String file : subFiles) {
                    if ("bundle.json".equals(file)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Prefers a downloaded bundle, then an asset bundle. When neither exists it returns null while
     * IS_ENABLED is true; otherwise it falls through to the file branch anyway.
     */
    public static ManagerHolder getActivityManager(Activity activity,
                                                   String moduleName,
                                                   String entry,
                                                   boolean developerSupport) {
        boolean onlyAsset = false;
        if (hasDownloadedBundle(moduleName)) {
            onlyAsset = false;
        } else if (hasAssetBundle(activity, moduleName)) {
            onlyAsset = true;
        } else {
            if (RNConstants.IS_ENABLED) {
                return null;
            }
            onlyAsset = false;
        }

        return buildActivityManager(activity, onlyAsset, moduleName, entry, developerSupport);
    }

    /**
     * Builds but does not start the manager: unlike createManager, there is no background context
     * creation and no ready listener. The activity is set as the current activity, and both
     * branches add the same packages, differing only in bundle location.
     */
    private static ManagerHolder buildActivityManager(Activity activity,
                                                      boolean onlyAsset,
                                                      String moduleName,
                                                      String entry,
                                                      boolean developerSupport) {
        RNExceptionHandler exceptionHandler = null;
        ReactInstanceManagerBuilder builder;
        if (onlyAsset) {
            builder = ReactInstanceManager.builder()
                    .setApplication(activity.getApplication())
                    .setBundleAssetName("react" + File.separator
                            + moduleName + File.separator
                            + moduleName + ".bundle")
                    .setJSMainModulePath("index")
                    .setCurrentActivity(activity)
                    .addPackage(new BrnCorePackage())
                    .addPackage(new BrnExtraPackage())
                    .addPackage(new MainReactPackage())
                    .addPackage(new ReactNativeModulesPackage());
            if (PackageProvider.getInstance().getPackage() != null) {
                builder.addPackage(PackageProvider.getInstance().getPackage());
            }
        } else {
            String bundlePath = RNConstants.BASE_DIR + File.separator
                    + RNConstants.RN_DIR + File.separator
                    + moduleName + File.separator
                    + moduleName + ".bundle";
            builder = ReactInstanceManager.builder()
                    .setApplication(activity.getApplication())
                    .setJSBundleFile(bundlePath)
                    .setJSMainModulePath("index")
                    .setCurrentActivity(activity)
                    .addPackage(new BrnCorePackage())
                    .addPackage(new BrnExtraPackage())
                    .addPackage(new MainReactPackage())
                    .addPackage(new ReactNativeModulesPackage());
            if (PackageProvider.getInstance().getPackage() != null) {
                builder.addPackage(PackageProvider.getInstance().getPackage());
            }
        }
        // Any failure reading the bundle info is swallowed, and the handler then reports version
        // 0.0, with entry used as the appName.
        BundleInfo bundleInfo = null;
        try {
            bundleInfo = BundleInfoLoader.loadBundleInfo(activity, moduleName, onlyAsset);
        } catch (Exception e) {
        }
        String moduleVersion = "0.0";
        if (bundleInfo != null) {
            moduleVersion = bundleInfo.version;
        }
        HashMap<String, String> moduleInfo = new HashMap<>();
        moduleInfo.put("moduleName", moduleName);
        moduleInfo.put("appName", entry);
        moduleInfo.put("moduleVersion", moduleVersion);
        exceptionHandler = new RNExceptionHandler(moduleInfo);
        if (RNConstants.IS_ENABLED) {
            builder.setNativeModuleCallExceptionHandler(exceptionHandler);
        }
        ReactInstanceManager manager
                = builder.setUseDeveloperSupport(!RNConstants.IS_ENABLED)
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                .build();

        return new ManagerHolder(manager, exceptionHandler, developerSupport);
    }
}
