/*
 * Holds a lazily created single RnManager and the one BundleLoader it last built. initBundles
 * derives the remote base from the host config's domain and the local target from RNConstants. It
 * then queues one PageRequest per name and starts reloadBundles. getBundleLoader returns null
 * until a call to initBundles gets past its domain check.
 */
package optional.rn;

import android.text.TextUtils;

import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import java.io.File;
import java.util.List;

import sdk.main.BundleLoader;
import sdk.main.PageRequest;

/**
 * Owns the loader that downloads <domain>/bundles/<name>.zip and unzips it into BASE_DIR/react.
 */
public class RnManager {
    private static RnManager instance = null;

    private BundleLoader bundleLoader;

    public static RnManager getInstance() {
        if (instance == null) {
            instance = new RnManager();
        }
        return instance;
    }

    /** Downloads every named bundle; false when the host has no domain. */
    public boolean initBundles(List<String> names) {
        SdkCoreData.Config config = SdkCoreData.getInstance().getConfig();
        // The early return builds no loader, so any loader from an earlier call is kept.
        if (config == null || TextUtils.isEmpty(config.domain)) {
            return false;
        }
        // The domain is used as given with "/bundles" appended, so a domain D gives D/bundles.
        // Each successful call replaces the previous loader.
        bundleLoader = new BundleLoader(config.domain + "/bundles",
                RNConstants.BASE_DIR + File.separator + RNConstants.RN_DIR);
        // An empty list still creates the loader and calls reloadBundles with no requests.
        for (String name : names) {
            bundleLoader.addRequest(new PageRequest(name));
        }
        bundleLoader.reloadBundles();
        return true;
    }

    public BundleLoader getBundleLoader() {
        return bundleLoader;
    }
}
