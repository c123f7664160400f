/*
 * Runs the RN module the way the SDK host and the game would, inside one Robolectric test. A
 * StubServer serves example/server, and the test fills the host's shared singletons. It then calls
 * onInit and makes each IRNService call in turn, printing the result under a job label. The order
 * matters because later steps rely on earlier state: pages and market URLs need the bundles and
 * scenes that onInit loads, the bind posts need the invitation left pending by the deep link, and
 * sendEventToRN reads the window opened by appOpenMarketUrl(window). Asynchronous work only runs
 * while waitFor or idle advances the main looper.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import backend.StubServer;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.module.rn.RNService;
import com.bytedance.ttgame.module.rn.api.IConfigLoadListener;
import com.bytedance.ttgame.module.rn.api.IMarketListener;
import com.bytedance.ttgame.module.rn.api.IRNService;
import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;
import com.bytedance.ttgame.module.rn.smartrouter.InviteRouter;
import com.bytedance.ttgame.sdk.module.account.dao.LoginEvent;
import com.bytedance.ttgame.sdk.module.bridge.IResultCallback;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.InitHook;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ttgame.sdk.module.utils.AesCbcUtils;
import com.facebook.react.CommonJavaModule;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

import g.main.ActivityProvider;
import g.main.BridgeEventListener;
import g.main.RNApi;
import g.main.RouteBuilder;
import optional.rn.BundleManager;
import optional.rn.RNConstants;
import optional.rn.SceneManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the SDK host's part under Robolectric: serves example/server, sets up the host's data, calls
 * onInit, then calls each job from the game's side and prints what comes back. Run it with
 * mvn test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Sixteen UTF-8 bytes, so an AES-128 key and also the 16-byte IV length CBC needs in encrypt;
     * the same key goes to AesCbcUtils.setKey, so the open id encrypted here uses the key the SDK
     * side was given.
     */
    private static final String AES_KEY = "0123456789abcdef";

    /**
     * The Robolectric application; activities started from a non-activity context are read from
     * its shadow.
     */
    private Application app;
    /**
     * A plain resumed activity passed to every service call; nextStarted reads the activities
     * started from it.
     */
    private Activity game;

    @Test
    public void run() throws Exception {
        // Serves the files under example/server; start returns the domain that config.domain then
        // points the SDK's requests at.
        StubServer server = new StubServer(new File("example/server"));
        String domain = server.start();
        app = RuntimeEnvironment.getApplication();
        SdkCoreData.Config config = new SdkCoreData.Config();
        config.domain = domain;
        config.rnConfig = new SdkCoreData.RnConfig();
        config.rnConfig.bundleMode = 3;
        // The app context must be set before onInit: AppPaths.getBaseDir and the RNHostDelegate
        // constructor both read it from SdkCoreData.
        SdkCoreData.getInstance().setAppContext(app);
        SdkCoreData.getInstance().setConfig(config);
        // The user for the first part of the run; the LoginEvent near the end switches to
        // user_2002.
        GameSdkConfig.uniqueId = "user_1001";
        AesCbcUtils.setKey(AES_KEY);
        SdkConfig sdkConfig = new SdkConfig();
        sdkConfig.appId = "123";

        IRNService service = new RNService();
        ((InitHook) service).onInit(app, sdkConfig);
        // setup drives the activity through create, start and resume.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Waits for the home and war bundles and three cached scenes, up to the 15 s default;
        // waitFor returns on timeout without failing, so a slow server shows up only in later
        // output.
        waitFor(() -> BundleManager.hasDownloadedBundle("home") && BundleManager.hasDownloadedBundle("war")
                && SceneManager.commonCache.size() == 3);
        print("onInit + initBundlePackages", "bundles in " + RNConstants.BASE_DIR + "/react: "
                + String.join(",", new File(RNConstants.BASE_DIR, "react").list()) + "; scenes " + SceneManager.commonCache.keySet());

        service.copyCommonBundle(game);
        print("copyCommonBundle", new File(RNConstants.BASE_DIR, "rn_bundle.zip").exists() + ", common ready "
                + BundleManager.hasDownloadedBundle("common"));

        // Prints each payload indented; notifyIconClickSceneDid below is expected to reach it.
        service.registerRNUnityNotificationListener(payload -> print("  unity listener", payload));
        // Registered before the page opens so that the page's React instance can expose it to JS.
        service.registerRNAPI(new WalletApi());

        Bundle params = new Bundle();
        params.putString("rctModule", "store");
        params.putString("rctModuleName", "Store");
        // Robolectric only records the start; launchStarted builds the page from the recorded
        // intent.
        service.openPage(game, params);
        GReactNativeActivity page = launchStarted();
        ReactRootView root = page.findViewById(com.bytedance.ttgame.module.rn.impl.R.id.rrv_root);
        ReactContext context = root.getReactInstanceManager().getCurrentReactContext();
        print("openPage", root.getJSModuleName() + " from " + context.getCatalystInstance().getLoadedScripts());

        // Calls getCoins through each CommonJavaModule as JS would; WalletApi ignores the method
        // name and answers 120 + bonus, here 120 + 5 = 125, then emits wallet_changed with the
        // same map.
        for (NativeModule module : context.getCatalystInstance().getNativeModules()) {
            if (module instanceof CommonJavaModule) {
                HashMap<String, Object> args = new HashMap<>();
                args.put("bonus", 5);
                ((CommonJavaModule) module).callNativeAPI("getCoins", new JavaOnlyMap(args),
                        result -> print("registerRNAPI + JS callNativeAPI", "success " + result[0]),
                        error -> print("registerRNAPI + JS callNativeAPI", "error"));
                // Lists the events emitted to JS so far, where the wallet_changed event sent
                // through WalletApi's BridgeEventListener is expected.
                print("bridge event to JS", describe(context.getEmittedEvents()));
            }
        }
        page.onBackPressed();
        print("page back", "finishing " + page.isFinishing());

        // An empty URL; only the returned boolean is printed, no started activity is read.
        print("appOpenMarketUrl(\"\")", service.appOpenMarketUrl(game, ""));
        // The URLs come from the scene config cached during onInit; a1, w1 and i1 must be in it,
        // or get returns null and reading activityUrl throws.
        String homeUrl = SceneManager.activityMap.get("a1").activityUrl;
        // nextStarted consumes the recorded start, so the following call only sees a later one.
        print("appOpenMarketUrl(page)", service.appOpenMarketUrl(game, homeUrl) + " -> " + nextStarted());
        String warUrl = SceneManager.activityMap.get("w1").activityUrl;
        print("appOpenMarketUrl(portrait page)", service.appOpenMarketUrl(game, warUrl) + " -> " + nextStarted());
        // This URL opens a window, not an activity; the idle lets it show, and sendEventToRN at
        // the end finds it as the latest dialog.
        print("appOpenMarketUrl(window)", service.appOpenMarketUrl(game, SceneManager.activityMap.get("i1").activityUrl));
        idle();
        print("appOpenMarketUrl(no bundle)", service.appOpenMarketUrl(game, "snssdk123://rnpage?rctModule=missing"));

        service.openFaceCheck(game, "home_show", new Market("openFaceCheck"));
        // A condition that never holds makes waitFor a fixed pause: about 300 ms of wall time,
        // each round advancing the looper 100 ms and sleeping 20 ms.
        waitFor(() -> false, 300);
        service.gameWarDidFinish(game);
        waitFor(() -> false, 300);
        print("gameWarDidFinish", nextStarted());

        // Uri.encode escapes the Base64 characters + / = that would otherwise change the query
        // string.
        String openId = encrypt("host_open_42");
        RouteBuilder.create(game, "snssdk123://snssdkrn123/bt.InviteBind?invitation_code=INV42&host_gsdk_open_id="
                + android.net.Uri.encode(openId) + "&host_server_id=s1&host_role_id=r9&activity_id=a1&page_id=p1").open();
        // The link's start is recorded on the app, so the intent comes from the app's shadow;
        // InviteRouter passes it to the invite handler and finishes.
        Robolectric.buildActivity(InviteRouter.class, shadowOf(app).getNextStartedActivity()).setup();
        // The deep link leads to one server post, read below as index 0; at most 3 s.
        waitFor(() -> server.getPosts().size() == 1, 3000);
        print("invite deep link (no role yet)", post(server, 0));
        service.invitationPreBind(game);
        // invitationPreBind adds the second post.
        waitFor(() -> server.getPosts().size() == 2, 3000);
        print("invitationPreBind (no role yet)", post(server, 1));

        // Reports the role; the print reads it back from GameSdkConfig.
        service.updateGameConfig(game, new GmUploadInfo("role_7", "server_3", "Knight"));
        print("updateGameConfig", GameSdkConfig.roleId + "@" + GameSdkConfig.serverID);
        service.gameHomeDidLoadWithRoleId(game, new GmUploadInfo("role_7", "server_3", "Knight"));
        waitFor(() -> false, 300);
        print("gameHomeDidLoadWithRoleId", nextStarted());
        // Reads the fourth recorded post without a count check, so it must have arrived during the
        // 300 ms pause; with a role now set, the invitation pending since the deep link can be
        // bound.
        print("gameHomeDidLoadWithRoleId binds the invitation", post(server, 3));
        print("getSceneData(home_show)", service.getSceneData(game, "home_show"));
        print("notifyIconClickSceneDid", "show_icon goes to the game's listener:");
        service.notifyIconClickSceneDid(game);
        // These answers come through the Market and Listener callbacks, which print on arrival;
        // the 500 ms pause below gives them time.
        service.fetchActivityUrlById("w1", new Market("fetchActivityUrlById(w1)"));
        service.queryConfigValueByKey(game, "welcome_text", new Listener("queryConfigValueByKey(welcome_text)"));
        service.queryActivityNotifyById(game, "a1", new Listener("queryActivityNotifyById(a1)"));
        service.queryActivityNotifyByType(game, "home_show", new Listener("queryActivityNotifyByType(home_show)"));
        service.queryActivityNotify(game, new Listener("queryActivityNotify"));
        waitFor(() -> false, 500);

        // Posted on the default EventBus; the print shows the scene cache and config state right
        // after the user switch.
        EventBus.getDefault().post(new LoginEvent("user_2002"));
        print("onLoginEvent", "scenes after reset " + SceneManager.commonCache.keySet() + ", config ready " + SceneManager.isReady());

        // An empty window id; the event is then looked for in the window opened by
        // appOpenMarketUrl(window).
        service.sendEventToRN(game, "", "coins_changed", "{\"coins\":125}");
        ReactRootView windowRoot = ShadowDialog.getLatestDialog().findViewById(com.bytedance.ttgame.module.rn.impl.R.id.rrv_root);
        print("sendEventToRN", "the open window received "
                + describe(windowRoot.getReactInstanceManager().getCurrentReactContext().getEmittedEvents()));
        // Reached only when nothing above threw.
        server.stop();
    }

    /**
     * Joins fields 0 and 2 of the post at index; throws IndexOutOfBoundsException when fewer posts
     * were recorded.
     */
    private static String post(StubServer server, int index) {
        String[] post = server.getPosts().get(index);
        return post[0] + " " + post[2];
    }

    /**
     * The page may be started from the app or from the game activity, so both shadows are checked,
     * app first; the looper is then idled 100 ms so the page's loading can run.
     */
    private GReactNativeActivity launchStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(game).getNextStartedActivity();
        }
        GReactNativeActivity page = Robolectric.buildActivity(GReactNativeActivity.class, intent).setup().get();
        idle();
        return page;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each start is reported once, as
     * short class name and extras.
     */
    private String nextStarted() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        return intent == null ? "nothing started" : intent.getComponent().getShortClassName() + " " + intent.getExtras();
    }

    /**
     * Each event is a name and a payload; two events give "a=x b=y " with a trailing space.
     */
    private static String describe(List<Object[]> events) {
        StringBuilder text = new StringBuilder();
        for (Object[] event : events) {
            text.append(event[0]).append('=').append(event[1]).append(' ');
        }
        return text.toString();
    }

    /**
     * AES/CBC with PKCS5 padding and the key bytes as IV; host_open_42 is 12 bytes, padded to one
     * 16-byte block, which Base64 writes as 24 characters; NO_WRAP keeps line breaks out of the
     * query.
     */
    private static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = AES_KEY.getBytes(StandardCharsets.UTF_8);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * Advances the main looper's clock 100 ms and runs each task due in that time; tasks posted to
     * the main looper run only here.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 15 s default, for the slower initial loads.
        waitFor(done, 15000);
    }

    /** Lets the main looper's time pass until done, or for the given time. */
    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // done is checked before each round, so a condition already true returns at once without
        // idling.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            // The real sleep lets other threads, such as the stub server's, make progress between
            // looper steps.
            Thread.sleep(20);
        }
    }

    private static void print(String job, Object result) {
        System.out.println("[" + job + "] " + result);
    }

    /** The game's API that JS reaches through callNativeAPI. */
    private static class WalletApi implements RNApi {
        /**
         * Set by the module through setBridgeEventListener; callMethod emits its events to JS
         * through it.
         */
        private BridgeEventListener events;

        @Override
        public String getName() {
            return "WalletApi";
        }

        @Override
        public void setActivityProvider(ActivityProvider provider) {
        }

        @Override
        public void setBridgeEventListener(BridgeEventListener listener) {
            events = listener;
        }

        @Override
        public void callMethod(String method, HashMap<String, Object> params, IResultCallback callback) {
            HashMap<String, Object> result = new HashMap<>();
            // bonus must be present and numeric, else the cast or intValue throws; {bonus: 5}
            // gives coins 125.
            result.put("coins", 120 + ((Number) params.get("bonus")).intValue());
            callback.onSuccess(result);
            // Sent after the success callback, carrying the same map.
            events.onEvent("wallet_changed", result);
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        }
    }

    /**
     * Prints the market answer in whichever form it comes, list or text, under the job label given
     * at construction.
     */
    private static class Market implements IMarketListener {
        private final String job;

        Market(String job) {
            this.job = job;
        }

        @Override
        public void onMarketListGet(List<String> list) {
            print(job, list);
        }

        @Override
        public void onMarketListGet(String result) {
            print(job, result);
        }
    }

    /**
     * Prints the value on success, or "failed", under the job label given at construction.
     */
    private static class Listener implements IConfigLoadListener {
        private final String job;

        Listener(String job) {
            this.job = job;
        }

        @Override
        public void onsuccess(String result) {
            print(job, result);
        }

        @Override
        public void onfailed() {
            print(job, "failed");
        }
    }
}
