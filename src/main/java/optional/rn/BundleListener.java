/*
 * Callbacks for bundle readiness, failure and updates, each given a list callback.
 */
package optional.rn;

public interface BundleListener {
    void onBundleReady(BundleListCallback callback);

    void onBundleFailed(BundleListCallback callback);

    void onBundleUpdated(BundleListCallback callback);
}
