package com.facebook.react;

import android.view.ViewGroup;

import optional.rn.LoadErrorView;

import java.lang.ref.WeakReference;

/**
 * Shows the load error page in place of a page's content.
 */
public class ScriptLoadUtil {

    /**
     * Clears the root view and fills it with a LoadErrorView sized to it; does nothing once the
     * view is gone.
     */
    public static void showLoadErrorClearPage(WeakReference<ReactRootView> rootViewRef) {
        // A weak reference, so the error page does not keep a closed page alive.
        ReactRootView rootView = rootViewRef.get();
        if (rootView == null) {
            return;
        }
        rootView.removeAllViews();
        LoadErrorView errorView = new LoadErrorView(rootView.getContext());
        // Width and height are 0 when the root has not been laid out yet.
        errorView.showErrorView(rootView.getWidth(), rootView.getHeight());
        rootView.addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
