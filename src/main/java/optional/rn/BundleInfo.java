package optional.rn;

/**
 * The contents of a bundle's bundle.json, e.g. {"version":"1.2"}.
 */
public class BundleInfo {
    /**
     * Null when bundle.json has no version field.
     */
    public String version;
}
