/*
 * Tests BundleManager.openUrl's refusals and page routing, and the 30-second throttle on
 * fetchBundles. The callback and the bundle listener both append to heard, so each assertion on it
 * checks the order and count of every answer so far. A refused url returns false, reports "-1" and
 * starts nothing. An accepted one starts the page chosen by screenOrientation, with rctModuleName
 * as an extra, and reports "0".
 */
package optional.rn;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.react.framework.GReactNativeActivityPortrait;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BundleManagerTest extends RnTestBase {
    private final List<String> heard = new ArrayList<>();

    private final OpenCallback callback = new OpenCallback() {
        @Override
        public void onSuccess(String result) {
            heard.add(result);
        }

        @Override
        public void onFailure(String code) {
            heard.add(code);
        }
    };

    private void open(Class<?> page, String url) {
        assertTrue(BundleManager.openUrl(game, url, callback));
        // getNextStartedActivity pops one started intent, so each call checks only the page that
        // this url started.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        assertEquals("Home", intent.getStringExtra("rctModuleName"));
    }

    @Test
    public void openUrlRefusesOrRoutesThePage() throws Exception {
        initService();
        assertFalse(BundleManager.openUrl(game, "", callback));
        assertFalse(BundleManager.openUrl(null, "snssdk123://rnpage?rctModule=store", callback));
        // Refused for lacking rctModule; the next url names home before any home bundle has been
        // written and carries no rctModuleName.
        assertFalse(BundleManager.openUrl(game, "snssdk123://rnpage?rctModuleName=Home", callback));
        assertFalse(BundleManager.openUrl(game, "snssdk123://rnpage?rctModule=home", callback));
        assertEquals(asList("-1", "-1", "-1", "-1"), heard);
        assertNull(shadowOf(game).getNextStartedActivity());

        writeBundle("home");
        open(GReactNativeActivity.class, "snssdk123://rnpage?rctModule=home&rctModuleName=Home");
        open(GReactNativeActivityPortrait.class,
                "snssdk123://rnpage?rctModule=home&rctModuleName=Home&screenOrientation=sensorPortrait");
        assertEquals(asList("-1", "-1", "-1", "-1", "0", "0"), heard);
    }

    @Test
    public void fetchBundlesAsksAtMostEvery30Seconds() throws Exception {
        BrnHost.getInstance().setListener(new BundleListener() {
            @Override
            public void onBundleReady(BundleListCallback cb) {
                heard.add("ready");
            }

            @Override
            public void onBundleFailed(BundleListCallback cb) {
                heard.add("failed");
            }

            @Override
            public void onBundleUpdated(BundleListCallback cb) {
                heard.add("updated");
                cb.onListLoaded(new ArrayList<>());
            }
        });
        // Two fetches, each followed by 2 s of looper time: the second falls inside the 30 s
        // window, so heard still holds a single "updated".
        for (int i = 0; i < 2; i++) {
            BundleManager.fetchBundles(true);
            later(2);
            assertEquals(asList("updated"), heard);
        }
        // System.currentTimeMillis is the real clock here: the last fetch is moved 30 s back.
        Field last = BundleManager.class.getDeclaredField("lastFetchTime");
        last.setAccessible(true);
        // Moving the stamp back exactly 30 000 ms is enough for the third fetch to run, so a fetch
        // is allowed again once 30 s have passed.
        last.setLong(null, last.getLong(null) - 30_000L);
        BundleManager.fetchBundles(true);
        later(2);
        assertEquals(asList("updated", "updated"), heard);
    }

    private static void later(int seconds) {
        // idleFor advances only the main looper's clock and runs the tasks that come due, which is
        // why the throttle stamp is moved by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
