/*
 * Talks to the host's domain through the IRnNetworkApi that RetrofitFactory creates, which is null
 * until initialize runs. Every network task goes to one single-thread executor, so tasks run in
 * the order they were submitted. Parsed results are applied through a Handler on the main looper,
 * so the static caches and the config preferences are written from there. Config values live in a
 * private SharedPreferences file together with a success flag that isReady reads. The scene caches
 * are plain LinkedHashMaps keyed by scene id and activity id.
 */
package optional.rn;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.retrofit2.RetrofitFactory;
import com.bytedance.ttgame.module.rn.api.IRnNetworkApi;
import com.bytedance.ttgame.rn.model.NofitfyResponse;
import com.bytedance.ttgame.rn.model.Scene;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import g.main.HttpBody;
import timber.log.Timber;

/**
 * Scenes, activities, notifications, the KV config and invitations from the server. Requests run
 * one at a time on a background thread; results reach the caches and the callbacks on the main
 * looper, and every callback is called once, also on failure.
 */
public class SceneManager {
    /**
     * Also used as the name of the executor's thread.
     */
    private static final String TAG = "SceneManager";
    private static final String PREFS_NAME = "ReactKVConfig";
    private static final String SUCCESS_KEY = "success";

    /** Scenes by scene_id. */
    public static Map<String, Scene> commonCache = new LinkedHashMap<>();
    /** Activities of every cached scene by activity_id. */
    public static Map<String, Scene.ActivityInfo> activityMap = new LinkedHashMap<>();

    /**
     * Stays null until initialize. A request made earlier throws inside its task, and the task's
     * catch turns that into the failure path.
     */
    private static IRnNetworkApi api;
    private static final Gson gson = new Gson();
    /**
     * One daemon thread means requests never overlap and never keep the process alive. A request
     * queued after others waits for all of them.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Replaces both maps with new empty ones instead of clearing them. Any caller still holding an
     * old map keeps the old contents.
     */
    public static void initialize() {
        api = RetrofitFactory.create(IRnNetworkApi.class);
        commonCache = new LinkedHashMap<>();
        activityMap = new LinkedHashMap<>();
    }

    /**
     * Becomes true once a loadConfig answer has been stored. It stays true until the preferences
     * are cleared, for example by SessionReset.
     */
    public static boolean isReady() {
        return prefs().getBoolean(SUCCESS_KEY, false);
    }

