/*
 * Callback that receives a loaded list of bundle names or an error message.
 */
package optional.rn;

import java.util.List;

public interface BundleListCallback {
    void onListLoaded(List<String> bundleList);

    void onError(String message);
}
