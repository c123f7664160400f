/*
 * Drives the React Native page activity, its portrait variant, the page fragment and the floating
 * window. It checks which scripts each one loads, when it falls back to a url or shows the error
 * view, and how it closes. It also covers saving state, deferred permission results and reuse of
 * preloaded managers. The RNConstants flags and the manager caches are static, so tests set the
 * flags they depend on and setUp empties the caches first.
 */
package optional.rn;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.react.framework.GReactNativeActivityPortrait;
import com.bytedance.ttgame.module.rn.impl.R;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PageTest extends RnTestBase {
    private static final String H5 = "https://h5.example/page";
    private static final String COMMON = "assets://react/common/common.bundle";
    private static final String STORE = "assets://react/store/store.bundle";
    private String home;

    @Before
    public void setUp() {
        initService();
        // The path from which a home bundle written by writeBundle is later loaded, as the script
        // lists below show.
        home = RNConstants.BASE_DIR + "/react/home/home.bundle";
        // Takes out any manager cached for modes 0 and 1 under either flag, and any preloaded home
        // instance, so a test never picks up one left behind by another test.
        for (int mode = 0; mode < 2; mode++) {
            BundleManager.takeCachedManager(app, mode, true);
            BundleManager.takeCachedManager(app, mode, false);
        }
        BundlePreloader.getInstance().takePreloaded("home", true);
    }

    private ActivityController<GReactNativeActivity> start(String... extras) {
        return start(GReactNativeActivity.class, extras);
    }

    private <T extends Activity> ActivityController<T> start(Class<T> page, String... extras) {
        Intent intent = new Intent(app, page);
        // Extras come as key, value pairs; an odd count makes extras[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() takes the activity through create, start and resume, so the page has already
        // read its intent.
        return Robolectric.buildActivity(page, intent).setup();
    }

    private GReactNativeActivity open(String module) {
        return start("rctModule", module, "rctModuleName", "Store").get();
    }

    private static ReactRootView root(Activity page) {
        return page.findViewById(R.id.rrv_root);
    }

    private static List<String> scripts(ReactRootView root) {
        return root.getReactInstanceManager().getCurrentReactContext().getCatalystInstance().getLoadedScripts();
    }

    private static boolean errorShown(ViewGroup root) {
        // Counts as shown only when a LoadErrorView is the root's single child.
        return root.getChildCount() == 1 && root.getChildAt(0) instanceof LoadErrorView;
    }

    private static void assertOpened(String url, Activity page) {
        // A page that hands off to a url finishes itself and starts an ACTION_VIEW intent carrying
        // that url as its data.
        assertTrue(page.isFinishing());
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void pageLoadsAssetAndDownloadedBundlesInTheirModes() throws Exception {
        // With INITIALIZED false, the asset store bundle loads alone; with it true, the asset
        // common bundle loads first. With home written and LOAD_STATUS 2, only the downloaded home
        // file loads. With common also written and LOAD_STATUS 3, the downloaded common bundle
        // precedes home.
        RNConstants.INITIALIZED = false;
        ReactRootView root = root(start("rctModule", "store", "rctModuleName", "Store",
                "rctModuleParams", "{\"tab\":\"gems\"}").get());
        idle();
        assertEquals("Store", root.getJSModuleName());
        // rctModuleParams is JSON whose fields become the root's app properties.
        assertEquals("gems", root.getAppProperties().getString("tab"));
        assertEquals(asList(STORE), scripts(root));

        RNConstants.INITIALIZED = true;
        root = root(open("store"));
        idle();
        assertEquals("Store", root.getJSModuleName());
        assertEquals(asList(COMMON, STORE), scripts(root));

        writeBundle("home");
        RNConstants.LOAD_STATUS = 2;
        root = root(open("home"));
        idle();
        assertEquals(asList(home), scripts(root));

        writeBundle("common");
        RNConstants.LOAD_STATUS = 3;
        root = root(open("home"));
        idle();
        assertEquals(asList(RNConstants.BASE_DIR + "/react/common/common.bundle", home), scripts(root));
    }

    @Test
    public void degradeOpensTheFallbackOrTheErrorPage() throws Exception {
        // degrade=1 with a fallbackurl sends the store page straight to that url.
        assertOpened(H5, start("rctModule", "store", "degrade", "1", "fallbackurl", H5).get());
        writeBundle("home");
        // Even with the home bundle on disk, a fallbackurl alone sends the page there; with
        // neither, the page stays open and shows the error view.
        assertOpened(H5, start("rctModule", "home", "fallbackurl", H5).get());
        GReactNativeActivity page = open("home");
        idle();
        assertFalse(page.isFinishing());
        assertTrue(errorShown(root(page)));
    }

    @Test
    public void missingBundleAndJsErrorsShowTheErrorPage() {
        // No bundle exists for this module, so the page shows the error view instead of a
        // component.
        GReactNativeActivity page = open("missing");
        idle();
        assertTrue(errorShown(root(page)));
        // Whether INITIALIZED is false or true, a page that loaded without error switches to the
        // error view once its React context handles a JS exception.
        for (boolean shared : new boolean[]{false, true}) {
            RNConstants.INITIALIZED = shared;
            ReactRootView root = root(open("store"));
            idle();
            assertFalse(errorShown(root));
            root.getReactInstanceManager().getCurrentReactContext().handleException(new RuntimeException("js"));
            idle();
            assertTrue(errorShown(root));
        }
    }

    @Test
    public void closeButtonAndBackFinish() {
        GReactNativeActivity page = open("store");
        // The click comes before any idle, so the page finishes without waiting for its bundle to
        // load.
        page.findViewById(R.id.rn_close_iv).performClick();
        assertTrue(page.isFinishing());
        RNConstants.INITIALIZED = false;
        page = open("store");
        idle();
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void permissionResultReachesTheListenerOnResume() {
        ActivityController<GReactNativeActivity> controller = start("rctModule", "store");
        GReactNativeActivity page = controller.get();
        List<Integer> heard = new ArrayList<>();
        String[] camera = {Manifest.permission.CAMERA};
        page.requestPermissions(camera, 7, (code, permissions, results) -> heard.add(code));
        assertEquals(7, shadowOf(page).getLastRequestedPermission().requestCode);
        // The result for code 7 is held, not delivered at once; the listener hears it only after
        // the next resume.
        page.onRequestPermissionsResult(7, camera, new int[]{0});
        assertTrue(heard.isEmpty());
        controller.pause().resume();
        assertEquals(asList(7), heard);
        // Code 8 was never requested, so its result reaches no listener even after a resume.
        page.onRequestPermissionsResult(8, camera, new int[]{0});
        controller.pause().resume();
        assertEquals(asList(7), heard);
    }

    @Test
    public void saveAndRestoreKeepTheModule() {
        Bundle saved = new Bundle();
        start("rctModule", "store", "rctModuleName", "Store", "rctModuleParams", "{\"tab\":\"gems\"}")
                .saveInstanceState(saved);
        Bundle again = new Bundle();
        // Restored from saved with an intent carrying no extras, so module, name and params can
        // come only from the saved state. Saving again must give the same three values, with
        // params as a nested Bundle.
        Robolectric.buildActivity(GReactNativeActivity.class, new Intent(app, GReactNativeActivity.class))
                .setup(saved).saveInstanceState(again);
        for (Bundle state : new Bundle[]{saved, again}) {
            assertEquals("store", state.getString("rctModule"));
            assertEquals("Store", state.getString("rctModuleName"));
            assertEquals("gems", state.getBundle("rctModuleParams").getString("tab"));
        }
    }

    @Test
    public void fragmentRunsTheComponentOfTheModulesBundle() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RNPageFragment fragment = new RNPageFragment();
        // Module and component are set before commitNow attaches the fragment and creates its
        // view.
        fragment.setComponentModule("store");
        fragment.setComponentName("Store");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        ReactRootView root = fragment.getView().findViewById(R.id.rrv_root);
        assertEquals("Store", root.getJSModuleName());
        // The fragment loads the asset common bundle before store.
        assertEquals(asList(COMMON, STORE), scripts(root));
    }

    @Test
    public void floatingWindowOpensFailsAndIsDismissed() throws Exception {
        List<String> ids = new ArrayList<>();
        OpenCallback callback = new OpenCallback() {
            @Override
            public void onSuccess(String result) {
                ids.add(result);
            }

            @Override
            public void onFailure(String code) {
                ids.add("failed " + code);
            }
        };
        // The static window map, keyed by window id, is read by reflection to check that windows
        // are registered and unregistered.
        Field field = WindowLauncher.class.getDeclaredField("windows");
        field.setAccessible(true);
        Map<?, ?> windows = (Map<?, ?>) field.get(null);

        // window=1 opens the module in an RnWindow dialog; the callback's onSuccess receives the
        // window id.
        assertTrue(BundleManager.openUrl(game, "snssdk123://rnpage?rctModule=store&rctModuleName=Store&window=1", callback));
        idle();
        RnWindow window = (RnWindow) ShadowDialog.getLatestDialog();
        assertTrue(window.isShowing());
        assertEquals(asList(window.getWindowId()), ids);
        ReactRootView root = window.findViewById(R.id.rrv_root);
        assertEquals("Store", root.getJSModuleName());
        // This window's close icon is hidden, so dismiss is called directly.
        assertEquals(View.GONE, window.findViewById(R.id.rn_close_iv).getVisibility());
        ReactContext context = root.getReactInstanceManager().getCurrentReactContext();
        window.dismiss();
        // Dismissing leaves the window's React context without an active catalyst instance and
        // drops the window from the map.
        assertFalse(context.hasActiveCatalystInstance());
        assertFalse(windows.containsKey(window.getWindowId()));

        writeBundle("home");
        BundleManager.openUrl(game, "snssdk123://rnpage?rctModule=home&window=1", callback);
        idle();
        window = (RnWindow) ShadowDialog.getLatestDialog();
        assertTrue(windows.containsKey(window.getWindowId()));
        View close = window.findViewById(R.id.rn_close_iv);
        assertEquals(View.VISIBLE, close.getVisibility());
        // Here the close icon is shown, and clicking it both dismisses the window and unregisters
        // it.
        close.performClick();
        assertFalse(window.isShowing());
        assertFalse(windows.containsKey(window.getWindowId()));
    }

    @Test
    public void closedPagePreloadsTheNextOne() throws Exception {
        // With preloading on, destroying a store page leaves a manager in the static assetManager
        // slot, which is set before idle runs.
        RNConstants.PRELOAD_ENABLED = true;
        start("rctModule", "store").pause().stop().destroy();
        Field slot = BundleManager.class.getDeclaredField("assetManager");
        slot.setAccessible(true);
        ReactInstanceManager shared = ((BundleManager.ManagerHolder) slot.get(null)).manager;
        idle();
        Activity portrait = start(GReactNativeActivityPortrait.class, "rctModule", "store", "rctModuleName", "Store").get();
        // The portrait page does not take the held manager; the next default store page does,
        // loads common and store through it and leaves the slot empty.
        assertNotSame(shared, root(portrait).getReactInstanceManager());
        ReactRootView root = root(open("store"));
        assertSame(shared, root.getReactInstanceManager());
        assertEquals(asList(COMMON, STORE), scripts(root));
        assertNull(slot.get(null));

        writeBundle("home");
        writeBundle("common");
        start("rctModule", "home").pause().stop().destroy();
        BundleManager.ManagerHolder cached = BundleManager.takeCachedManager(app, BundleManager.MODE_FILE, true);
        // With home and common written, destroying a home page caches a file-mode manager that has
        // already begun creating its initial context.
        assertTrue(cached.manager.hasStartedCreatingInitialContext());

        RNConstants.PRELOAD_ENABLED = false;
        RNConstants.COLLECT_ENABLED = true;
        RNConstants.addDebugBundle("home");
        // With preloading off, collecting on, home on the debug list and LOAD_STATUS 2, destroying
        // a home page preloads home through BundlePreloader. After idle, that instance has loaded
        // only the downloaded home file.
        RNConstants.LOAD_STATUS = 2;
        start("rctModule", "home").pause().stop().destroy();
        ReactInstanceManager preloaded = BundlePreloader.getInstance().takePreloaded("home", true);
        assertNotNull(preloaded);
        idle();
        assertEquals(asList(home), preloaded.getCurrentReactContext().getCatalystInstance().getLoadedScripts());
    }
}
