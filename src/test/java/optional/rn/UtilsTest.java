/*
 * Checks RNBundleUtils' zip, asset, JSON and device helpers, UrlQueryBuilder,
 * DeviceUtils.isEmulator, RNExceptionHandler and BrnHost's defaults, each test starting from
 * RnTestBase's reset state with an empty BASE_DIR. plant adds a Timber tree that records each log
 * as "tag message" and keeps each throwable, and uproot removes all trees after every test.
 * withBuild swaps one static Build field for the length of a check and puts the old value back
 * even when the check fails.
 */
package optional.rn;

import static org.junit.Assert.*;

import android.os.Build;
import android.os.Bundle;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import timber.log.Timber;

public class UtilsTest extends RnTestBase {
    /**
     * JUnit makes a new instance for each test, so both lists start empty in every test.
     */
    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> thrown = new ArrayList<>();

    @After
    public void uproot() {
        // Timber's trees are global, so without this a tree planted in one test would keep writing
        // into that test's lists during later tests.
        Timber.uprootAll();
    }

    private void plant() {
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                logs.add(tag + " " + message);
                if (t != null) {
                    thrown.add(t);
                }
            }
        });
    }

    @Test
    public void unzipSkipsEntriesClimbingOut() throws Exception {
        File base = new File(RNConstants.BASE_DIR);
        File zip = new File(base, "t.zip");
        base.mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Each entry holds its own name as bytes. "../up/" and "../up.txt" point one level
            // above out, and "a/../../up2.txt" resolves there too; only "a/x.txt" stays inside.
            for (String name : new String[]{"../up/", "../up.txt", "a/../../up2.txt", "a/x.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
            }
        }
        // unzip still reports true while it skips the entries that climb out; a missing zip gives
        // false instead of throwing.
        assertTrue(RNBundleUtils.unzip(zip.getPath(), base + "/out"));
        assertEquals("a/x.txt", new String(Files.readAllBytes(new File(base, "out/a/x.txt").toPath())));
        assertFalse(new File(base, "up").exists() || new File(base, "up.txt").exists()
                || new File(base, "up2.txt").exists());
        assertFalse(RNBundleUtils.unzip(base + "/none.zip", base + "/out"));
    }

    @Test
    public void copyAssetReplacesTheCopyAndUnzipsOnlyWhenReactIsMissing() throws Exception {
        File base = new File(RNConstants.BASE_DIR);
        File zip = new File(base, "rn_bundle.zip");
        assertFalse(RNBundleUtils.ensureRnBundleReady());
        base.mkdirs();
        Files.write(zip.toPath(), "old".getBytes());
        Files.write(new File(base, "other").toPath(), "x".getBytes());
        // The test expects copyAssetFile to clear the target folder, dropping "other", and to
        // replace the stale "old" zip with the asset's bytes.
        RNBundleUtils.copyAssetFile(app, "rn_bundle.zip", base.getPath());
        assertArrayEquals(Files.readAllBytes(new File("example/assets/rn_bundle.zip").toPath()),
                Files.readAllBytes(zip.toPath()));
        assertFalse(new File(base, "other").exists());
        File common = new File(base, "react/common/common.bundle");
        // The first call unzips the copied zip because react is missing. After common.bundle is
        // deleted, the call still gives true but no longer unzips, because the react folder
        // exists.
        assertTrue(RNBundleUtils.ensureRnBundleReady());
        assertTrue(common.exists());
        common.delete();
        assertTrue(RNBundleUtils.ensureRnBundleReady());
        assertFalse(common.exists());
    }

    @Test
    public void jsonConversionsAndPlatformKey() throws Exception {
        String json = "{\"a\":1,\"o\":{\"k\":\"v\"},\"n\":null}";
        // Values come back as strings: the number 1 as "1" and the nested object as its JSON text,
        // while the null value is left out.
        Bundle bundle = RNBundleUtils.jsonToBundle(json);
        assertEquals("1", bundle.getString("a"));
        assertEquals("{\"k\":\"v\"}", bundle.getString("o"));
        assertFalse(bundle.containsKey("n"));
        // Bad JSON gives an empty Bundle here but null from jsonToMap.
        assertTrue(RNBundleUtils.jsonToBundle("bad").isEmpty());
        assertEquals(Map.of("a", "1", "o", "{\"k\":\"v\"}"), RNBundleUtils.jsonToMap(json));
        assertNull(RNBundleUtils.jsonToMap("bad"));
        // Both a null and an empty Bundle give "" rather than "{}".
        assertEquals("", RNBundleUtils.bundleToJson(null));
        assertEquals("", RNBundleUtils.bundleToJson(new Bundle()));
        // An int put into the Bundle stays a JSON number, so getInt reads 2, while "a" stays the
        // string "1".
        bundle.putInt("i", 2);
        JSONObject back = new JSONObject(RNBundleUtils.bundleToJson(bundle));
        assertEquals(2, back.getInt("i"));
        assertEquals("1", back.getString("a"));
        assertEquals("aw_key_123", RNBundleUtils.readPlatformKey(app));
    }

    @Test
    public void buildQueryEncodes() {
        List<Pair<String, String>> query = Arrays.asList(new Pair<>("q w", "a b&\u00e9"), new Pair<>("k", null));
        // Space becomes '+', '&' becomes %26, é becomes the two UTF-8 bytes %C3%A9, and the null
        // value leaves k with nothing after '='. With a null charset é comes out as the single
        // byte %E9. An unknown charset name throws IllegalArgumentException.
        assertEquals("q+w=a+b%26%C3%A9&k=", UrlQueryBuilder.buildQuery(query, "UTF-8"));
        assertEquals("q+w=a+b%26%E9&k=", UrlQueryBuilder.buildQuery(query, null));
        assertThrows(IllegalArgumentException.class, () -> UrlQueryBuilder.buildQuery(query, "no-such"));
    }

    private static void withBuild(String field, Object value, Runnable check) {
        // Build's fields are static and final, but ReflectionHelpers writes them anyway. The
        // finally puts the old value back even when the check throws, so later checks and tests
        // see the defaults. Nested calls restore innermost first.
        Object old = ReflectionHelpers.getStaticField(Build.class, field);
        ReflectionHelpers.setStaticField(Build.class, field, value);
        try {
            check.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.class, field, old);
        }
    }

    @Test
    public void emulatorsAndOtherAbisAreUnsupported() {
        assertTrue(RNBundleUtils.isSupported());
        String[][] markers = {{"FINGERPRINT", "generic/sdk"}, {"HARDWARE", "ranchu"},
                {"MODEL", "Android SDK built for x86"}, {"PRODUCT", "sdk_gphone64_arm64"}};
        for (String[] marker : markers) {
            // Each marker alone must make isEmulator true; marker[0] names the field in a failure
            // message.
            withBuild(marker[0], marker[1], () -> assertTrue(marker[0], DeviceUtils.isEmulator()));
        }
        // BRAND "generic" alone keeps the device supported, but with DEVICE "generic_x86" as well
        // it is not. An ABI list holding only "mips" is also unsupported.
        withBuild("BRAND", "generic", () -> assertTrue(RNBundleUtils.isSupported()));
        withBuild("BRAND", "generic", () -> withBuild("DEVICE", "generic_x86",
                () -> assertFalse(RNBundleUtils.isSupported())));
        withBuild("SUPPORTED_ABIS", new String[]{"mips"}, () -> assertFalse(RNBundleUtils.isSupported()));
    }

    @Test
    public void exceptionHandlerKeepsPendingAndReportsOnceModuleIsKnown() {
        initService();
        plant();
        RNExceptionHandler handler = new RNExceptionHandler(new HashMap<>());
        Exception e1 = new Exception("1");
        Exception e2 = new Exception("2");
        Exception e3 = new Exception("3");
        // e1 arrives before any module info, so it is kept as pending and not reported. Once a
        // listener and module info are set, e2 goes to the listener and to Timber while pending
        // stays e1. After reset, e3 becomes pending and goes unreported, so both lists end holding
        // only e2.
        handler.handleException(e1);
        assertTrue(handler.hasPendingException);
        assertSame(e1, handler.pendingException);
        List<Exception> heard = new ArrayList<>();
        handler.setExceptionListener(heard::add);
        handler.putModuleInfo("1.2", "home");
        handler.handleException(e2);
        assertSame(e1, handler.pendingException);
        handler.reset();
        handler.handleException(e3);
        assertSame(e3, handler.pendingException);
        assertEquals(List.of(e2), heard);
        assertEquals(List.of(e2), thrown);
    }

    @Test
    public void brnHostAndLogReachTheInstalledDelegateElseDefaults() {
        // With no delegate and no log listener, recording a URL, reporting a failure and logging
        // an error produce no Timber output, and the getters fall back to "", null and page mode
        // 1.
        BrnHost host = BrnHost.getInstance();
        host.setDelegate(null);
        host.setLogListener(null);
        plant();
        String url = "snssdk123://rnpage?rctModule=home";
        UrlRecorder.record(url);
        LoadReporter.reportFailure(3, "slow");
        BrnLog.logError("T", "lost");
        assertEquals(List.of(), logs);
        assertEquals("", host.getPageUrl());
        assertNull(host.translate("k"));
        assertEquals(1, host.getPageMode());
        // The checks below expect initService to install the delegate and the log listener; logs
        // is cleared so that only the next two calls count.
        initService();
        logs.clear();
        LoadReporter.reportFailure(3, "slow");
        BrnLog.logWarn("T", "w");
        assertEquals(2, logs.size());
        // The URL recorded before initService still appears in the event, so UrlRecorder kept it;
        // code 3 comes from the failure report.
        assertTrue(logs.get(0), logs.get(0).startsWith("RNHostDelegate event rn_page_load ")
                && logs.get(0).contains("rnpage?rctModule=home") && logs.get(0).contains("\"code\":3"));
        assertEquals("T w", logs.get(1));
        assertEquals(url, host.getPageUrl());
        // With the delegate present, translate gives back the key instead of null.
        assertEquals("k", host.translate("k"));
    }
}
