package optional.rn;

/**
 * Result of opening a URL: "0" or a window id on success, a code such as "-1" on failure.
 */
public interface OpenCallback {
    void onSuccess(String result);

    /**
     * code is text, such as "-1".
     */
    void onFailure(String code);
}
