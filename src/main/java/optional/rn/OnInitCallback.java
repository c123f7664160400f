package optional.rn;

/**
 * Told once whether the KV config was loaded.
 */
public interface OnInitCallback {
    /**
     * Called once, success false when the KV config could not be loaded.
     */
    void onComplete(boolean success);
}
