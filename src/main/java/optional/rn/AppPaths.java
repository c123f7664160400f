package optional.rn;

import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import java.io.File;

/**
 * Where bundles live: downloaded ones under getBaseDir()/getRnDir(), asset ones under getRnDir().
 */
public class AppPaths {

    /**
     * The host app's files dir + "/rn"; the host must have set the app before this is read.
     */
    public static String getBaseDir() {
        // e.g. <files dir>/rn; it throws if the app context was never set.
        return SdkCoreData.getInstance().getAppContext().getFilesDir().getAbsolutePath() + File.separator + "rn";
    }

    /**
     * The same folder name serves in the assets and under getBaseDir().
     */
    public static String getRnDir() {
        return "react";
    }
}
