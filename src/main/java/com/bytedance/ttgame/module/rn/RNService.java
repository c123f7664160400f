/*
 * Connects a React Native bundle host to a game SDK and exposes it to the game through IRNService.
 * init runs only in the main process: it registers for login events, wires the host delegates,
 * reads the bundle mode into RNConstants.LOAD_STATUS and registers the deep-link routes. Unless
 * config defers it, init then starts bundle loading through initBundlePackages, which calls
 * initRNBundle and then BundleManager.fetchBundles and schedules scene refreshes on the
 * main-thread handler. Static state (mApplication, mAppID, newVersion and LOAD_STATUS, where -1
 * means no mode yet) is shared by all calls. init must run before the other entry points so the
 * application and app id are set.
 */
package com.bytedance.ttgame.module.rn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.react.framework.GReactNativeActivityPortrait;
import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.spi.ServiceManager;
import com.bytedance.ttgame.framework.module.util.StringUtil;
import com.bytedance.ttgame.module.rn.api.IConfigLoadListener;
import com.bytedance.ttgame.module.rn.api.IMarketListener;
import com.bytedance.ttgame.module.rn.api.IRNService;
import com.bytedance.ttgame.module.rn.api.IUnityNotificationListener;
import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;
import com.bytedance.ttgame.module.rn.smartrouter.InviteRouter;
import com.bytedance.ttgame.rn.model.NofitfyResponse;
import com.bytedance.ttgame.rn.model.Scene;
import com.bytedance.ttgame.sdk.module.account.dao.LoginEvent;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.InitHook;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.google.gson.Gson;

import g.main.RNApi;
import g.main.ProcessUtils;
import g.main.RouteBuilder;
import optional.rn.WindowLauncher;
import optional.rn.GameRoleConfig;
import optional.rn.NotifyCallback;
import optional.rn.OnInitCallback;
import optional.rn.RNApiRegistry;
import optional.rn.RNConstants;
import optional.rn.RNHostDelegate;
import optional.rn.RNListenerImpl;
import optional.rn.RNLogListenerImpl;
import optional.rn.RNPackageSupplierImpl;
import optional.rn.RNBundleUtils;
import optional.rn.BundleManager;
import optional.rn.BrnHost;
import optional.rn.PackageProvider;
import optional.rn.SceneCallback;
import optional.rn.SceneListCallback;
import optional.rn.SceneManager;
import optional.rn.SessionReset;
import optional.rn.UnityNotificationRegistry;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * InitHook entry arrives through onInit, which forwards to init; the IRNService methods are the
 * game-facing calls.
 */
public class RNService implements IRNService, InitHook {
    private static final String LOG_TAG = RNService.class.getName();
    /**
     * Set by init only when RNBundleUtils reports support; before that, initBundlePackages and
     * pullKVConfig pass null on.
     */
    private static Application mApplication;
    /**
     * Holds sdkConfig.appId from init; pullKVConfig reads it when its callback runs, not when it
     * is scheduled.
     */
    private static String mAppID = null;
    /**
     * Starts true and is not reassigned in this class; it is passed to BundleManager.fetchBundles
     * and SceneManager.getScenes and picks the branch in initBundlePackages and queryNotify.
     */
    private static boolean newVersion = true;

    /**
     * The activity is not used, and init passes null. With the new mode, bundles load at once and
     * the scene list refreshes at about 200 ms and again at about 1200 ms. With no mode
     * (LOAD_STATUS -1), loading waits for the KV config. Otherwise bundles load at once with one
     * refresh at 1000 ms.
     */
    @Override
    public void initBundlePackages(@NotNull Activity activity) {
        // The main looper keeps every delayed runnable on the UI thread, whatever thread calls
        // this.
        Handler handler = new Handler(Looper.getMainLooper());
        Timber.d(LOG_TAG, "initBundlePackages");
        if (newVersion) {
            this.initRNBundle(mApplication, mAppID);
            handler.postDelayed(new Runnable() {
                public void run() {
                    SceneManager.refreshScenes("", null);
                    // Posted from inside the first runnable, so its 1000 ms delay counts from the
                    // 200 ms mark.
                    handler.postDelayed(SceneManager::refresh, 1000L);
                }
            }, 200L);
        } else if (RNConstants.LOAD_STATUS == -1) {
            this.pullKVConfig(mApplication, handler);
        } else {
            this.initRNBundle(mApplication, mAppID);
            handler.postDelayed(SceneManager::refresh, 1000L);
        }

    }

