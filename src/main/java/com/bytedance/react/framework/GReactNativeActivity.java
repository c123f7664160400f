package com.bytedance.react.framework;

import android.view.View;

import com.facebook.react.BaseReactActivity;

import optional.rn.BundleManager;
import optional.rn.RNConstants;

import java.io.File;

/**
 * The page activity opened for rnpage URLs; everything else is in BaseReactActivity.
 */
public class GReactNativeActivity extends BaseReactActivity {

    /**
     * The module's downloaded bundle when there is one, else its path in the assets.
     */
    @Override
    protected String getScriptPath() {
        // For module "store" the path is "store/store" + BUNDLE_SUFFIX, under BASE_DIR/RN_DIR once
        // downloaded, else under REACT_KEY in the assets.
        String path = mComponentModule + File.separator + mComponentModule + RNConstants.BUNDLE_SUFFIX;
        if (BundleManager.hasDownloadedBundle(mComponentModule)) {
            return RNConstants.BASE_DIR + File.separator + RNConstants.RN_DIR + File.separator + path;
        }
        return RNConstants.REACT_KEY + File.separator + path;
    }

    /**
     * Hides the status and navigation bars until the user swipes them back.
     */
    @Override
    public void hideBottomUIMenu() {
        // The LAYOUT flags keep the content laid out as if the bars were hidden, so it does not
        // resize when they show; STICKY hides them again after a swipe.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
