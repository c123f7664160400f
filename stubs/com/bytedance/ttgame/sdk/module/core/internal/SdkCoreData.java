// Stand-in for the SDK host's SdkCoreData: the app and the server config the host holds.
package com.bytedance.ttgame.sdk.module.core.internal;

import android.app.Application;

public class SdkCoreData {
    private static final SdkCoreData INSTANCE = new SdkCoreData();
    private volatile Config config;
    private volatile Application appContext;

    public static SdkCoreData getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Application getAppContext() {
        return appContext;
    }

    public void setAppContext(Application appContext) {
        this.appContext = appContext;
    }

    public static class Config {
        /** The module backend's base URL. */
        public String domain;
        public RnConfig rnConfig;
    }

    public static class RnConfig {
        public int bundleMode;
        public int loading_init;
    }
}
