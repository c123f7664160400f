package optional.rn;

import com.facebook.react.ReactInstanceManager;

/**
 * Told when a manager's React context is ready, or that no manager could be made.
 */
public interface ManagerCallback {
    /**
     * Called once the manager's React context is ready.
     */
    void onManagerReady(ReactInstanceManager manager);

    void onManagerFailed();
}
