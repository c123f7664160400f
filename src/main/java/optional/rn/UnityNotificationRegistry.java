/*
 * Keeps a static list of the game's notification listeners and hands JSON event strings to each of
 * them in registration order. The two helpers produce the values those events use: resolveIcon
 * pulls the module query parameter out of an activity URL, and buildEventPayload wraps an event
 * name and string map into an {"event","data"} JSON object.
 */
package optional.rn;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ttgame.module.rn.api.IUnityNotificationListener;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's listeners for events such as show_icon.
 */
public class UnityNotificationRegistry {
    private static final List<IUnityNotificationListener> listeners = new ArrayList<>();

    public static void register(IUnityNotificationListener listener) {
        // Nothing is deduplicated, so a listener registered twice receives each event twice.
        listeners.add(listener);
    }

    /** The bundle behind an activity URL: its rctModule parameter (null for an empty URL). */
    public static String resolveIcon(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Returns null when the URL has no such query parameter.
        return Uri.parse(url).getQueryParameter(RNConstants.MODULE_KEY);
    }

    /** {"event":<event>,"data":{...}} */
    public static String buildEventPayload(String event, Map<String, String> data) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("event", event);
        payload.put("data", data);
        return new GsonBuilder().disableHtmlEscaping().create().toJson(payload);
    }

    public static void sendEvent(String payload) {
        for (IUnityNotificationListener listener : listeners) {
            // Delivery is synchronous on the caller's thread, and one listener that throws stops
            // delivery to the rest.
            listener.onNotification(payload);
        }
    }
}
