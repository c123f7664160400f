/*
 * Gives each RN module test the same start under Robolectric: a local HTTP server serving a
 * temporary copy of example/server, whose base URL becomes the host config's domain, plus host and
 * module state reset before each test. The server, its folder and its URL sit in statics and are
 * made only by the first setUpHost, so later tests share them. Anything a test writes into
 * serverData, other than failPath overrides, carries into later tests. waitFor and loadScenes
 * advance the main looper's clock while background work runs on real threads.
 */
package optional.rn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import backend.StubServer;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.module.rn.RNService;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ttgame.sdk.module.utils.AesCbcUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the tests: one stand-in backend on a copy of example/server for the whole run
 * (the bundle loader keeps its domain), the host's data, and the module's statics reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RnTestBase {
    protected static final String AES_KEY = "0123456789abcdef";
    protected static StubServer server;
    protected static File serverData;
    protected static String domain;
    /**
     * Every file failPath has written. setUpHost deletes them all, so an override lasts only for
     * the test that made it. The list is never emptied, so older entries are deleted again on each
     * setup, and File.delete just returns false for them.
     */
    private static final List<File> failFiles = new ArrayList<>();
    protected Application app;
    protected Activity game;

    @Before
    public void setUpHost() throws Exception {
        // True only while no earlier setup has started a server; later tests reuse this server,
        // its port and its data folder.
        if (server == null) {
            // Copied into a temp folder so that failPath writes its .fail files there and never
            // into example/server.
            serverData = Files.createTempDirectory("rn-server").toFile();
            copy(new File("example/server"), serverData);
            server = new StubServer(serverData);
            domain = server.start();
        }
        // getPosts hands back the server's own list, so clearing it leaves each test only the
        // POSTs it caused.
        server.getPosts().clear();
        for (File fail : failFiles) {
            fail.delete();
        }
        app = RuntimeEnvironment.getApplication();
        // A new Config each time, so fields not set here, such as bundleMode, start at their
        // defaults.
        SdkCoreData.Config config = new SdkCoreData.Config();
        config.domain = domain;
        config.rnConfig = new SdkCoreData.RnConfig();
        config.rnConfig.loading_init = 1;
        SdkCoreData.getInstance().setAppContext(app);
        SdkCoreData.getInstance().setConfig(config);
        GameSdkConfig.uniqueId = "user_1";
        GameSdkConfig.roleId = GameRoleConfig.roleId = null;
        GameSdkConfig.serverID = GameRoleConfig.serverId = null;
        AesCbcUtils.setKey(AES_KEY);
        // Resetting these statics gives every test the same start, whatever an earlier test set.
        RNConstants.LOAD_STATUS = -1;
        RNConstants.INITIALIZED = false;
        RNConstants.IS_ENABLED = true;
        RNConstants.COLLECT_ENABLED = false;
        RNConstants.PRELOAD_ENABLED = false;
        RNConstants.getDebugBundles().clear();
        // Removes whatever an earlier test left under BASE_DIR, since writeBundle and the
        // RNBundleUtils tests write there.
        RNBundleUtils.deleteRecursively(new File(RNConstants.BASE_DIR));
        InviteBinder.invitationCode = null;
        // lastFetchTime is private and static, so it is reset through reflection with a null
        // receiver; setLong throws if the field cannot take a long.
        Field lastFetch = BundleManager.class.getDeclaredField("lastFetchTime");
        lastFetch.setAccessible(true);
        lastFetch.setLong(null, 0L);
        SceneManager.initialize();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Calls onInit as the host does, with appId 123. */
    protected RNService initService() {
        SdkConfig sdkConfig = new SdkConfig();
        sdkConfig.appId = "123";
        RNService service = new RNService();
        service.onInit(app, sdkConfig);
        return service;
    }

    /** A downloaded bundle: BASE_DIR/react/<name>/<name>.bundle with its bundle.json. */
    protected static void writeBundle(String name) throws Exception {
        // For example, writeBundle("home") gives BASE_DIR/react/home/home.bundle holding "// home"
        // and a bundle.json with version "1.2"; existing files are overwritten.
        File dir = new File(RNConstants.BASE_DIR + "/react/" + name);
        dir.mkdirs();
        Files.write(new File(dir, name + ".bundle").toPath(), ("// " + name).getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "bundle.json").toPath(), "{\"version\":\"1.2\"}".getBytes(StandardCharsets.UTF_8));
    }

    /** Makes a backend path answer the given text instead of its data. */
    protected static void failPath(String path, String answer) throws Exception {
        // For example, failPath("api/x", "{}") writes serverData/api/x.fail, and the server then
        // answers GET or POST on /api/x with that text as 200 application/json.
        File fail = new File(serverData, path + ".fail");
        fail.getParentFile().mkdirs();
        Files.write(fail.toPath(), answer.getBytes(StandardCharsets.UTF_8));
        failFiles.add(fail);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the main looper's time pass until done; fails after 10 s of real time. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is real time, not looper time. Each round runs 100 ms of looper time and
        // sleeps 10 ms so other threads, such as HTTP calls to the server, can progress. A
        // condition that is already true returns at once.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            idle();
            Thread.sleep(10);
        }
    }

    /** Loads all scenes of example/server into SceneManager's caches. */
    protected static void loadScenes() throws InterruptedException {
        // The wait ends only when commonCache holds exactly 3 entries; if the scenes never make 3,
        // this fails with "timed out" after 10 s.
        SceneManager.refreshScenes("", null);
        waitFor(() -> SceneManager.commonCache.size() == 3);
    }

    /**
     * listFiles gives null when from is not a readable folder, which ends in a
     * NullPointerException. Files.copy throws if a target file already exists, which the fresh
     * temp folder avoids.
     */
    private static void copy(File from, File to) throws Exception {
        to.mkdirs();
        for (File file : from.listFiles()) {
            if (file.isDirectory()) {
                copy(file, new File(to, file.getName()));
            } else {
                Files.copy(file.toPath(), new File(to, file.getName()).toPath());
            }
        }
    }
}
