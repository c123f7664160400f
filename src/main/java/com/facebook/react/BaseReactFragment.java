/*
 * Hosts one React Native page inside a support Fragment, using the same layout as
 * BaseReactActivity. The module, component name and params come from the setters before the
 * fragment is shown, or from saved state in onCreate and onViewStateRestored. Once the view
 * exists, BrnPageLoader loads the bundle into the ReactRootView, or an error page is posted when
 * RNBundleUtils reports no support. The fragment forwards pause, resume and activity results to
 * the ReactInstanceManager, and it unmounts and destroys that manager itself in onDestroy.
 */
package com.facebook.react;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.ttgame.module.rn.impl.R;
import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionListener;

import optional.rn.BrnHost;
import optional.rn.BrnLog;
import optional.rn.BrnPageLoader;
import optional.rn.RNBundleUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

public abstract class BaseReactFragment extends Fragment implements DefaultHardwareBackBtnHandler {


    private static final String TAG = BaseReactFragment.class.getSimpleName();
    protected String mComponentName = "";
    protected Bundle mComponentParams = null;
    protected String mComponentModule = "";
    private AtomicBoolean mAtomicBoolean = new AtomicBoolean(false);
    protected ReactRootView mReactRootView;
    private ReactInstanceManager mReactInstanceManager;
    private Callback mPermissionsCallback;
    private PermissionListener mPermissionListener;
    protected View mRootLayout = null;
    private BrnPageLoader mPageLoader;

    @Nullable
    protected String getMainComponentName() {
        return mComponentName;
    }

    /**
     * The setters must run before onViewCreated, where their values are passed to the loader.
     */
    public void setComponentName(String componentName) {
        mComponentName = componentName;
    }

    public void setComponentParams(Bundle moduleParams) {
        mComponentParams = moduleParams;
    }

    public void setComponentModule(String rnModule) {
        mComponentModule = rnModule;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the layout root's own layout params are not resolved
        // against the container.
        mRootLayout = inflater.inflate(R.layout.activity_base_rn, null);
        mReactRootView = mRootLayout.findViewById(R.id.rrv_root);

        return mRootLayout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved values, when present, replace any values set through the setters.
        restoreParamsFromBundle(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an attached activity nothing is loaded, and mReactInstanceManager stays null.
        if (getActivity() == null) {
            return;
        }
        // Example: when isSupported() returns false, no loader is created. Every lifecycle forward
        // below then skips React, and only the error page is shown.
        if (!RNBundleUtils.isSupported()) {
            addErrorView();
        } else {
            mPageLoader = new BrnPageLoader();
            mPageLoader.setRootView(mReactRootView);
            mPageLoader.loadBusinessBundle(mComponentModule,getActivity(),mComponentParams,getMainComponentName());

            mReactInstanceManager = mPageLoader.getInstanceManager();
        }
    }


    /**
     * Posted so that it runs later on the UI thread. The root view is handed over through a
     * WeakReference, and a null root view means no error page.
     */
    private void addErrorView() {
        if (mReactRootView != null) {
            mReactRootView.post(new Runnable() {
                @Override
                public void run() {

                    // 如果加载了，就不展示load失败页面
                    if (!mAtomicBoolean.get()) {
                        ScriptLoadUtil.showLoadErrorClearPage(new WeakReference<>(mReactRootView));
                    }

                }
            });
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Re-reads the saved values after view state is restored. A null Bundle keeps the current
        // values.
        restoreParamsFromBundle(savedInstanceState);
    }

    private void restoreParamsFromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        mComponentName = bundle.getString("rctModuleName");
        mComponentParams = bundle.getBundle("rctModuleParams");
        mComponentModule = bundle.getString("rctModule");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BrnLog.logError(TAG, "onSaveInstanceState");

        outState.putString("rctModuleName", mComponentName);
        outState.putBundle("rctModuleParams", mComponentParams);
        outState.putString("rctModule", mComponentModule);

    }

    @Override
    public void onPause() {
        super.onPause();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(getActivity());
        }

        // Runs a permission result stored by onRequestPermissionsResult once, then clears it.
        if (mPermissionsCallback != null) {
            mPermissionsCallback.invoke();
            mPermissionsCallback = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The React app is unmounted first, and the root view reference is dropped. Only then is
        // the manager told the host is gone and destroyed.
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(getActivity());
            mReactInstanceManager.destroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
        // BrnHost receives every result, even without a React instance.
        BrnHost.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Empty, so React's fallback for an unhandled back press does nothing in this fragment.
     */
    @Override
    public void invokeDefaultOnBackPressed() {

    }

    /**
     * The call inside goes to Fragment's two-argument requestPermissions. Below API 23 nothing is
     * requested, and the stored listener only waits.
     */
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode);
        }
    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Deferred to the next onResume. The listener is dropped only when it reports the result
        // as handled.
        mPermissionsCallback = new Callback() {
            @Override
            public void invoke(Object... args) {
                if (mPermissionListener != null && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    mPermissionListener = null;
                }
            }
        };
    }
}