    /**
     * A null handler schedules nothing. After 1000 ms it loads the config, and onComplete starts
     * the bundle fetch whether the load succeeded or not.
     */
    private void pullKVConfig(final Application application, Handler handler) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    SceneManager.loadConfig(new OnInitCallback() {
                        @Override
                        public void onComplete(boolean success) {
                            initRNBundle(application, RNService.mAppID);
                        }
                    });
                }
            }, 1000L);
        }
    }

    /**
     * Neither argument is used; the only effect is a fetch in the current mode.
     */
    private void initRNBundle(Application application, String appId) {
        BundleManager.fetchBundles(newVersion);
    }

    /**
     * Builds BASE_DIR/RN_DIR/<appId>/<appId>.bundle, e.g. appId "42" gives .../42/42.bundle, and
     * checks the file exists; a null or empty id returns false without touching the disk.
     */
    private static boolean checkNativeBundleExist(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        } else {
            String bundlePath = RNConstants.BASE_DIR + File.separator + RNConstants.RN_DIR + File.separator + appId + File.separator + appId + ".bundle";
            return (new File(bundlePath)).exists();
        }
    }

    @Override
    public void registerRNUnityNotificationListener(@NotNull IUnityNotificationListener listener) {
        UnityNotificationRegistry.register(listener);
    }

    /**
     * Delivered by EventBus only if init registered this instance. Each login resets the session
     * before fetching bundles again, so bundles are re-fetched per login.
     */
    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent) {
        Timber.tag(LOG_TAG).d("invoke RnService onLoginEvent");
        SessionReset.reset();
        BundleManager.fetchBundles(newVersion);
    }

    /**
     * Copies every entry of params into the intent extras and starts the rnpage host activity
     * rather than the portrait one.
     */
    @Override
    public void openPage(@NotNull Activity activity, @NotNull Bundle params) {
        Intent intent = new Intent(activity, GReactNativeActivity.class);
        intent.putExtras(params);
        activity.startActivity(intent);
    }

    /**
     * In any other process nothing happens: no subscriber, no host wiring, and LOAD_STATUS keeps
     * its value.
     */
    @Override
    public void init(@NotNull Application application, @NotNull SdkConfig sdkConfig) {
        Timber.d(LOG_TAG, "rn init started");
        if (!ProcessUtils.isInMainProcess(application)) {
            Timber.d(LOG_TAG, "rn init , not main process");
        } else {
            // Registration is skipped if EventBus already has a subscriber for this class or for
            // LoginEvent. This avoids registering twice, but if another LoginEvent subscriber
            // exists, onLoginEvent never fires here.
            if (!EventBus.getDefault().hasSubscriberForEvent(this.getClass()) && !EventBus.getDefault().hasSubscriberForEvent(LoginEvent.class)) {
                EventBus.getDefault().register(this);
            }

            // Host wiring, setDebug and the INITIALIZED flag all run before the support check, so
            // they apply even on devices that RNBundleUtils rejects.
            BrnHost.getInstance().setDelegate(new RNHostDelegate());
            BrnHost.getInstance().setLogListener(new RNLogListenerImpl());
            BrnHost.getInstance().setListener(new RNListenerImpl());
            PackageProvider.getInstance().setPackageSupplier(new RNPackageSupplierImpl());
            this.setDebug();
            RNConstants.INITIALIZED = true;
            if (!RNBundleUtils.isSupported()) {
                Timber.d(LOG_TAG, "rn not support");
            } else {
                Timber.d(LOG_TAG, "rn init begin");
                mApplication = application;
                SceneManager.initialize();

                // The mode is copied only while it is still -1, so a mode set earlier is kept.
                // Without a config or rnConfig it stays -1, which sends later calls down the
                // pullKVConfig path.
                if (RNConstants.LOAD_STATUS == -1 && SdkCoreData.getInstance().getConfig() != null && SdkCoreData.getInstance().getConfig().rnConfig != null) {
                    RNConstants.LOAD_STATUS = SdkCoreData.getInstance().getConfig().rnConfig.bundleMode;
                    Timber.d(LOG_TAG, "setup rnconfig" + RNConstants.LOAD_STATUS);
                }

                String appId = sdkConfig.appId;
                mAppID = appId;
                // For appId 1234 the scheme is snssdk1234 with host snssdkrn1234, and InviteRouter
                // is registered there under bt.InviteBind.
                RouteBuilder.forScheme("snssdk" + appId).withHosts(new String[]{"snssdkrn" + appId}).register("bt.InviteBind", InviteRouter.class);
                // Pages that BundleManager.openUrl opens: snssdk<appId>://rnpage?... and its portrait
                // form snssdk<appId>://rnpage_p?...
                RouteBuilder.forScheme("snssdk" + appId).withHosts(new String[]{"rnpage"}).register("", GReactNativeActivity.class);
                RouteBuilder.forScheme("snssdk" + appId).withHosts(new String[]{"rnpage_p"}).register("", GReactNativeActivityPortrait.class);
                // Defaults to 0 when there is no config, so loading starts here. Any other value
                // leaves it to the game calling initBundlePackages.
                int loadingInit = 0;
                if (SdkCoreData.getInstance().getConfig() != null && SdkCoreData.getInstance().getConfig().rnConfig != null) {
                    loadingInit = SdkCoreData.getInstance().getConfig().rnConfig.loading_init;
                    Timber.d(LOG_TAG, "setup rnconfig" + RNConstants.LOAD_STATUS);
                }

                if (loadingInit == 0) {
                    this.initBundlePackages(null);
                }
            }
        }
    }

    /**
     * The context is cast to Application, so it must be the Application object itself, or the cast
     * throws ClassCastException.
     */
    public void onInit(Context context, @Nullable SdkConfig sdkConfig) {
        this.init((Application) context, sdkConfig);
    }

    /**
     * The asset rn_bundle.zip is copied into BASE_DIR first, so ensureRnBundleReady runs after the
     * copy.
     */
    @Override
    public void copyCommonBundle(@NotNull Context context) {
        RNBundleUtils.copyAssetFile(context, "rn_bundle.zip", RNConstants.BASE_DIR);
        RNBundleUtils.ensureRnBundleReady();
    }

    /**
     * Looks up the "war_end" scene and opens the first activity URL it gets, through
     * appOpenMarketUrl.
     */
    @Override
    public void gameWarDidFinish(@NotNull final Activity activity) {
        openFaceCheck(activity, "war_end", new IMarketListener() {
            @Override
            public void onMarketListGet(String url) {
                appOpenMarketUrl(activity, url);
            }

            @Override
            public void onMarketListGet(List<String> list) {
                // Only the first URL is opened; an empty list opens nothing.
                if (list != null && list.size() > 0) {
                    String url = list.get(0);
                    appOpenMarketUrl(activity, url);
                }

            }
        });
    }

    /**
     * Writes the role fields into both static holders, GameSdkConfig and GameRoleConfig; the
     * activity is not used.
     */
    @Override
    public void updateGameConfig(@NotNull Activity activity, @NotNull GmUploadInfo gmUploadInfo) {

        GameSdkConfig.roleId = gmUploadInfo.getRoleid();
        GameSdkConfig.serverID = gmUploadInfo.getServerId();
        GameSdkConfig.roleName = gmUploadInfo.getRolename();
        GameRoleConfig.roleId = gmUploadInfo.getRoleid();
        GameRoleConfig.serverId = gmUploadInfo.getServerId();
        GameRoleConfig.roleName = gmUploadInfo.getRolename();
    }

    @Override
    public void invitationPreBind(@NotNull Activity activity) {
        // preBind runs before bind, both with the same unique id read from GameSdkConfig.
        SceneManager.preBind(GameSdkConfig.getUniqueId());
        SceneManager.bind(GameSdkConfig.getUniqueId());
    }

    /**
     * The listener gets the list-form callback only when it is non-null and the scene list is
     * non-empty. Null entries and entries with an empty URL are dropped, so [A("x"), null, B("")]
     * yields ["x"]. A list with only such entries yields an empty list, which the callers above
     * ignore.
     */
    @Override
    public void openFaceCheck(@NotNull Activity activity, @NotNull String scene, IMarketListener listener) {
        SceneManager.getScenes(scene, new SceneListCallback() {
            @Override
            public void onScenesLoaded(List<Scene.ActivityInfo> list) {
                if (listener != null) {
                    if (list != null && list.size() > 0) {
                        Iterator<Scene.ActivityInfo> listIterator = list.iterator();

                        List<String> urls = new ArrayList<>();
                        while (listIterator.hasNext()) {

                            Scene.ActivityInfo sceneActivity = listIterator.next();
                            if (sceneActivity != null && !TextUtils.isEmpty(sceneActivity.activityUrl)) {
                                urls.add(sceneActivity.activityUrl);
                            }
                        }

                        listener.onMarketListGet(urls);
                    }
                }
            }
        }, newVersion);
    }

    @Override
    public void sendEventToRN(@NotNull Activity activity, String windowId, String eventName, String data) {
        WindowLauncher.sendEvent(windowId, eventName, data);
    }

    /**
     * Runs, in order, the role update from updateGameConfig, the binding from invitationPreBind,
     * the "home_show" scene lookup, a possible config pull, and the icon_click pass with
     * showIfReady true. That last pass may send show_icon events.
     */
    @Override
    public void gameHomeDidLoadWithRoleId(@NotNull Activity activity, @NotNull GmUploadInfo gmUploadInfo) {
        Timber.d(LOG_TAG, "gameHomeDidLoadWithRoleId");

        GameSdkConfig.roleId = gmUploadInfo.getRoleid();
        GameSdkConfig.serverID = gmUploadInfo.getServerId();
        GameSdkConfig.roleName = gmUploadInfo.getRolename();
        GameRoleConfig.roleId = gmUploadInfo.getRoleid();
        GameRoleConfig.serverId = gmUploadInfo.getServerId();
        GameRoleConfig.roleName = gmUploadInfo.getRolename();

        SceneManager.preBind(GameSdkConfig.getUniqueId());
        SceneManager.bind(GameSdkConfig.getUniqueId());

        openFaceCheck(activity, "home_show", new IMarketListener() {
            @Override
            public void onMarketListGet(String url) {
                appOpenMarketUrl(activity, url);
            }

            @Override
            public void onMarketListGet(List<String> list) {
                if (list != null && list.size() > 0) {
                    String url = list.get(0);
                    appOpenMarketUrl(activity, url);
                }

            }
        });

        // Bundle mode not set yet: pull the KV config, then load the bundle.
        if (RNConstants.LOAD_STATUS == -1 && !SceneManager.isReady()) {
            // The application comes from the activity here, not from mApplication, so this works
            // even if init skipped setting it.
            Handler handler = new Handler(Looper.getMainLooper());
            this.pullKVConfig(activity.getApplication(), handler);
        }

        notifyIconClickSceneDid(true);
    }

    @Override
    public void notifyIconClickSceneDid(@NotNull Activity activity) {
        this.notifyIconClickSceneDid(true);
    }

    private Map<String, Scene.ActivityInfo> getActivityList(String sceneName) {
        return SceneManager.getActivities(sceneName);
    }

    /**
     * Passes showIfReady false, so this query never sends show_icon events.
     */
    @Override
    public Map<String, String> getSceneData(Activity activity, String sceneName) {
        return this.getSceneData(sceneName, false);
    }

    /**
     * Builds one flat map and overwrites the same keys for each activity, so the result mixes
     * entries. If A has notifyInfo (type 1, count 2) and B, iterated later, has none, the map
     * holds B's URL and id with A's type and count. A null or empty activity map returns an empty
     * map.
     */
    private Map<String, String> getSceneData(String sceneName, boolean showIfReady) {
        Map<String, String> activityMap = new HashMap<>();

        Map<String, Scene.ActivityInfo> activities = getActivityList(sceneName);
        if (activities == null || activities.size() < 1) {
            return activityMap;
        }

        for (Scene.ActivityInfo activity : activities.values()) {
            if (activity == null) {
                continue;
            }

            String activityUrl = activity.activityUrl;
            activityMap.put("activityUrl", activityUrl);
            activityMap.put("activityId", activity.activityId);

            if (activity.notifyInfo != null) {
                activityMap.put("type", activity.notifyInfo.type);
                activityMap.put("count", activity.notifyInfo.count);
            }

            // Tell the game to show the icon once the activity's bundle exists.
            String bundleName = UnityNotificationRegistry.resolveIcon(activity.activityUrl);
            // showIfReady is tested last, so the icon lookup and file check still run when it is
            // false. Each qualifying activity sends the map as it stands at that iteration.
            if (!TextUtils.isEmpty(bundleName) && RNBundleUtils.checkBundleExists(bundleName) && showIfReady) {
                UnityNotificationRegistry.sendEvent(UnityNotificationRegistry.buildEventPayload("show_icon", activityMap));
            }
        }
        return activityMap;
    }

    private Map<String, String> notifyIconClickSceneDid(boolean active) {
        return getSceneData("icon_click", active);
    }

    /**
     * A null or empty URL returns false. While LOAD_STATUS is -1 the call returns false even when
     * it starts a config pull, so opening only succeeds on a later call once a mode is set.
     * Otherwise the result is whatever BundleManager.openUrl returns.
     */
    @Override
    public boolean appOpenMarketUrl(@NotNull Activity activity, @NotNull String marketUrl) {
        if (StringUtil.isNullOrEmpty(marketUrl)) {
            return false;
        }

        // bundle mode not set yet: pull the KV config if it is not ready
        if (RNConstants.LOAD_STATUS == -1) {
            if (!SceneManager.isReady()) {
                Handler handler = new Handler(Looper.getMainLooper());
                this.pullKVConfig(activity.getApplication(), handler);
            }
            return false;
        } else {
            return BundleManager.openUrl(activity, marketUrl);
        }
    }

    /**
     * Calls the single-URL callback exactly once on every path; the URL is "" when the cache is
     * empty, holds only the common entry, or has no match. In the two cache cases it also starts a
     * bundle fetch.
     */
    @Override
    public void fetchActivityUrlById(@NotNull String activityId, @NotNull IMarketListener listener) {
        if (SceneManager.commonCache != null && SceneManager.commonCache.size() != 0) {
            // Goes on to search unless the cache has exactly one entry, stored under "common" and
            // non-null; that case is treated like an empty cache.
            if (SceneManager.commonCache.size() != 1 || null == SceneManager.commonCache.get("common")) {
                String url = "";
                Iterator<Map.Entry<String, Scene.ActivityInfo>> iterator = SceneManager.activityMap.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, Scene.ActivityInfo> entry = iterator.next();
                    // A matching key whose value is null breaks out of the loop, so the listener
                    // gets "".
                    if (entry != null && entry.getKey() != null && entry.getKey().equals(activityId)) {
                        if (entry.getValue() != null) {
                            url = entry.getValue().activityUrl;
                            listener.onMarketListGet(url);
                            return;
                        }
                        break;
                    }
                }

                listener.onMarketListGet(url);
            } else {
                BundleManager.fetchBundles(newVersion);
                listener.onMarketListGet("");
            }
        } else {
            BundleManager.fetchBundles(newVersion);
            listener.onMarketListGet("");
        }

    }

    /**
     * Any failure, such as a missing class, no registered service or a non-Boolean result, is
     * swallowed and leaves IS_ENABLED unchanged. Otherwise IS_ENABLED is the negation of
     * isRnActive.
     */
    private void setDebug() {
        try {
            // The debug module is optional, so it is looked up by name.
            Class<?> cls = Class.forName("com.bytedance.ttgame.module.debug.api.IDebugService");
            Method method = cls.getDeclaredMethod("isRnActive");
            Object object = method.invoke(ServiceManager.get().getService(cls));
            RNConstants.IS_ENABLED = !(Boolean) object;
            Timber.tag(LOG_TAG).e(String.valueOf(RNConstants.IS_ENABLED));
        } catch (Exception e) {
        }

    }

    /**
     * When the stored success flag is set, the listener is answered at once on the calling thread.
     * Otherwise the config is loaded after 1000 ms on the main thread and the listener gets a
     * value or onfailed. A null listener returns before anything is read.
     */
    @Override
    public void queryConfigValueByKey(@NotNull Activity activity, @NotNull final String key, final IConfigLoadListener listener) {
        if (listener == null) {
            return;
        }
        SharedPreferences preferences = activity.getSharedPreferences("ReactKVConfig", Activity.MODE_PRIVATE);
        boolean isSuccess = preferences.getBoolean("success", false);

        if (isSuccess) {
            listener.onsuccess(SceneManager.getConfigValue(key));
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                SceneManager.loadConfig(new OnInitCallback() {
                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            listener.onsuccess(SceneManager.getConfigValue(key));
                        } else {
                            listener.onfailed();
                        }
                    }
                });
            }, 1000L);
        }
    }


    @Override
    public void queryActivityNotifyById(@NotNull Activity activity, String id, IConfigLoadListener listener) {
        this.queryNotify(activity, id, null, listener);
    }

    /**
     * Exactly one of id or type is non-null, depending on the caller. Posting to the main looper
     * means the listener is always called later, even when this is called on the main thread.
     */
    private void queryNotify(@NotNull Activity activity, String id, final String type, final IConfigLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!RNService.newVersion) {
                    SceneManager.querySceneById(new SceneCallback() {
                        public void onSceneLoaded(Scene scene) {
                            // A null listener means the result is dropped, as in the new-mode
                            // branch below.
                            if (listener != null) {
                                // The first non-null activity with notifyInfo supplies
                                // {"type","count"} and ends the search. If none has it, "0" and
                                // "0" are sent. A null scene or null activity list gives onfailed.
                                if (scene != null) {
                                    Map<String, String> activityMap = new HashMap<>();
                                    if (scene.activities == null) {
                                        listener.onfailed();
                                        return;
                                    }

                                    for (int i = 0; i < scene.activities.size(); ++i) {
                                        Scene.ActivityInfo activity = scene.activities.get(i);
                                        if (null != activity) {
                                            activityMap.put("activityUrl", activity.activityUrl);
                                            if (activity.notifyInfo != null) {
                                                JSONObject jsonObject = new JSONObject();

                                                try {
                                                    jsonObject.put("type", activity.notifyInfo.type);
                                                    jsonObject.put("count", activity.notifyInfo.count);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                listener.onsuccess(jsonObject.toString());
                                                return;
                                            }
                                        }
                                    }

                                    JSONObject jsonObject = new JSONObject();

                                    try {
                                        jsonObject.put("type", "0");
                                        jsonObject.put("count", "0");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    listener.onsuccess(jsonObject.toString());
                                } else {
                                    listener.onfailed();
                                }

                            }
                        }
                    }, type, id);
                } else {
                    // Takes the type and id in the order queryNotifications expects, unlike
                    // querySceneById above, which gets type and id after the callback.
                    SceneManager.queryNotifications(type, id, new NotifyCallback() {
                        @Override
                        public void onNotifyLoaded(List<NofitfyResponse.NotifyData> list) {
                            if (listener == null) {
                                return;
                            }
                            try {
                                // The notification list is written as JSON text by Gson. A failure
                                // while building or delivering the JSON is reported as onfailed.
                                String jsonStr = new Gson().toJson(list);
                                listener.onsuccess(jsonStr);
                            } catch (Exception e) {
                                listener.onfailed();
                            }
                        }

                        @Override
                        public void onNotifyError(String message) {
                            if (listener != null) {
                                listener.onfailed();
                            }
                        }
                    });
                }

            }
        });
    }

    @Override
    public void queryActivityNotifyByType(@NotNull Activity activity, String type, IConfigLoadListener listener) {
        this.queryNotify(activity, null, type, listener);
    }

    /**
     * Same as querying by type with the fixed type "icon_click".
     */
    @Override
    public void queryActivityNotify(@NotNull Activity activity, IConfigLoadListener listener) {
        this.queryActivityNotifyByType(activity, "icon_click", listener);
    }

    @Override
    public void registerRNAPI(@NotNull RNApi api) {
        // A null api is ignored instead of being registered.
        if (api != null) {
            RNApiRegistry.getInstance().register(api);
        }
    }
}
