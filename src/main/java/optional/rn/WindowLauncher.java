package optional.rn;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens pages as floating windows and keeps each open one by its id until it is dismissed.
 */
public class WindowLauncher {
    /** Filled on the UI thread; the game may send events from its own thread. */
    private static final Map<String, RnWindow> windows = new ConcurrentHashMap<>();
    /**
     * Ids start at 1 and are never reused within the process. Dismissing a window does not lower
     * the count.
     */
    private static int lastId = 0;

    /**
     * Makes a window for the URL's rctModule, rctModuleName, rctModuleParams and fallbackurl; null
     * when the URL names no module. The caller shows it.
     */
    public static RnWindow launch(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        String module = uri.getQueryParameter(RNConstants.MODULE_KEY);
        if (TextUtils.isEmpty(module)) {
            return null;
        }
        // rctModuleParams is JSON text turned into a Bundle. Without it, the page gets null
        // params.
        String params = uri.getQueryParameter(RNConstants.MODULE_PARAMS_KEY);
        String windowId = String.valueOf(++lastId);
        RnWindow window = new RnWindow(activity, windowId, module,
                uri.getQueryParameter(RNConstants.MODULE_NAME_KEY),
                params == null ? null : RNBundleUtils.jsonToBundle(params),
                uri.getQueryParameter(RNConstants.FALLBACK_URL_KEY));
        // Registered before it is shown. A window that is never shown never reaches onStop, so it
        // stays registered.
        windows.put(windowId, window);
        return window;
    }

    /**
     * Emits the event to the window's React context, or to every open window when the id is
     * empty. Windows whose context is not ready yet miss it.
     */
    public static void sendEvent(String windowId, String eventName, String data) {
        // Targets are copied first, so windows may be dismissed while events are being emitted.
        List<RnWindow> targets = new ArrayList<>();
        // A null or empty id sends to every open window.
        if (TextUtils.isEmpty(windowId)) {
            targets.addAll(windows.values());
        } else {
            RnWindow window = windows.get(windowId);
            if (window != null) {
                targets.add(window);
            }
        }
        for (RnWindow window : targets) {
            ReactContext context = window.getReactContext();
            if (context != null) {
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
            }
        }
    }

    static void onDismissed(String windowId) {
        // Called from RnWindow.onStop.
        windows.remove(windowId);
    }
}
