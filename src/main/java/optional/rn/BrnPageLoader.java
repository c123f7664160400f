/*
 * Loads a React Native page into a ReactRootView for one activity and tears it down again.
 * loadBusinessBundle picks a load mode from where the bundle lives and from the shared load state.
 * It then takes a preloaded ReactInstanceManager from BundlePreloader, reuses or requests a shared
 * manager from BundleManager, or builds one through loadBundle, ending in startReactApp. Failures
 * go through showLoadError, or through degradeToH5, which opens the fallback URL when one is set.
 * onPageDestroy must run when the page ends: it detaches and destroys the view and manager, then
 * warms up a replacement for the same load mode.
 */
package optional.rn;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.bytedance.react.framework.GReactNativeActivityPortrait;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.ScriptLoadUtil;

import java.lang.ref.WeakReference;

/**
 * Written by every load path and by the manager callback, then used by cancelLoad and
 * onPageDestroy.
 */
public class BrnPageLoader {
    ReactInstanceManager instanceManager = null;
    private static final String LOG_TAG = "BRNLayoutInit";
    /**
     * Codes sent to LoadReporter: -1 when the page degrades to the fallback URL, and -3 when the
     * error page is shown.
     */
    public final static int ERROR_CODE_INTERNAL = -2;
    public final static int ERROR_CODE_DEGRADE = -1;
    public final static int ERROR_CODE_ERROR_PAGE = -3;

    /**
     * URL opened by degradeToH5 instead of the error page; an empty or null value selects the
     * error page.
     */
    private String fallbackUrl;
    /**
     * 页面的加载模式；
     */
    private int loadMode = -1;
    /**
     * True only when the bundle is not downloaded but exists in the app assets; selects asset mode
     * for managers and bundle info.
     */
    private boolean isBusinessBundle = false;
    private String bundleName;
    private ReactRootView rootView;
    /**
     * Passed to BundlePreloader and BundleManager to take or build an instance with a matching
     * flag; cleared for GReactNativeActivityPortrait activities.
     */
    private boolean reuseInstance = true;
    /**
     * When set and a window is present, load errors also show the window's fallback view.
     */
    private boolean hasFallbackView = false;
    private RnWindow window;


    /**
     * Kept so that cancelLoad can reset whichever handler the last load stored.
     */
    private RNExceptionHandler loadExceptionHandler;

    public BrnPageLoader() {

    }

    public BrnPageLoader(boolean hasFallbackView, RnWindow window) {
        this.hasFallbackView = hasFallbackView;
        this.window = window;
    }


