/*
 * The constructor takes the application from SdkCoreData and registers lifecycle callbacks that
 * keep a weak reference to the resumed activity. getActivityContext, requestPermissions,
 * getPageMode, setTitle and setTheme read that reference; with no activity resumed they return
 * null, fall back to the app or do nothing. User identity comes from GameSdkConfig, settings from
 * SceneManager's config, page URLs from UrlRecorder and the bundle folder from RNConstants.
 * SdkCoreData must hold the app context before construction, since the constructor registers the
 * callbacks on it.
 */
package optional.rn;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.bytedance.ttgame.framework.module.spi.ServiceManager;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Answers the module's host questions from the SDK host's data: the app, the resumed activity,
 * the logged-in user and the KV config. Events, statistics and exceptions go to Timber.
 */
public class RNHostDelegate implements BrnHost.HostDelegate {
    private static final String TAG = "RNHostDelegate";
    /**
     * Passed to Activity.requestPermissions, so the results reach that activity's
     * onRequestPermissionsResult under 1001.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;

    private final Application app;
    /** The activity in the foreground, cleared when it pauses. */
    private WeakReference<Activity> resumedActivity = new WeakReference<>(null);

    public RNHostDelegate() {
        app = SdkCoreData.getInstance().getAppContext();
        // Each delegate registers its own callbacks and never unregisters them.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Every resume replaces the reference, so the most recently resumed activity is
                // the one tracked.
                resumedActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared only when the paused activity is the tracked one: if B resumes before
                // A's pause arrives, A's pause leaves B in place.
                if (resumedActivity.get() == activity) {
                    resumedActivity = new WeakReference<>(null);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public String getAppName() {
        // loadLabel falls back to the package name when the manifest sets no label.
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }

    @Override
    public String getAppVersion() {
        try {
            // versionName may be null when the manifest sets none; a missing package gives an
            // empty string.
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public Context getContext() {
        return app;
    }

    @Override
    public Context getActivityContext() {
        // Null while no activity is resumed, for example between a pause and the next resume.
        return resumedActivity.get();
    }

    @Override
    public Application getApplication() {
        return app;
    }

    @Override
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null with no active network, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public boolean isLoggedIn() {
        // Logged in means the unique id is neither null nor empty.
        return !TextUtils.isEmpty(GameSdkConfig.getUniqueId());
    }

    @Override
    public String getUserId() {
        return GameSdkConfig.getUniqueId();
    }

    @Override
    public String getDeviceId() {
        return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Debug mode is the state where the module's RN loading is switched off.
     */
    @Override
    public boolean isDebugMode() {
        return !RNConstants.IS_ENABLED;
    }

    @Override
    public boolean isDebuggable() {
        // FLAG_DEBUGGABLE is one bit in flags, so it is masked out rather than compared.
        return (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void sendStatistics(JSONObject params) {
        Timber.tag(TAG).i("statistics %s", params);
    }

    @Override
    public void sendEvent(String eventName, JSONObject params) {
        Timber.tag(TAG).i("event %s %s", eventName, params);
    }

    @Override
    public void sendEventWithParams(String eventName, JSONObject jsonParams1, JSONObject jsonParams2, JSONObject jsonParams3) {
        Timber.tag(TAG).i("event %s %s %s %s", eventName, jsonParams1, jsonParams2, jsonParams3);
    }

    /**
     * Asks the resumed activity for those of the listed permissions that the app declares in its
     * manifest and does not hold yet; anything else in the list, such as a bundle name, is no
     * permission. Returns whether it asked.
     */
    @Override
    public boolean requestPermissions(List<String> permissions) {
        Activity activity = resumedActivity.get();
        // Before M every declared permission is granted at install.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        List<String> declared;
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares none, which leaves nothing
            // to ask for.
            declared = info.requestedPermissions == null ? new ArrayList<String>() : Arrays.asList(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only declared, ungranted entries are asked for: [CAMERA, "home"] with CAMERA
            // declared and not granted asks for CAMERA alone.
            if (declared.contains(permission) && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        // Asks without waiting; true means a request was made, not that anything was granted.
        activity.requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        return true;
    }

    /**
     * Results reach the pages and native modules on their own; the host has nothing to add.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void reportException(Exception e, HashMap map) {
        Timber.tag(TAG).e(e, "exception %s", map);
    }

    /**
     * The resumed activity's orientation (1 portrait, 2 landscape), else the app's.
     */
    @Override
    public int getPageMode() {
        // Values follow Configuration.orientation, so an undefined orientation gives 0.
        Context context = resumedActivity.get() != null ? resumedActivity.get() : app;
        return context.getResources().getConfiguration().orientation;
    }

    @Override
    public void setTitle(String title) {
        Activity activity = resumedActivity.get();
        if (activity != null) {
            // With nothing resumed the title is dropped, not kept for later.
            activity.setTitle(title);
        }
    }

    @Override
    public void setTheme(int state) {
        Activity activity = resumedActivity.get();
        if (activity != null) {
            // Activity.setTheme takes a style resource id, so state is passed on as one.
            activity.setTheme(state);
        }
    }

    @Override
    public void logEvent(String key, String value) {
        Timber.tag(TAG).i("log %s %s", key, value);
    }

    @Override
    public <T> T getService(Class<T> serviceClazz) {
        return ServiceManager.get().getService(serviceClazz);
    }

    /**
     * Opens the URL in whatever views it, typically the browser: the H5 fallback of a page.
     */
    @Override
    public void openPage(Context context, String target) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, else
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app able to view the URL, it is logged and nothing opens.
            Timber.tag(TAG).w("no viewer for %s", target);
        }
    }

    @Override
    public String getPageUrl() {
        // getPageUrl and getCurrentPage both give the URL UrlRecorder holds.
        return UrlRecorder.getUrl();
    }

    @Override
    public String getSetting(String key) {
        // Settings are the KV config values held by SceneManager.
        return SceneManager.getConfigValue(key);
    }

    /**
     * The app's string resource named key, else the key itself.
     */
    @Override
    public String translate(String key) {
        // getIdentifier returns 0 when the app has no string of that name, so
        // translate("missing_key") returns "missing_key".
        int id = app.getResources().getIdentifier(key, "string", app.getPackageName());
        return id != 0 ? app.getString(id) : key;
    }

    @Override
    public String getCurrentPage() {
        return UrlRecorder.getUrl();
    }

    /**
     * Deletes the downloaded bundles; asset bundles stay.
     */
    @Override
    public void clearCache() {
        // The folder GReactNativeActivity and BundleInfoLoader use for downloaded bundles; the
        // assets are not touched.
        RNBundleUtils.deleteRecursively(new File(RNConstants.BASE_DIR + File.separator + RNConstants.RN_DIR));
    }
}
