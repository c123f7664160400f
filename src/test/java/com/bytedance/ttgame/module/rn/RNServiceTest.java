package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import optional.rn.BundleManager2;
import optional.rn.RNConstants;
import optional.rn.RnTestBase;
import optional.rn.SceneManager;

import org.junit.Test;

public class RNServiceTest extends RnTestBase {

    @Test
    public void onInitDownloadsTheBundlesAndLoadsTheScenes() throws Exception {
        com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData.getInstance().getConfig().rnConfig.loading_init = 0;
        initService();
        assertTrue(RNConstants.INITIALIZED);
        waitFor(() -> BundleManager2.hasDownloadedBundle("common") && BundleManager2.hasDownloadedBundle("home")
                && BundleManager2.hasDownloadedBundle("war") && SceneManager.commonCache.size() == 3);
        assertEquals("Welcome back", SceneManager.getConfigValue("welcome_text"));
    }
}