    /**
     * Load modes are 0 for an asset bundle before RNConstants.INITIALIZED and 1 after it, 2 for a
     * downloaded bundle while LOAD_STATUS is loading or ready, and 3 for a downloaded bundle
     * otherwise. For example, a bundle present only in assets, with INITIALIZED true, gets mode 1
     * and a shared asset manager. Modes 0 and 2 try a preloaded per-bundle instance; modes 1 and 3
     * run the script on a shared manager.
     */
    public void loadBusinessBundle(final String bundleName, final Activity activity, final Bundle bundle, final String entry) {
        // Unsupported platforms get the error page at once, and loadMode stays -1.
        if (!RNBundleUtils.isSupported()) {
            showLoadError(activity,null);
            return;
        }

        // When RNConstants.IS_ENABLED is false the bundle loads directly and loadMode stays -1, so
        // onPageDestroy later preloads nothing.
        if (!RNConstants.IS_ENABLED) {
            loadBundle(activity, bundleName, bundle, entry);
            return;
        }

        if (activity instanceof GReactNativeActivityPortrait) {
            reuseInstance = false;
        }

        this.bundleName = bundleName;
        boolean isDownloadedBundle = BundleManager.hasDownloadedBundle(bundleName);
        // A downloaded copy takes precedence, so isBusinessBundle stays false whenever one exists,
        // even if the assets also contain the bundle.
        if (!isDownloadedBundle && BundleManager.hasAssetBundle(activity, bundleName)) {
            isBusinessBundle = true;
        }
        if (isBusinessBundle) {
            if (RNConstants.INITIALIZED) {
                loadMode = 1;
            } else {
                loadMode = 0;
            }
        } else {
            // The bundle is neither downloaded nor in the assets, so there is nothing to load.
            if (!isDownloadedBundle) {
                showLoadError(activity, null);
                return;
            }

            if (RNConstants.LOAD_STATUS != RNConstants.STATE_LOADING
                    && RNConstants.LOAD_STATUS != RNConstants.STATE_READY) {
                loadMode = 3;
            } else {
                loadMode = 2;
            }
        }

        if (loadMode == 0 || loadMode == 2) {
            // Removes the entry from the preload cache. A miss, or an instance stored with a
            // different flag, yields null and falls back to a full load.
            instanceManager = BundlePreloader.getInstance().takePreloaded(bundleName, reuseInstance);
            if (instanceManager == null) {
                loadBundle(activity, bundleName, bundle, entry);
            } else {
                startReactApp(instanceManager, activity, bundleName, bundle, entry);
            }
        } else if (loadMode == 1 || loadMode == 3) {
            BundleManager.ManagerHolder cacheHolder = BundleManager.takeCachedManager(
                    activity.getApplication(),
                    isBusinessBundle ? BundleManager.MODE_ASSET : BundleManager.MODE_FILE,
                    reuseInstance);
            boolean useCache = false;
            // The cached manager is reused only if its exception handler exists with no pending
            // exception and the manager has already started creating its context; otherwise a
            // fresh manager is requested.
            if (cacheHolder != null && cacheHolder.manager != null) {
                if (cacheHolder.exceptionHandler != null &&
                        !cacheHolder.exceptionHandler.hasPendingException) {
                    ReactInstanceManager manager = cacheHolder.manager;
                    if (manager.hasStartedCreatingInitialContext()) {
                        instanceManager = manager;
                        useCache = true;
                    }
                }
            }
            if (useCache) {
                loadBundleOnUi(instanceManager, bundleName, activity, bundle, entry);
            } else {
                // The callback may fire later: on success it runs the script on the UI thread, and
                // on failure it degrades to the fallback URL or the error page.
                BundleManager.ManagerHolder managerHolder = BundleManager.getManager(
                        activity.getApplication(),
                        isBusinessBundle ? BundleManager.MODE_ASSET : BundleManager.MODE_FILE,
                        new ManagerCallback() {
                            @Override
                            public void onManagerReady(ReactInstanceManager manager) {
                                instanceManager = manager;
                                loadBundleOnUi(manager, bundleName, activity, bundle, entry);
                            }

                            @Override
                            public void onManagerFailed() {
                                degradeToH5(activity);
                            }
                        },
                        reuseInstance);

                // Without a holder or handler, the method returns without attaching module info or
                // an exception listener.
                if (managerHolder == null || managerHolder.exceptionHandler == null) {
                    return;
                }
                instanceManager = managerHolder.manager;

                BundleInfo bundleInfo = null;
                // Failure to read bundle info is ignored, and the version falls back to "0.0".
                try {
                    bundleInfo = BundleInfoLoader.loadBundleInfo(activity, bundleName, isBusinessBundle);
                } catch (Exception e) {
                }
                String moduleVersion = "0.0";
                if (bundleInfo != null) {
                    moduleVersion = bundleInfo.version;
                }
                managerHolder.exceptionHandler.putModuleInfo(moduleVersion, bundleName);
                // An exception raised before the listener was attached is shown immediately rather
                // than waiting for a later one.
                if (managerHolder.exceptionHandler.hasPendingException) {
                    showLoadError(activity, managerHolder.exceptionHandler.pendingException);
                    return;
                }
                managerHolder.exceptionHandler.setExceptionListener(new ExceptionListener() {
                    @Override
                    public void onException(Exception e) {
                        showLoadError(activity, e);
                    }
                });
                loadExceptionHandler = managerHolder.exceptionHandler;
            }
        }
    }


    /**
     * 重置当前加载的异常处理，并从当前 ReactContext 上移除原生模块异常处理器；
     */
    public void cancelLoad() {
        if (loadExceptionHandler != null) {
            loadExceptionHandler.reset();
        }
        if (instanceManager == null
                || instanceManager.getCurrentReactContext() == null) {
            return;
        }
        // onPageDestroy calls this before destroying the manager, while the current context can
        // still be reached.
        instanceManager.getCurrentReactContext().setNativeModuleCallExceptionHandler(null);
    }

