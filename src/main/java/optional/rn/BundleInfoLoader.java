/*
 * Parses a bundle's bundle.json into BundleInfo with Gson, from the APK assets when fromAsset is
 * set, else from the downloaded copy. A missing file gives null, while read and parse errors
 * propagate.
 */
package optional.rn;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads the bundle.json that sits beside a bundle, in the assets or in the download folder.
 */
public class BundleInfoLoader {
    private static final String INFO_FILE = "bundle.json";

    /**
     * Null when the bundle has no bundle.json.
     */
    public static BundleInfo loadBundleInfo(Context context, String name, boolean fromAsset) throws IOException {
        InputStream is;
        if (fromAsset) {
            if (!BundleManager.hasBundleJson(context, name)) {
                return null;
            }
            is = context.getAssets().open("react" + File.separator + name + File.separator + INFO_FILE);
        } else {
            // BASE_DIR/RN_DIR/<name>/bundle.json, inside the folder the downloaded bundles are
            // kept in.
            File file = new File(RNConstants.BASE_DIR + File.separator + RNConstants.RN_DIR
                    + File.separator + name + File.separator + INFO_FILE);
            if (!file.exists()) {
                return null;
            }
            is = new FileInputStream(file);
        }
        // try-with-resources closes the reader and with it the stream opened above.
        try (Reader reader = new InputStreamReader(is, "UTF-8")) {
            return new Gson().fromJson(reader, BundleInfo.class);
        }
    }
}
