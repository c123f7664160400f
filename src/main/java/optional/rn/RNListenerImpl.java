/*
 * Answers a BundleListCallback with lists of bundle names for three bundle events. The ready event
 * gives only the common bundle. The failed and updated events both go through withConfig, and
 * updated also puts the common name first. withConfig answers at once when SceneManager reports a
 * stored config; otherwise it starts loadConfig and answers from its main-looper callback.
 * bundleList parses the stored "bundles" string with Gson.
 */
package optional.rn;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers BrnHost with bundle names: the common bundle, and the "bundles" list of the KV config
 * (a JSON array of names).
 */
public class RNListenerImpl implements BundleListener {

    @Override
    public void onBundleReady(BundleListCallback callback) {
        // Collections.singletonList is fixed-size, so a callback that tries to add to or remove
        // from this list gets UnsupportedOperationException.
        callback.onListLoaded(Collections.singletonList(RNConstants.COMMON_NAME));
    }

    @Override
    public void onBundleFailed(BundleListCallback callback) {
        // withCommon is false here, so the list holds only the configured names and may be empty.
        withConfig(false, callback);
    }

    @Override
    public void onBundleUpdated(BundleListCallback callback) {
        withConfig(true, callback);
    }

    /** Loads the KV config first when it is not ready; onError when that fails. */
    private void withConfig(final boolean withCommon, final BundleListCallback callback) {
        // isReady reads a persisted flag, so a config stored in an earlier run still counts until
        // the preferences are cleared.
        if (SceneManager.isReady()) {
            callback.onListLoaded(bundleList(withCommon));
            return;
        }
        SceneManager.loadConfig(new OnInitCallback() {
            @Override
            public void onComplete(boolean success) {
                if (success) {
                    callback.onListLoaded(bundleList(withCommon));
                } else {
                    callback.onError("config load failed");
                }
            }
        });
    }

    /**
     * Example: with a stored value of ["home","war"] and withCommon true, the result is
     * [COMMON_NAME, "home", "war"]. A name equal to the common name is not removed, so it appears
     * twice.
     */
    private static List<String> bundleList(boolean withCommon) {
        List<String> list = new ArrayList<>();
        if (withCommon) {
            list.add(RNConstants.COMMON_NAME);
        }
        String bundles = SceneManager.getConfigValue(RNConstants.BUNDLES_KEY);
        // getConfigValue returns "" for an unset key, so a config without "bundles" adds no names.
        if (!TextUtils.isEmpty(bundles)) {
            // Text that is not a JSON array of strings makes Gson throw. Nothing here catches it,
            // so it reaches whoever called the listener method or onComplete.
            List<String> names = new Gson().fromJson(bundles, new TypeToken<List<String>>() {
            }.getType());
            list.addAll(names);
        }
        return list;
    }
}