    /**
     * Script loading and app start run on the UI thread. Success reports to LoadReporter and
     * starts the app; failure logs the error and degrades.
     */
    private void loadBundleOnUi(final ReactInstanceManager instanceManager, final String bundleName, final Activity activity, final Bundle bundle, final String entry) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean loadSuccess = BundleManager.loadBundleScript(instanceManager, bundleName, activity);
                //资源加载失败的情况下，降级到H5页面
                if (loadSuccess) {
                    LoadReporter.reportSuccess();
                    startReactApp(instanceManager, activity, bundleName, bundle, entry);
                } else {
                    BrnLog.logError(LOG_TAG, "loadScript error");
                    degradeToH5(activity);
                }
            }
        });
    }

    private void degradeToH5(Activity activity) {
        //未配置降级的fallbackUrl 默认显示RN错误页面
        if (!TextUtils.isEmpty(fallbackUrl)) {
            LoadReporter.reportStatus(ERROR_CODE_DEGRADE, "degrade h5");
            // With a fallback URL, the host opens that page and this activity finishes, so the RN
            // page is replaced rather than left on screen.
            BrnHost.getInstance().openPage(activity, fallbackUrl);
            activity.finish();
        } else {
            LoadReporter.reportStatus(ERROR_CODE_ERROR_PAGE, "error page");
            showLoadError(activity,null);
        }
    }


    /**
     * 无法正常加载JS资源时展示错误提示
     */
    private void showLoadError(final Activity activity, final Exception error) {
        // A null activity is ignored, because both the UI-thread hop and the view need it.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //显示默认页面
                if (hasFallbackView && window != null) {
                    window.showFallback(true);
                }
                // A view is created if none exists, so the clear-page call has a target even when
                // startReactApp never ran.
                if (rootView == null) {
                    rootView = new ReactRootView(activity);
                }
                // Posting defers the failure report and ScriptLoadUtil.showLoadErrorClearPage to
                // the view's queue. The message is the exception's toString, or "loading failed"
                // when no exception was given.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        String msg = "loading failed";
                        if (error != null) {
                            msg = error.toString();
                        }
                        LoadReporter.reportFailure(ERROR_CODE_ERROR_PAGE, msg);
                        ScriptLoadUtil.showLoadErrorClearPage(new WeakReference<>(rootView));
                    }
                });
            }
        });
    }

    /**
     * 加载JS资源并初始化ReactApp
     *
     * @param bundleName     业务或公用JS资源的所属Module名
     */
    protected void loadBundle(final Activity activity, String bundleName, Bundle launchOptions, String entry) {
        // The bundle name serves as both identifiers for the activity manager; a null holder ends
        // the load without showing an error.
        BundleManager.ManagerHolder holder = BundleManager.getActivityManager(activity, bundleName, bundleName,reuseInstance);
        if (holder == null) {
            return;
        }
        instanceManager = holder.manager;
        RNExceptionHandler handler = holder.exceptionHandler;
        // A pending exception shows the error page and skips startReactApp; the handler is still
        // stored below so cancelLoad can reset it.
        if (handler != null && handler.hasPendingException) {
            showLoadError(activity, handler.pendingException);
        } else {
            // A null handler still lets the app start, only without an exception listener.
            if (handler != null) {
                handler.setExceptionListener(new ExceptionListener() {
                    @Override
                    public void onException(Exception e) {
                        showLoadError(activity, e);
                    }
                });
            }
            //启动 RN page
            startReactApp(instanceManager, activity, bundleName, launchOptions, entry);
        }
        loadExceptionHandler = handler;
    }


    /**
     * <p>绑定JS资源并初始化ReactApp</p>
     * <p>需保证指定Module的公用资源已加载, 否则不能正确执行JS代码</p>
     *
     * @param manager         {@link ReactInstanceManager} holding the business bundle to run
     * @param launchOptions   Launch options that will be passed to {@code entry}
     */
    protected void startReactApp(final ReactInstanceManager manager,
                                 Activity activity,
                                 final String moduleName,
                                 Bundle launchOptions,
                                 String entry) {
        // Reuses a view set by setRootView or an earlier error path. The entry names the JS
        // component that is started with launchOptions.
        if (rootView == null) {
            rootView = new ReactRootView(activity);
        }
        rootView.startReactApplication(manager, entry, launchOptions);
    }

    public void onPageDestroy(Activity activity) {
        if (!RNBundleUtils.isSupported()) {
            return;
        }

        // The view is removed from its parent before the manager is destroyed.
        if (rootView != null) {
            ViewGroup groupRoot = (ViewGroup) rootView.getParent();
            if (groupRoot != null) {
                groupRoot.removeView(rootView);
            }
        }
        // Runs before destroy so the native-module exception handler is cleared on a context that
        // still exists.
        cancelLoad();
        if (instanceManager != null) {
            instanceManager.onHostDestroy(activity);
            instanceManager.destroy();
        }
        if (rootView != null) {
            rootView.unmountReactApplication();
            rootView = null;
        }
        // After teardown, a replacement is warmed up for the next page of the same kind. Modes 1
        // and 3 preload a shared asset or file manager when PRELOAD_ENABLED is set, and modes 0
        // and 2 preload this bundle when COLLECT_ENABLED is set. Mode -1 preloads nothing.
        if (loadMode == 1 && RNConstants.PRELOAD_ENABLED) {
            Log.e("dev1", "prelod common asset");
            BundleManager.preloadManager(activity.getApplication(), BundleManager.MODE_ASSET, reuseInstance);
        } else if (loadMode == 3 && RNConstants.PRELOAD_ENABLED) {
            Log.e("dev1", "prelod common file");
            BundleManager.preloadManager(activity.getApplication(), BundleManager.MODE_FILE, reuseInstance);
        } else if ((loadMode == 0 || loadMode == 2) && RNConstants.COLLECT_ENABLED) {
            Log.e("dev1", "prelod bussines file");
            BundlePreloader.getInstance().preloadBundle(bundleName, activity, reuseInstance);
        }
    }

    /**
     * Get the {@link ReactRootView} previously created or set, if any.
     */
    public ReactRootView getRootView() {
        return rootView;
    }


    public ReactInstanceManager getInstanceManager() {
        return instanceManager;
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    /**
     * Lets a caller supply the view before loading; otherwise one is created lazily.
     */
    public void setRootView(ReactRootView rootView) {
        this.rootView = rootView;
    }
}
