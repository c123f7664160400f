/*
 * Acts as the process-wide bridge between the React Native layer and the host app. A lazily
 * created singleton stores a log listener, a bundle listener and a host delegate in static fields,
 * and nearly every public method forwards to the delegate after a null check. When no delegate is
 * set, each query returns a fixed default instead of failing: null for objects and translations,
 * "" for ids, names, version and page URL, false for flags, and 1 for page mode. This lets callers
 * run before the host registers itself. BrnLog reads logging back through getLogListener, and
 * setDelegate must run before any forwarded call is expected to reach the host.
 */
package optional.rn;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BrnHost {

    /**
     * Created on the first getInstance call. The constructor is public, but because the listener
     * and delegate fields below are static, every BrnHost object reads and writes the same state.
     */
    private static BrnHost instance = null;

    /**
     * Read by BrnLog on each log call; while it is null, log messages are dropped.
     */
    private static LogListener logListener = null;
    private static BundleListener listener = null;
    private static HostDelegate delegate = null;

    public BrnHost() {

    }

    /**
     * Builds the shared instance on the first call and returns that same object afterwards.
     */
    public static BrnHost getInstance() {
        if (instance == null) {
            instance = new BrnHost();
        }
        return instance;
    }

    public void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public LogListener getLogListener() {
        return logListener;
    }

    /**
     * Receiver for BrnLog's three levels; the tag and message are passed through unchanged.
     */
    public interface LogListener {
        void info(String tag, String msg);
        void warn(String tag, String msg);
        void error(String tag, String msg);
    }

    public void setListener(BundleListener newListener) {
        listener = newListener;
    }

    /**
     * Each report method passes the callback to one listener hook: reportStart to onBundleReady,
     * reportEnd to onBundleFailed and reportFailure to onBundleUpdated. All three do nothing while
     * no listener is set.
     */
    public void reportStart(BundleListCallback callback) {
        if (listener != null) {
            listener.onBundleReady(callback);
        }
    }

    public void reportEnd(BundleListCallback callback) {
        if (listener != null) {
            listener.onBundleFailed(callback);
        }
    }

    public void reportFailure(BundleListCallback callback) {
        if (listener != null) {
            listener.onBundleUpdated(callback);
        }
    }

    /**
     * Stores the delegate used by every forwarding method below; passing null restores the default
     * return values.
     */
    public void setDelegate(HostDelegate delegateVal) {
        delegate = delegateVal;
    }


    /**
     * Host-supplied services: app identity, contexts, login and network state, analytics,
     * permissions, navigation, settings, translation and cache clearing. BrnHost only forwards to
     * it, so each behaviour is defined by the host implementation.
     */
    public interface HostDelegate {
        public String getAppName();
        public String getAppVersion();

        public Context getContext();
        public Context getActivityContext();
        public Application getApplication();

        public boolean isOnline();
        public boolean isLoggedIn();
        public String getUserId();
        public String getDeviceId();

        public boolean isDebugMode();
        public boolean isDebuggable();

        public void sendStatistics(JSONObject params);
        public void sendEvent(String eventName, JSONObject params);
        public void sendEventWithParams(String eventName,
                                        JSONObject jsonParams1,
                                        JSONObject jsonParams2,
                                        JSONObject jsonParams3);
        public boolean requestPermissions(List<String> permissions);
        public void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * Receives the exception and an untyped map of extra details passed through
         * reportException.
         */
        public void reportException(Exception e, HashMap map);

        public int getPageMode();
        public void setTitle(String title);
        public void setTheme(int state);
        public void logEvent(String key, String value);

        /**
         * Looks up a host service by class; BrnHost returns null for it when no delegate exists.
         */
        public <T> T getService(Class<T> serviceClazz);

        public void openPage(Context context, String target);
        public String getPageUrl();

        public String getSetting(String key);

        public String translate(String key);

        public String getCurrentPage();

        public void clearCache();
    }

    /**
     * Returns null, not the key, when no delegate is set, so callers must supply their own
     * fallback text.
     */
    public String translate(String key) {
        String content = null;
        if (delegate != null) {
            content = delegate.translate(key);
        }
        return content;
    }

    /**
     * With no delegate the result is 1; otherwise it is whatever mode the delegate reports.
     */
    public int getPageMode() {
        int mode = 1;
        if (delegate != null) {
            mode = delegate.getPageMode();
        }
        return mode;
    }

    public void setTheme(int state) {
        if (delegate != null) {
            delegate.setTheme(state);
        }
    }

    public void logEvent(String key, String value) {
        if (delegate != null) {
            delegate.logEvent(key, value);
        }
    }

    public void reportException(Exception e, HashMap map) {
        if (delegate != null) {
            delegate.reportException(e, map);
        }
    }

    public void sendEvent(String eventName, JSONObject jsonObject) {
        if (delegate != null) {
            delegate.sendEvent(eventName, jsonObject);
        }
    }

    public <T> T getService(Class<T> serviceClazz) {
        T service = null;
        if (delegate != null) {
            service = delegate.getService(serviceClazz);
        }
        return service;
    }

    public String getSetting(String key) {
        String content = null;
        if (delegate != null) {
            content = delegate.getSetting(key);
        }
        return content;
    }

    public String getCurrentPage() {
        String page = null;
        if (delegate != null) {
            page = delegate.getCurrentPage();
        }
        return page;
    }

    public void clearCache() {
        if (delegate != null) {
            delegate.clearCache();
        }
    }

    /**
     * Starts from "" rather than null, so without a delegate callers get an empty URL; a delegate
     * may still return null.
     */
    public String getPageUrl() {
        String page = "";
        if (delegate != null) {
            page = delegate.getPageUrl();
        }
        return page;
    }

    public Application getApplication() {
        Application application = null;
        if (delegate != null) {
            application = delegate.getApplication();
        }
        return application;
    }

    public void setTitle(String title) {
        if (delegate != null) {
            delegate.setTitle(title);
        }
    }

    /**
     * Returns false when no delegate exists, so a missing host reads as a refused request.
     */
    public boolean requestPermissions(List<String> permissions) {
        boolean request = false;
        if (delegate != null) {
            request = delegate.requestPermissions(permissions);
        }
        return request;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (delegate != null) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void sendStatistics(JSONObject jsonObject) {
        if (delegate != null) {
            delegate.sendStatistics(jsonObject);
        }
    }

    /**
     * The device id, user id, app name and app version getters fall back to "" without a delegate.
     * A delegate's own return value, including null, is passed through unchanged.
     */
    public String getDeviceId() {
        String content = "";
        if (delegate != null) {
            content = delegate.getDeviceId();
        }
        return content;
    }

    public String getUserId() {
        String content = "";
        if (delegate != null) {
            content = delegate.getUserId();
        }
        return content;
    }

    public void sendEventWithParams(String eventName,
                                    JSONObject param1,
                                    JSONObject param2,
                                    JSONObject param3) {
        if (delegate != null) {
            delegate.sendEventWithParams(eventName, param1, param2, param3);
        }
    }

    public String getAppName() {
        String content = "";
        if (delegate != null) {
            content = delegate.getAppName();
        }
        return content;
    }

    public void openPage(Context context, String url) {
        if (delegate != null) {
            delegate.openPage(context, url);
        }
    }

    public String getAppVersion() {
        String content = "";
        if (delegate != null) {
            content = delegate.getAppVersion();
        }
        return content;
    }

    /**
     * Null when no delegate is set; BundlePreloader passes this context to its asset-bundle check.
     */
    public Context getContext() {
        Context context = null;
        if (delegate != null) {
            context = delegate.getContext();
        }
        return context;
    }

    /**
     * Also decides whether BundlePreloader builds managers with developer support; false without a
     * delegate.
     */
    public boolean isDebuggable() {
        boolean debuggable = false;
        if (delegate != null) {
            debuggable = delegate.isDebuggable();
        }
        return debuggable;
    }

    public Context getActivityContext() {
        Context activityContext = null;
        if (delegate != null) {
            activityContext = delegate.getActivityContext();
        }
        return activityContext;
    }

    public boolean isDebugMode() {
        boolean debugMode = false;
        if (delegate != null) {
            debugMode = delegate.isDebugMode();
        }
        return debugMode;
    }

    /**
     * The login and network flags both default to false, so an unconfigured host reads as logged
     * out and offline.
     */
    public boolean isLoggedIn() {
        boolean loggedIn = false;
        if (delegate != null) {
            loggedIn = delegate.isLoggedIn();
        }
        return loggedIn;
    }

    public boolean isOnline() {
        boolean online = false;
        if (delegate != null) {
            online = delegate.isOnline();
        }
        return online;
    }
}
