// Stand-in for the React Native engine's ReactInstanceManager: creates a React context on the main looper, checks the script exists and forwards host events (no JS runs on the JVM).
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.devsupport.DevSupportManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {
    private static final String TAG = "ReactInstanceManager";

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application mApplication;
    private final String mJSBundleFile;
    private final String mBundleAssetName;
    private final List<ReactPackage> mPackages;
    private final NativeModuleCallExceptionHandler mExceptionHandler;
    private final List<ReactInstanceEventListener> mListeners = new CopyOnWriteArrayList<>();
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mBackBtnHandler;
    private volatile boolean mHasStartedCreatingInitialContext = false;
    private volatile ReactContext mCurrentReactContext;

    /**
     * Reloading means creating the context again.
     */
    private final DevSupportManager mDevSupportManager = new DevSupportManager() {
        @Override
        public void handleReloadJS() {
            destroy();
            createReactContextInBackground();
        }
    };

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        mApplication = builder.mApplication;
        mJSBundleFile = builder.mJSBundleFile;
        mBundleAssetName = builder.mBundleAssetName;
        mPackages = new ArrayList<>(builder.mPackages);
        mExceptionHandler = builder.mExceptionHandler;
        mCurrentActivity = builder.mCurrentActivity;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
    }

    /**
     * The context is created later, on the main looper.
     */
    public void createReactContextInBackground() {
        // A second call only posts again and is then skipped once a context exists. React Native
        // instead asserts that this is the first call, and it builds the context on a background
        // thread rather than on the main looper.
        mHasStartedCreatingInitialContext = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Destroyed meanwhile, or already created by an earlier post.
                if (mHasStartedCreatingInitialContext && mCurrentReactContext == null) {
                    createReactContext();
                }
            }
        });
    }

    private void createReactContext() {
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        context.setNativeModuleCallExceptionHandler(mExceptionHandler);
        List<NativeModule> nativeModules = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            nativeModules.addAll(reactPackage.createNativeModules(context));
        }
        String sourceURL = mJSBundleFile != null ? mJSBundleFile : "assets://" + mBundleAssetName;
        CatalystInstance catalystInstance = new CatalystInstance(context, sourceURL, nativeModules);
        context.onHostResume(mCurrentActivity);
        mCurrentReactContext = context;
        // A missing script reaches the exception handler as "Could not load script <url>".
        if (mJSBundleFile != null) {
            catalystInstance.loadScriptFromFile(mJSBundleFile, sourceURL, false);
        } else {
            catalystInstance.loadScriptFromAssets(mApplication.getAssets(), sourceURL, false);
        }
        for (ReactInstanceEventListener listener : mListeners) {
            listener.onReactContextInitialized(context);
        }
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    /**
     * Null until the context is created.
     */
    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler backBtnHandler) {
        mBackBtnHandler = backBtnHandler;
        onHostResume(activity);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    /**
     * Nothing runs that would pause.
     */
    public void onHostPause(Activity activity) {
    }

    /**
     * Only the current activity ends the host.
     */
    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            onHostDestroy();
        }
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
        mBackBtnHandler = null;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostDestroy();
        }
    }

    /**
     * The native modules hear onCatalystInstanceDestroy() and the context is dropped.
     */
    public void destroy() {
        mHasStartedCreatingInitialContext = false;
        ReactContext context = mCurrentReactContext;
        mCurrentReactContext = null;
        if (context != null) {
            context.getCatalystInstance().destroy();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onNewIntent(intent);
        }
    }

    /**
     * No JS takes the back press, so the host's default back runs.
     */
    public void onBackPressed() {
        // React Native sends the press to JS as hardwareBackPress when a context exists, and calls
        // this default handler only when there is none; here the default always runs.
        if (mBackBtnHandler != null) {
            mBackBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    /**
     * There is no dev menu; it is only logged.
     */
    public void showDevOptionsDialog() {
        // React Native passes this call on to the DevSupportManager's showDevOptionsDialog.
        Log.i(TAG, "showDevOptionsDialog");
    }

    public DevSupportManager getDevSupportManager() {
        return mDevSupportManager;
    }
}
