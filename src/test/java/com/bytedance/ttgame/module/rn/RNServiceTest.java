/*
 * Runs RNService end to end under Robolectric against the fake backend and helpers of RnTestBase.
 * These include server, serverData, failPath, writeBundle, loadScenes, waitFor and idle. failPath
 * overrides the backend's answer for one path, and deleting its ".fail" file under serverData
 * restores the normal answer. Each test drives the service through public calls and then waits,
 * because requests run on SceneManager's executor and their results arrive on the main looper. Got
 * gathers every callback result as strings in one list, so tests can check both order and count.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.react.framework.GReactNativeActivityPortrait;
import com.bytedance.ttgame.module.rn.api.IConfigLoadListener;
import com.bytedance.ttgame.module.rn.api.IMarketListener;
import com.bytedance.ttgame.module.rn.api.IUnityNotificationListener;
import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;
import com.bytedance.ttgame.module.rn.impl.R;
import com.bytedance.ttgame.module.rn.smartrouter.InviteRouter;
import com.bytedance.ttgame.sdk.module.account.dao.LoginEvent;
import com.bytedance.ttgame.sdk.module.bridge.IResultCallback;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.facebook.react.CommonJavaModule;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

import com.google.gson.JsonParser;

import g.main.ActivityProvider;
import g.main.BridgeEventListener;
import g.main.RNApi;
import g.main.RouteBuilder;
import optional.rn.BundleManager;
import optional.rn.GameRoleConfig;
import optional.rn.InviteBinder;
import optional.rn.RNConstants;
import optional.rn.RnTestBase;
import optional.rn.RnWindow;
import optional.rn.SceneManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RNServiceTest extends RnTestBase {
    /**
     * JUnit makes a new test instance per test method, so Got starts empty in each test.
     */
    private final Got got = new Got();

    @Test
    public void onInitDownloadsTheBundlesAndLoadsTheScenes() throws Exception {
        SdkCoreData.getInstance().getConfig().rnConfig.loading_init = 0;
        initService();
        assertTrue(RNConstants.INITIALIZED);
        // "home" and "war" come from the config's "bundles" value, which RNListenerImpl turns into
        // names for RnManager. The scene count of 3 is whatever the fake /scenes answer holds.
        waitFor(() -> BundleManager.hasDownloadedBundle("common") && BundleManager.hasDownloadedBundle("home")
                && BundleManager.hasDownloadedBundle("war") && SceneManager.commonCache.size() == 3);
        assertEquals("Welcome back", SceneManager.getConfigValue("welcome_text"));
    }

    @Test
    public void initBundlePackagesLoadsWhatOnInitLeftToTheGame() throws Exception {
        RNService service = initService();
        // Advances the main looper by five seconds of virtual time so that anything onInit posted
        // has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Behind anything onInit asked of the backend: none of it came back.
        service.queryActivityNotify(game, got);
        // The executor is single-threaded, so this answer arrives only after every request queued
        // before it. An empty cache and unset config therefore mean onInit never asked for them.
        waitFor(() -> got.size() == 1);
        assertTrue(SceneManager.commonCache.isEmpty());
        assertFalse(SceneManager.isReady());
        // initBundlePackages starts the bundle downloads and the scene load that onInit skipped in
        // this setup.
        service.initBundlePackages(game);
        waitFor(() -> BundleManager.hasDownloadedBundle("home") && BundleManager.hasDownloadedBundle("war")
                && SceneManager.commonCache.size() == 3);
    }

    @Test
    public void copyCommonBundleUnpacksTheAssetZip() {
        new RNService().copyCommonBundle(game);
        // The asset zip is copied into BASE_DIR and then unpacked into the "common" bundle.
        assertTrue(new File(RNConstants.BASE_DIR, "rn_bundle.zip").isFile());
        assertTrue(BundleManager.hasDownloadedBundle("common"));
    }

    @Test
    public void openPageStartsThePageWithTheParams() throws Exception {
        // The keys match the query names that page URLs use.
        Bundle params = new Bundle();
        params.putString("rctModule", "store");
        params.putString("rctModuleName", "Store");
        new RNService().openPage(game, params);
        Intent intent = started();
        assertEquals(GReactNativeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Store", intent.getStringExtra("rctModuleName"));
        // The root view's module name shows that rctModuleName reached React, not just the intent.
        assertEquals("Store", root(launch(intent)).getJSModuleName());
    }

    @Test
    public void appOpenMarketUrlRoutesPagesAndRefusesBadUrls() throws Exception {
        RNService service = initService();
        writeBundle("war");
        // Query parameters other than the known ones, such as x=1, are carried into the intent as
        // string extras.
        assertTrue(service.appOpenMarketUrl(game, "snssdk123://rnpage?rctModule=store&x=1"));
        Intent page = started();
        assertEquals(GReactNativeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1", page.getStringExtra("x"));
        // screenOrientation=sensorPortrait selects the portrait activity class; writeBundle("war")
        // put that bundle on disk first.
        assertTrue(service.appOpenMarketUrl(game, "snssdk123://rnpage?rctModule=war&screenOrientation=sensorPortrait"));
        assertEquals(GReactNativeActivityPortrait.class.getName(), started().getComponent().getClassName());
        // An empty URL, a URL without rctModule and a module with no bundle on disk are each
        // refused.
        assertFalse(service.appOpenMarketUrl(game, ""));
        assertFalse(service.appOpenMarketUrl(game, "snssdk123://rnpage?rctModuleName=Store"));
        assertFalse(service.appOpenMarketUrl(game, "snssdk123://rnpage?rctModule=missing"));
        // With LOAD_STATUS back at -1 the page is refused but a config load starts. loadConfig
        // then sets LOAD_STATUS from the config's version, which is 2 here.
        RNConstants.LOAD_STATUS = -1;
        assertFalse(service.appOpenMarketUrl(game, "snssdk123://rnpage?rctModule=store"));
        waitFor(SceneManager::isReady);
        assertEquals(2, RNConstants.LOAD_STATUS);
        // None of the refused calls started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aWindowUrlShowsAWindowThatHearsTheGamesEvents() throws Exception {
        RNService service = initService();
        // The rnwindow host makes a dialog over the game instead of starting an activity.
        assertTrue(service.appOpenMarketUrl(game, "snssdk123://rnwindow?rctModule=store&rctModuleName=StoreWindow"));
        // Running the main looper lets the dialog show and start loading its bundle.
        idle();
        RnWindow window = (RnWindow) ShadowDialog.getLatestDialog();
        assertTrue(window.isShowing());
        ReactRootView root = window.findViewById(R.id.rrv_root);
        assertEquals("StoreWindow", root.getJSModuleName());
        // The React context is created asynchronously, and WindowLauncher skips windows whose
        // context is not ready, so the test waits before sending.
        waitFor(() -> root.getReactInstanceManager().getCurrentReactContext() != null);
        ReactContext context = root.getReactInstanceManager().getCurrentReactContext();
        // The first event targets this window by id. The second has an empty id and is broadcast;
        // with one window open, both reach the same context.
        service.sendEventToRN(game, window.getWindowId(), "coins", "{\"coins\":1}");
        service.sendEventToRN(game, "", "all", "2");
        assertTrue(emitted(context, "coins", "{\"coins\":1}"));
        assertTrue(emitted(context, "all", "2"));
    }

    @Test
    public void faceCheckAndWarEndOpenTheirScenes() throws Exception {
        RNService service = initService();
        writeBundle("war");
        // The scene's activity URLs come back through onMarketListGet(List), stored via toString.
        // rctModuleParams and fallbackurl appear URL-encoded.
        service.openFaceCheck(game, "home_show", got);
        waitFor(() -> got.size() == 1);
        assertEquals("[snssdk123://rnpage?rctModule=home&rctModuleName=Home&rctModuleParams=%7B%22from%22%3A%22home_show"
                + "%22%7D&fallbackurl=https%3A%2F%2Fh5.example.com%2Fhome, snssdk123://rnpage?rctModule=store&rctModuleName=Store]",
                got.get(0));
        service.gameWarDidFinish(game);
        Intent war = started();
        assertEquals(GReactNativeActivityPortrait.class.getName(), war.getComponent().getClassName());
        // Finishing a war opens the WarResult page in the portrait activity.
        assertEquals("WarResult", war.getStringExtra("rctModuleName"));
    }

    @Test
    public void gameHomeSetsTheRoleOpensTheHomePageAndShowsTheIcon() throws Exception {
        RNService service = initService();
        loadScenes();
        writeBundle("home");
        service.registerRNUnityNotificationListener(got);
        // From the assertions, the arguments are role id "r7", server id "s3" and a role name.
        service.gameHomeDidLoadWithRoleId(game, new GmUploadInfo("r7", "s3", "Knight"));
        // The role is copied both to GameSdkConfig and to GameRoleConfig.
        assertEquals("r7", GameSdkConfig.roleId);
        assertEquals("s3", GameRoleConfig.serverId);
        // The show_icon payload reaches the registered listener as JSON text.
        assertTrue(got.get(0).contains("\"event\":\"show_icon\""));
        assertEquals("Home", started().getStringExtra("rctModuleName"));
    }

    @Test
    public void sceneDataAndIconClick() throws Exception {
        RNService service = initService();
        loadScenes();
        service.registerRNUnityNotificationListener(got);
        HashMap<String, String> last = new HashMap<>();
        last.put("activityUrl", "snssdk123://rnpage?rctModule=store&rctModuleName=Store");
        last.put("activityId", "a2");
        last.put("type", "1");
        last.put("count", "1");
        // getSceneData flattens one activity of the scene into string fields; for "home_show" that
        // activity is a2.
        assertEquals(last, service.getSceneData(game, "home_show"));
        service.notifyIconClickSceneDid(game);
        // Without the home bundle on disk, clicking the icon sends nothing.
        assertEquals(0, got.size());
        writeBundle("home");
        service.notifyIconClickSceneDid(game);
        assertEquals(1, got.size());
        // Both sides are parsed as JSON so the comparison ignores key order, which the HashMap
        // data does not fix.
        assertEquals(JsonParser.parseString("{\"event\":\"show_icon\",\"data\":{\"activityUrl\":\"snssdk123://rnwindow?"
                + "rctModule=home&rctModuleName=HomeWindow&rctModuleParams=%7B%22from%22%3A%22icon%22%7D\",\"count\":\"5\","
                + "\"activityId\":\"i1\",\"type\":\"2\"}}"), JsonParser.parseString(got.get(0)));
        // The override answers with a scene that has an empty activity list. refreshScenes adds it
        // without dropping the cached scenes.
        failPath("scenes", "{\"code\":0,\"data\":[{\"scene_id\":\"quiet\",\"activities\":[]}]}");
        SceneManager.refreshScenes("", null);
        waitFor(() -> SceneManager.commonCache.containsKey("quiet"));
        assertTrue(service.getSceneData(game, "quiet").isEmpty());
    }

    @Test
    public void fetchActivityUrlById() throws Exception {
        RNService service = initService();
        loadScenes();
        // "w1" is cached and answers its URL, while "nope" is unknown and answers "".
        service.fetchActivityUrlById("w1", got);
        service.fetchActivityUrlById("nope", got);
        failPath("scenes", "{\"code\":0,\"data\":[{\"scene_id\":\"common\"}]}");
        // initialize swaps in empty maps, so after the reload only the "common" scene with no
        // activities is cached. w1 is no longer known and answers "".
        SceneManager.initialize();
        SceneManager.refreshScenes("", null);
        waitFor(() -> SceneManager.commonCache.size() == 1);
        service.fetchActivityUrlById("w1", got);
        assertEquals("[snssdk123://rnpage?rctModule=war&rctModuleName=WarResult&screenOrientation=sensorPortrait, , ]",
                got.toString());
        waitFor(() -> BundleManager.hasDownloadedBundle("war"));
    }

    @Test
    public void queryConfigValueLoadsTheConfigOnce() throws Exception {
        RNService service = initService();
        // The config is not stored yet, so the answer is asynchronous and nothing has arrived
        // right after the call.
        service.queryConfigValueByKey(game, "welcome_text", got);
        assertEquals(0, got.size());
        waitFor(() -> got.size() == 1);
        // This time the stored config answers at once, with no wait. The array arrives as its JSON
        // text, as loadConfig stores it.
        service.queryConfigValueByKey(game, "bundles", got);
        assertEquals("[Welcome back, [\"home\",\"war\"]]", got.toString());
    }

    @Test
    public void queryNotifyAnswersTheNotificationsAsJson() throws Exception {
        RNService service = initService();
        // A game that passes no listener gets nothing, on success and on failure alike.
        service.queryActivityNotifyById(game, "a1", null);
        // The three answers come back in call order because each request runs in turn on the
        // executor and posts to the main looper in FIFO order.
        service.queryActivityNotifyById(game, "a1", got);
        service.queryActivityNotifyByType(game, "home_show", got);
        service.queryActivityNotify(game, got);
        waitFor(() -> got.size() == 3);
        assertEquals("[[{\"id\":\"a1\",\"notify\":{\"count\":\"2\",\"type\":\"1\"}}], [{\"id\":\"a1\",\"notify\":{\"count\":"
                + "\"2\",\"type\":\"1\"}}], [{\"id\":\"i1\",\"notify\":{\"count\":\"5\",\"type\":\"2\"}}]]", got.toString());
        // Answering code 1 makes the service report onfailed, which Got records as "failed". The
        // call with a null listener before it must add nothing.
        failPath("notify", "{\"code\":1,\"message\":\"no\"}");
        service.queryActivityNotify(game, null);
        service.queryActivityNotify(game, got);
        waitFor(() -> got.size() == 4);
        assertEquals("failed", got.get(3));
    }

    @Test
    public void inviteLinkPreBindsAndBindsOnceARoleIsKnown() throws Exception {
        RNService service = initService();
        // Encrypts the host open id the way the invite link carries it, with the AES_KEY bytes as
        // both key and IV. The prebind body then has to show the decrypted value host_42.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = AES_KEY.getBytes("UTF-8");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        // NO_WRAP keeps the Base64 text on one line, and Uri.encode escapes its '+', '/' and '='
        // for the query.
        String openId = Base64.encodeToString(cipher.doFinal("host_42".getBytes("UTF-8")), Base64.NO_WRAP);
        // Opening this route starts InviteRouter, and building that activity stores the invitation
        // and sends the first prebind.
        RouteBuilder.create(game, "snssdk123://snssdkrn123/bt.InviteBind?invitation_code=INV&host_gsdk_open_id="
                + android.net.Uri.encode(openId) + "&host_server_id=s1&host_role_id=r9&activity_id=a1&page_id=p1").open();
        Robolectric.buildActivity(InviteRouter.class, started()).setup();
        waitFor(() -> server.getPosts().size() == 1);
        // Each recorded post holds the path at index 0 and the body at index 2.
        String[] prebind = server.getPosts().get(0);
        assertEquals("/invite/prebind", prebind[0]);
        assertTrue(prebind[2].contains("host_open_id=host_42"));
        assertTrue(prebind[2].contains("invitation_code=INV"));
        // With bind answering code 1, the invitation stays pending.
        failPath("invite/bind", "{\"code\":1,\"message\":\"no\"}");
        service.updateGameConfig(game, new GmUploadInfo("r7", "s3", "Knight"));
        service.invitationPreBind(game);
        // invitationPreBind sends both a prebind and a bind, which become posts 2 and 3 in that
        // order on the executor.
        waitFor(() -> server.getPosts().size() == 3);
        assertEquals("/invite/prebind", server.getPosts().get(1)[0]);
        assertEquals("/invite/bind", server.getPosts().get(2)[0]);
        assertTrue(server.getPosts().get(2)[2].contains("\"role_id\":\"r7\""));
        loadScenes();
        // The failed bind left the invitation pending.
        assertEquals("INV", InviteBinder.invitationCode);
        // Deleting the override file lets bind answer normally again.
        new File(serverData, "invite/bind.fail").delete();
        service.gameHomeDidLoadWithRoleId(game, new GmUploadInfo("r7", "s3", "Knight"));
        waitFor(() -> InviteBinder.invitationCode == null);
        // gameHomeDidLoadWithRoleId adds two more posts, and the bind's code 0 clears the
        // invitation on the main looper.
        assertEquals(5, server.getPosts().size());
    }

    @Test
    public void loginForgetsTheAccountsScenesRoleAndConfig() throws Exception {
        RNService service = initService();
        loadScenes();
        service.queryConfigValueByKey(game, "welcome_text", got);
        waitFor(SceneManager::isReady);
        service.updateGameConfig(game, new GmUploadInfo("r7", "s3", "Knight"));
        // The asserts follow straight after the post with no wait, so the login handling runs
        // synchronously. It clears both caches, the role and the stored config.
        EventBus.getDefault().post(new LoginEvent("user_2"));
        assertTrue(SceneManager.commonCache.isEmpty() && SceneManager.activityMap.isEmpty());
        assertNull(GameRoleConfig.roleId);
        assertFalse(SceneManager.isReady());
    }

    @Test
    public void jsReachesTheRegisteredApiAndHearsItsEvents() throws Exception {
        RNService service = initService();
        // The API is wrapped as a native module named by getName, through RNPackageSupplierImpl.
        service.registerRNAPI(new RNApi() {
            BridgeEventListener events;

            public String getName() {
                return "T1Wallet";
            }

            public void setActivityProvider(ActivityProvider p) {
            }

            public void setBridgeEventListener(BridgeEventListener l) {
                events = l;
            }

            // Answers with {method: bonus} and then emits wallet_changed with the same map.
            public void callMethod(String method, HashMap<String, Object> params, IResultCallback cb) {
                HashMap<String, Object> result = new HashMap<>();
                result.put(method, params.get("bonus"));
                cb.onSuccess(result);
                events.onEvent("wallet_changed", result);
            }

            // Records the request code so the test can see that the page forwards activity results
            // to registered APIs.
            public void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
                got.add("result " + requestCode);
            }
        });
        Bundle params = new Bundle();
        params.putString("rctModule", "store");
        service.openPage(game, params);
        GReactNativeActivity page = (GReactNativeActivity) launch(started());
        page.onActivityResult(5, Activity.RESULT_OK, null);
        ReactContext context = root(page).getReactInstanceManager().getCurrentReactContext();
        HashMap<String, Object> args = new HashMap<>();
        args.put("bonus", 5);
        // The module is found by name among the modules the React instance created.
        for (NativeModule module : context.getCatalystInstance().getNativeModules()) {
            if ("T1Wallet".equals(module.getName())) {
                ((CommonJavaModule) module).callNativeAPI("coins", new JavaOnlyMap(args),
                        r -> got.add((String) r[0]), r -> got.add("error"));
            }
        }
        // The activity result is recorded first. The callback then receives the result map as JSON
        // text.
        assertEquals("[result 5, {\"coins\":5}]", got.toString());
        // The event data is compared through String.valueOf, so the map shows in its toString form
        // {coins=5}.
        assertTrue(emitted(context, "wallet_changed", "{coins=5}"));
    }

    /**
     * A one-element array holds the intent because the lambda can only capture effectively final
     * variables. Each call consumes the next started intent.
     */
    private Intent started() throws InterruptedException {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        return intent[0];
    }

    /**
     * Always builds GReactNativeActivity from the intent, then idles so React can load the page.
     */
    private static Activity launch(Intent intent) {
        Activity page = Robolectric.buildActivity(GReactNativeActivity.class, intent).setup().get();
        idle();
        return page;
    }

    private static ReactRootView root(Activity page) {
        return page.findViewById(R.id.rrv_root);
    }

    private static boolean emitted(ReactContext context, String name, String data) {
        // Each emitted event holds the name at index 0 and the data at index 1.
        for (Object[] event : context.getEmittedEvents()) {
            if (name.equals(event[0]) && data.equals(String.valueOf(event[1]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A single collector for every listener type: each callback appends one string, and onfailed
     * appends "failed".
     */
    private static class Got extends ArrayList<String> implements IConfigLoadListener, IMarketListener,
            IUnityNotificationListener {
        public void onsuccess(String result) {
            add(result);
        }

        public void onfailed() {
            add("failed");
        }

        public void onMarketListGet(List<String> list) {
            add(list.toString());
        }

        public void onMarketListGet(String result) {
            add(result);
        }

        public void onNotification(String payload) {
            add(payload);
        }
    }
}
