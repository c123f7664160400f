package optional.rn;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import sdk.main.PageRequest;
import g.main.RouteBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BundleManager {

    private static boolean hasLoaded = false;

    private static final String TAG = "BRNBundleManager";

    private static long lastFetchTime = 0L;

    public static void fetchBundles(boolean forceRefresh) {
        if (!RNBundleUtils.isSupported()) {
            return;
        }
        long curTime = System.currentTimeMillis();
        Log.e("rn_debug", "get bundle"+lastFetchTime+" "+curTime);
        // Fetches when none has happened yet, when the clock went backwards, or when at least 30 s
        // have passed since the last success.
        if (lastFetchTime == 0 || ( curTime - lastFetchTime)<0 || curTime - lastFetchTime >= RNConstants.FETCH_INTERVAL_MS) {
            android.os.Handler handler=new android.os.Handler(Looper.getMainLooper());
            if (!forceRefresh) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With a load in progress or done, only the end list is fetched; otherwise
                        // the start list is fetched first and then merged with it.
                        if (RNConstants.LOAD_STATUS == RNConstants.STATE_LOADING || RNConstants.LOAD_STATUS == RNConstants.STATE_READY) {
                            BrnHost.getInstance().reportEnd(new BundleListCallback() {
                                @Override
                                public void onListLoaded(List<String> bundleList) {
                                    if (bundleList != null && bundleList.size() > 0) {
                                        loadBundles(bundleList);
                                    }
                                    // The timestamp updates only on success, so a failed fetch can
                                    // be retried with no 30 s wait.
                                    lastFetchTime = System.currentTimeMillis();
                                }

                                @Override
                                public void onError(String message) {
                                    Log.e("rn_debug","failed : "+message);
                                }
                            });
                        } else {

                            BrnHost.getInstance().reportStart(new BundleListCallback() {
                                @Override
                                public void onListLoaded(List<String> commonList) {
                                    Log.e("rn_debug","suecces commonlist : "+commonList.size());
                                    BrnHost.getInstance().reportEnd(new BundleListCallback() {
                                        @Override
                                        public void onListLoaded(List<String> bundleList) {
                                            Log.e("rn_debug","suecces : "+bundleList.size());
                                            // The common list goes first, so its bundles are
                                            // ordered ahead of the page bundles.
                                            List<String> allBundleList = Collections.synchronizedList(new ArrayList<String>());
                                            allBundleList.addAll(commonList);
                                            allBundleList.addAll(bundleList);
                                            if (allBundleList != null && allBundleList.size() > 0) {
                                                loadBundles(allBundleList);
                                            }
                                            lastFetchTime = System.currentTimeMillis();
                                        }

                                        @Override
                                        public void onError(String message) {
                                            Log.e("rn_debug","failed111 : "+message);

                                        }
                                    });
                                }

                                @Override
                                public void onError(String message) {
                                    Log.e("rn_debug","failed : "+message);
                                }
                            });
                        }
                    }
                }, 2000);

            } else {
                // A forced refresh bypasses the load status and asks reportFailure for the list
                // after the same 2 s delay.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BrnHost.getInstance().reportFailure(new BundleListCallback() {
                            @Override
                            public void onListLoaded(List<String> bundleList) {
                                if (bundleList != null && bundleList.size() > 0) {
                                    loadBundles(bundleList);
                                }

                                lastFetchTime = System.currentTimeMillis();
                            }

                            @Override
                            public void onError(String message) {

                            }
                        });
                    }
                }, 2000);
            }
        }
    }

    /**
     * The first call initializes the loader; later calls queue each bundle and reload. hasLoaded
     * stays false if initBundles fails, so the next call tries init again.
     */
    private static final void loadBundles(List<String> bundleList) {

        if(BrnHost.getInstance().requestPermissions(bundleList)){
            return;
        }
        BrnHost.getInstance().requestPermissions(bundleList);
        if(hasLoaded){
            for (int i = 0; i < bundleList.size(); i++) {
                RnManager.getInstance().getBundleLoader().addRequest(new PageRequest(bundleList.get(i)));
            }
            RnManager.getInstance().getBundleLoader().reloadBundles(new String[0]);
        }else {
            hasLoaded = RnManager.getInstance().initBundles(bundleList);
        }
    }

    public static boolean openUrl(Activity activity, String url) {
        return openUrl(activity, url, null);
    }

    /**
     * Every failure reports "-1" and returns false; on success true is returned, and a non-window
     * route reports "0".
     */
    public static boolean openUrl(final Activity activity, final String url, OpenCallback callback) {

        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailure("-1");
            }
            return false;
        }

        if (activity == null) {
            if (callback != null) {
                callback.onFailure("-1");
            }
            return false;
        }
        if (!RNBundleUtils.isSupported()) {
            if (callback != null) {
                callback.onFailure("-1");
            }
            return false;
        }

        UrlRecorder.record(url);
        Uri uri = Uri.parse(url);
        String rctModule = uri.getQueryParameter(RNConstants.MODULE_KEY);
        if (TextUtils.isEmpty(rctModule)) {
            BrnLog.logWarn("BRNWindowManager", "open window moduleName null");
            if (callback != null) {
                callback.onFailure("-1");
            }
            return false;
        }
        // The module must exist as a downloaded bundle or as an asset bundle.
        if (!(BundleManager2.hasDownloadedBundle(rctModule)) &&
                !(BundleManager2.hasAssetBundle(activity, rctModule))) {
            BrnLog.logWarn("BRNWindowManager", "open window bundle  not found");
            if (callback != null) {
                callback.onFailure("-1");
            }
            return false;
        }
        String url2 = url;
        // A sensorPortrait rnpage is rerouted to the rnpage_p host, which is picked for portrait.
        if (url.contains("://rnpage?") && "sensorPortrait".equals(uri.getQueryParameter(RNConstants.SCREEN_ORIENTATION_KEY))) {
            url2 = url2.replace("://rnpage?", "://rnpage_p?");
        }

        // Any URL containing "window", anywhere in it, opens as a floating window instead of a
        // routed page.
        if (url2.contains("window")) {
            openWindow(activity, url2, callback);
        } else {
            RouteBuilder.create(activity, url2).open();

            if (callback != null) {
                callback.onSuccess("0");
            }
        }
        return true;
    }

    public static void openWindow(final Activity activity, final String url,
                                  final OpenCallback callback) {
        if (activity != null) {
            // The window is built on the UI thread, so the callback runs there too, after this
            // method returns.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BrnLog.logWarn(TAG, "open window:" + url);
                    RnWindow window = WindowLauncher.launch(activity, url);
                    if (window != null) {
                        window.show();
                    }
                    if (callback != null) {
                        if (window != null) {
                            callback.onSuccess(window.getWindowId());
                        } else {
                            callback.onFailure("-1");
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFailure("-1");
            }
        }
    }
}
