/*
 * Builds ReactInstanceManagers for individual bundles ahead of time and hands each out once.
 * preloadBundle finds the bundle as a downloaded file or an app asset and configures a builder
 * with the standard packages plus any package from PackageProvider. It then starts creating the
 * context in the background and stores the result in a static map keyed by module name.
 * takePreloaded removes and returns an entry whose flag matches, and destroyBundle removes and
 * destroys one.
 */
package optional.rn;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class BundlePreloader {

    /**
     * Entries are held only through a WeakReference, so once a holder is garbage-collected its
     * entry counts as absent.
     */
    private static ConcurrentHashMap<String, WeakReference<BundleManager.ManagerHolder>> instanceCache =
            new ConcurrentHashMap<>();

    private static BundlePreloader instance = null;

    public static BundlePreloader getInstance() {
        if (instance == null) {
            instance = new BundlePreloader();
        }
        return instance;
    }

    /**
     * Returns true when a live instance is already cached or was just built. Returns false when
     * the module is not in RNConstants' debug bundle list or when no downloaded file or asset
     * exists.
     */
    public boolean preloadBundle(String moduleName,
                                 Activity activity,
                                 boolean developerSupport) {
        WeakReference<BundleManager.ManagerHolder> cached = instanceCache.get(moduleName);
        if (cached != null && cached.get() != null) {
            return true;
        }
        if (!RNConstants.containsDebugBundle(moduleName)) {
            return false;
        }

        boolean onlyAsset = false;
        String path = "";
        // Downloaded copies take precedence over assets. For module "home", the file path is
        // BASE_DIR/RN_DIR/home/home.bundle and the asset path is react/home/home.bundle, joined
        // with the platform separator.
        if (BundleManager.hasDownloadedBundle(moduleName)) {
            onlyAsset = false;
            path = RNConstants.BASE_DIR + File.separator
                   + RNConstants.RN_DIR + File.separator
                   + moduleName + File.separator
                   + moduleName + ".bundle";
        } else if (BundleManager.hasAssetBundle(BrnHost.getInstance().getContext(), moduleName)) {
            onlyAsset = true;
            path = "react" + File.separator
                   + moduleName + File.separator
                   + moduleName + ".bundle";
        } else {
            return false;
        }

        if (TextUtils.isEmpty(path)) {
            return false;
        }

        ReactInstanceManagerBuilder builder;
        if (!onlyAsset) {
            builder = ReactInstanceManager.builder()
                    .setApplication(activity.getApplication())
                    .setJSBundleFile(path)
                    .setJSMainModulePath("index")
                    .addPackage(new BrnCorePackage())
                    .addPackage(new BrnExtraPackage())
                    .addPackage(new MainReactPackage())
                    .addPackage(new ReactNativeModulesPackage());
            // getPackage calls the supplier's createPackage each time, so the null check and the
            // add each invoke it once.
            if (PackageProvider.getInstance().getPackage() != null) {
                builder.addPackage(PackageProvider.getInstance().getPackage());
            }
        } else {
            builder = ReactInstanceManager.builder()
                    .setApplication(activity.getApplication())
                    .setBundleAssetName(path)
                    .setJSMainModulePath("index")
                    .addPackage(new BrnCorePackage())
                    .addPackage(new BrnExtraPackage())
                    .addPackage(new MainReactPackage())
                    .addPackage(new ReactNativeModulesPackage());
            if (PackageProvider.getInstance().getPackage() != null) {
                builder.addPackage(PackageProvider.getInstance().getPackage());
            }
        }
        HashMap<String, String> moduleInfo = new HashMap<>();
        moduleInfo.put("moduleName", moduleName);
        moduleInfo.put("appName", moduleName);
        String version = "0.0";
        // Any failure, including a null bundle info, leaves the version at "0.0".
        try {
            BundleInfo bundleInfo = BundleInfoLoader
                    .loadBundleInfo(activity, moduleName, onlyAsset);
            version = bundleInfo.version;
        } catch (Exception e) {
        }
        moduleInfo.put("moduleVersion", version);
        // The info map holds the module name under both "moduleName" and "appName", plus the
        // version.
        RNExceptionHandler exceptionHandler = new RNExceptionHandler(moduleInfo);
        // Developer support follows BrnHost.isDebuggable, which is false without a delegate; the
        // lifecycle starts at BEFORE_RESUME.
        ReactInstanceManager manager = builder.setUseDeveloperSupport(BrnHost.getInstance().isDebuggable())
                                              .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
                                              .build();
        // Loading starts in the background, so a later taker may receive a manager whose context
        // is still being built.
        manager.createReactContextInBackground();
        BundleManager.ManagerHolder holder
                = new BundleManager.ManagerHolder(manager, exceptionHandler, developerSupport);
        instanceCache.put(moduleName, new WeakReference<>(holder));
        return true;
    }

    /**
     * Removes the entry and, if the holder is still reachable, destroys its manager; unknown names
     * do nothing.
     */
    public static void destroyBundle(String moduleName) {
        if (instanceCache.containsKey(moduleName)) {
            WeakReference<BundleManager.ManagerHolder> ref = instanceCache.remove(moduleName);
            if (ref != null) {
                BundleManager.ManagerHolder holder = ref.get();
                if (holder != null) {
                    ReactInstanceManager manager = holder.manager;
                    manager.onHostDestroy();
                    manager.destroy();
                }
            }
        }
    }

    /**
     * The entry is removed in every case, so each preloaded manager is returned at most once. A
     * collected holder or a flag mismatch returns null.
     */
    public ReactInstanceManager takePreloaded(String moduleName, boolean developerSupport) {
        WeakReference<BundleManager.ManagerHolder> ref = instanceCache.remove(moduleName);
        if (ref != null) {
            BundleManager.ManagerHolder holder = ref.get();
            if (holder != null && holder.developerSupport == developerSupport) {
                return holder.manager;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

}
