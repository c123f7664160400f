/*
 * Checks that CommonJavaModule hands a JS call to the RNApi it wraps and answers through one of
 * its two JS callbacks. It also checks that an event pushed through the listener the module
 * registers on that RNApi is emitted to JS. The stub RNApi calls onSuccess for method "ok" and
 * onFailed for anything else, echoing the params back.
 */
package com.facebook.react;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.ttgame.sdk.module.bridge.IResultCallback;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import g.main.ActivityProvider;
import g.main.BridgeEventListener;
import g.main.RNApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import optional.rn.RnTestBase;

import org.junit.Test;

public class CommonJavaModuleTest extends RnTestBase {
    private BridgeEventListener events;

    @Test
    public void callNativeApiAnswersThroughCallbacksAndEventsReachJs() {
        ReactApplicationContext context = new ReactApplicationContext(app);
        CommonJavaModule module = new CommonJavaModule(context, new RNApi() {
            public String getName() {
                return "Game";
            }

            public void setActivityProvider(ActivityProvider p) {
            }

            public void setBridgeEventListener(BridgeEventListener l) {
                // Captured so the test can push an event later; the last step fails on a null
                // listener unless the module has registered one by then.
                events = l;
            }

            public void callMethod(String method, HashMap<String, Object> params, IResultCallback cb) {
                if (method.equals("ok")) {
                    cb.onSuccess(params);
                } else {
                    cb.onFailed(params);
                }
            }

            public void onActivityResult(Activity a, int request, int result, Intent data) {
            }
        });
        List<String> answers = new ArrayList<>();
        Callback ok = args -> answers.add("ok " + Arrays.toString(args));
        Callback error = args -> answers.add("error " + Arrays.toString(args));
        // ReadableMap is implemented here by a lambda that builds a fresh HashMap on each call.
        ReadableMap params = () -> new HashMap<>(Map.of("a", 1));
        module.callNativeAPI("ok", params, ok, error);
        module.callNativeAPI("ok", null, ok, error);
        module.callNativeAPI("pay", params, ok, error);
        // Traced: "ok" with {a:1} gives the ok callback one JSON string, and "ok" with null params
        // gives the error callback no arguments. "pay" reaches onFailed, so the error callback
        // gets the params as JSON.
        assertEquals(List.of("ok [{\"a\":1}]", "error []", "error [{\"a\":1}]"), answers);
        events.onEvent("paid", new HashMap<>(Map.of("b", 2)));
        // The test context records each emitted event as an array of its name and then its
        // payload.
        Object[] emitted = context.getEmittedEvents().get(0);
        assertEquals("paid", emitted[0]);
        assertEquals(Map.of("b", 2), ((ReadableMap) emitted[1]).toHashMap());
    }
}