    static SharedPreferences prefs() {
        return SdkCoreData.getInstance().getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * No separator is added, so every path passed here starts with "/".
     */
    private static String url(String path) {
        return SdkCoreData.getInstance().getConfig().domain + path;
    }

    /**
     * A fresh main-looper Handler is used for each post. Work posted from the main thread still
     * runs later, never inline.
     */
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The "data" of a GET answer whose "code" is 0. */
    private static JsonElement getData(String path, Map<String, String> params) throws IOException {
        // execute() blocks the executor thread until the body string arrives.
        String body = api.getRequestGet(true, url(path), params, null, null).execute();
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        // A missing "code" field throws a NullPointerException. A non-zero code throws an
        // IOException that carries the path and body. Either way the exception reaches the
        // caller's catch.
        if (json.get("code").getAsInt() != 0) {
            throw new IOException(path + ": " + body);
        }
        // The result can be null or JsonNull when "data" is absent. The callers' casts or Gson
        // then either fail into their catch or yield null.
        return json.get("data");
    }

    /**
     * GET <domain>/config -> {"code":0,"data":{...}}: each value is stored as a string (objects and
     * arrays as JSON text), then "rn.version" sets LOAD_STATUS while it is -1 and each name of
     * "debugBundles" (a JSON array) goes to RNConstants.addDebugBundle.
     */
    public static void loadConfig(final OnInitCallback callback) {
        executor.execute(() -> {
            try {
                // A "data" value that is not an object throws here, so the whole answer counts as
                // a failure and nothing is stored.
                final JsonObject data = getData("/config", null).getAsJsonObject();
                // Everything below runs on the main looper, including the writes to the
                // preferences and to RNConstants.
                post(() -> {
                    SharedPreferences.Editor editor = prefs().edit();
                    for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
                        JsonElement value = entry.getValue();
                        // Example: {"welcome_text":"Welcome back","bundles":["home","war"]} stores
                        // "Welcome back" and ["home","war"] as text. A number 2 is stored as "2",
                        // and a JSON null is stored as "null".
                        editor.putString(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                    }
                    // The editor never clears, so keys from earlier answers that this answer lacks
                    // are kept. apply() updates memory at once, so isReady is true for the
                    // callback below.
                    editor.putBoolean(SUCCESS_KEY, true).apply();
                    // Only the first config that arrives while LOAD_STATUS is -1 sets it. Later
                    // answers leave it alone.
                    if (RNConstants.LOAD_STATUS == -1 && data.has(RNConstants.VERSION_KEY)) {
                        RNConstants.LOAD_STATUS = data.get(RNConstants.VERSION_KEY).getAsInt();
                    }
                    if (data.has(RNConstants.DEBUG_BUNDLES_KEY)) {
                        for (JsonElement name : data.getAsJsonArray(RNConstants.DEBUG_BUNDLES_KEY)) {
                            RNConstants.addDebugBundle(name.getAsString());
                        }
                    }
                    // A null callback is allowed, as in refresh.
                    if (callback != null) {
                        callback.onComplete(true);
                    }
                });
            } catch (Exception e) {
                // On failure nothing is stored, and the success flag keeps whatever value it had
                // before.
                Timber.tag(TAG).e(e, "loadConfig failed");
                if (callback != null) {
                    post(() -> callback.onComplete(false));
                }
            }
        });
    }

    /**
     * Returns "" when the key was never stored.
     */
    public static String getConfigValue(String key) {
        return prefs().getString(key, "");
    }

    /**
     * GET <domain>/scenes (scene_id=<scene> unless empty) -> {"code":0,"data":[Scene...]}; caches
     * the scenes and gives the activities of the scene (of all, when empty), or null on failure.
     */
    public static void refreshScenes(final String scene, final SceneListCallback callback) {
        executor.execute(() -> {
            // The list stays null on any failure. That lets the callback tell a failure (null)
            // from a success with no matching activities (an empty list).
            List<Scene> scenes = null;
            try {
                Map<String, String> params = new HashMap<>();
                if (!TextUtils.isEmpty(scene)) {
                    params.put("scene_id", scene);
                }
                // Gson returns null for a null or JsonNull "data", and that is treated the same as
                // a failed request.
                scenes = gson.fromJson(getData("/scenes", params), new TypeToken<List<Scene>>() {
                }.getType());
            } catch (Exception e) {
                Timber.tag(TAG).e(e, "refreshScenes failed");
            }
            final List<Scene> loaded = scenes;
            // The cache updates and the callback run together on the main looper.
            post(() -> {
                List<Scene.ActivityInfo> activities = null;
                if (loaded != null) {
                    activities = new ArrayList<>();
                    for (Scene item : loaded) {
                        // Entries are put without clearing first, so scenes missing from this
                        // answer stay cached and a repeated scene_id replaces the old one.
                        commonCache.put(item.sceneId, item);
                        // A scene with a null activities list is cached but contributes nothing. A
                        // request for only that scene therefore gets an empty list.
                        if (item.activities == null) {
                            continue;
                        }
                        for (Scene.ActivityInfo activity : item.activities) {
                            // Activity ids are global, so an id seen again in a later scene
                            // overwrites the earlier entry.
                            activityMap.put(activity.activityId, activity);
                        }
                        // Example: a request for "home_show" that gets back home_show and common
                        // caches both scenes but returns only home_show's activities. A request
                        // for "" returns the activities of every scene.
                        if (TextUtils.isEmpty(scene) || scene.equals(item.sceneId)) {
                            activities.addAll(item.activities);
                        }
                    }
                }
                if (callback != null) {
                    callback.onScenesLoaded(activities);
                }
            });
        });
    }

    /** Loads the config when it is not ready and the scenes when none are cached. */
    public static void refresh() {
        // The two requests are not chained. Both go onto the same executor, so the config request
        // is sent first.
        if (!isReady()) {
            loadConfig(null);
        }
        if (commonCache.isEmpty()) {
            refreshScenes("", null);
        }
    }

    /** Fresh from the server with newVersion, else from the cache when the scene is there. */
    public static void getScenes(String scene, final SceneListCallback callback, boolean newVersion) {
        final Scene cached = commonCache.get(scene);
        // newVersion forces a network request; so does a cache miss.
        if (newVersion || cached == null) {
            refreshScenes(scene, callback);
        } else {
            // Posting keeps even a cache hit asynchronous. The cached list itself is passed, so it
            // is null when the scene had no activities.
            post(() -> callback.onScenesLoaded(cached.activities));
        }
    }

    /** The cached scene's activities by id, in order; null when the scene is unknown. */
    public static Map<String, Scene.ActivityInfo> getActivities(String scene) {
        Scene cached = commonCache.get(scene);
        if (cached == null) {
            return null;
        }
        // A LinkedHashMap keeps list order. A repeated activity id keeps its first position but
        // takes the later value.
        Map<String, Scene.ActivityInfo> activities = new LinkedHashMap<>();
        if (cached.activities != null) {
            for (Scene.ActivityInfo activity : cached.activities) {
                activities.put(activity.activityId, activity);
            }
        }
        return activities;
    }

    /** The cached scene named type, else the cached scene holding activity id, else null. */
    public static void querySceneById(final SceneCallback callback, String type, String id) {
        // type is tried as a scene id first, and the id scan runs only when that fails.
        Scene found = commonCache.get(type);
        if (found == null && id != null) {
            // The scan follows cache insertion order. The found == null check keeps the first
            // scene that holds the id, although the loop does not stop early.
            for (Scene scene : commonCache.values()) {
                if (scene.activities == null) {
                    continue;
                }
                for (Scene.ActivityInfo activity : scene.activities) {
                    if (found == null && id.equals(activity.activityId)) {
                        found = scene;
                    }
                }
            }
        }
        final Scene result = found;
        // The lookup is synchronous, but the answer is still delivered later on the main looper.
        // It is null when nothing matched.
        post(() -> callback.onSceneLoaded(result));
    }

    /**
     * GET <domain>/notify (scene=<type>, id=<id>, each when given) -> a NofitfyResponse; code 0
     * gives its data, anything else its message.
     */
    public static void queryNotifications(final String type, final String id, final NotifyCallback callback) {
        executor.execute(() -> {
            try {
                Map<String, String> params = new HashMap<>();
                // Each filter is sent only when non-empty. With neither set, the request is
                // unfiltered.
                if (!TextUtils.isEmpty(type)) {
                    params.put("scene", type);
                }
                if (!TextUtils.isEmpty(id)) {
                    params.put("id", id);
                }
                String body = api.getRequestGet(true, url("/notify"), params, null, null).execute();
                final NofitfyResponse response = gson.fromJson(body, NofitfyResponse.class);
                post(() -> {
                    // Runs on the main looper, where a code of 0 selects data and any other code
                    // selects message.
                    if (response.code == 0) {
                        callback.onNotifyLoaded(response.data);
                    } else {
                        callback.onNotifyError(response.message);
                    }
                });
            } catch (Exception e) {
                // Network, parse and null-field errors all end here, and the exception message may
                // be null.
                post(() -> callback.onNotifyError(e.getMessage()));
            }
        });
    }

    /**
     * Reads InviteBinder at call time, and null fields become null map values.
     */
    private static Map<String, String> inviteParams(String uniqueId) {
        Map<String, String> params = new HashMap<>();
        params.put("unique_id", uniqueId);
        params.put("invitation_code", InviteBinder.invitationCode);
        params.put("host_open_id", InviteBinder.hostOpenId);
        params.put("host_server_id", InviteBinder.hostServerId);
        params.put("host_role_id", InviteBinder.hostRoleId);
        params.put("activity_id", InviteBinder.activityId);
        params.put("page_id", InviteBinder.pageId);
        return params;
    }

    /** With an invitation pending and a user: POST form <domain>/invite/prebind. */
    public static void preBind(String uniqueId) {
        // A null invitationCode means no invitation is pending. Without a user id, nothing is
        // sent.
        if (InviteBinder.invitationCode == null || TextUtils.isEmpty(uniqueId)) {
            return;
        }
        // The map is built on the caller's thread before the task is queued, so later InviteBinder
        // changes do not affect this request.
        final Map<String, String> params = inviteParams(uniqueId);
        executor.execute(() -> {
            try {
                // The answer is only logged and changes no state, so prebind may be sent any
                // number of times.
                String body = api.getRequestPost(true, url("/invite/prebind"), null, params, null).execute();
                Timber.tag(TAG).d("prebind: %s", body);
            } catch (Exception e) {
                Timber.tag(TAG).e(e, "prebind failed");
            }
        });
    }

    /**
     * With an invitation pending, a user and a role: POST JSON <domain>/invite/bind; code 0 ends
     * the pending invitation.
     */
    public static void bind(String uniqueId) {
        // Besides a pending invitation and a user id, bind also needs a known game role id.
        if (InviteBinder.invitationCode == null || TextUtils.isEmpty(uniqueId)
                || TextUtils.isEmpty(GameRoleConfig.roleId)) {
            return;
        }
        final Map<String, String> params = inviteParams(uniqueId);
        params.put("role_id", GameRoleConfig.roleId);
        params.put("server_id", GameRoleConfig.serverId);
        executor.execute(() -> {
            try {
                // The whole parameter map, role fields included, is sent as one Gson-encoded JSON
                // body.
                HttpBody body = new HttpBody("application/json", gson.toJson(params));
                String result = api.getRequestPostJSON(true, url("/invite/bind"), null, body, null).execute();
                // Only a code of 0 ends the invitation. Any other answer leaves invitationCode
                // set, so a later bind call tries again.
                if (JsonParser.parseString(result).getAsJsonObject().get("code").getAsInt() == 0) {
                    // The clear is posted so that InviteBinder is changed on the main looper, like
                    // the other state here.
                    post(() -> InviteBinder.invitationCode = null);
                }
            } catch (Exception e) {
                Timber.tag(TAG).e(e, "bind failed");
            }
        });
    }
}
