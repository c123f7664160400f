/*
 * Exposes a CommonBridgeInterface to JavaScript as a React Native native module named after that
 * interface. JS calls callNativeAPI with a method name and params, and the interface answers
 * through IResultCallback. The map it returns goes back as a JSON string to the success or error
 * callback. In the other direction, events the interface raises through BridgeEventListener are
 * emitted to JS via RCTDeviceEventEmitter. The module also passes activity results to the
 * interface and serves as its ActivityProvider.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.ttgame.sdk.module.bridge.IResultCallback;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;

import g.main.ActivityProvider;
import g.main.BridgeEventListener;
import g.main.CommonBridgeInterface;

import java.util.HashMap;

import javax.annotation.Nonnull;

import org.json.JSONObject;

public class CommonJavaModule extends ReactContextBaseJavaModule implements ActivityEventListener, ActivityProvider {
    private static final Gson GSON = new Gson();
    private String mModuleName;

    private CommonBridgeInterface mCommonBridgeInterface;

    public CommonJavaModule(@Nonnull ReactApplicationContext reactContext, CommonBridgeInterface commonBridgeInterface) {
        // mBridgeEvent is a field initializer, so it is already set when the constructor body
        // below hands it to the interface.
        super(reactContext);
        this.mModuleName = commonBridgeInterface.getName();
        this.mCommonBridgeInterface = commonBridgeInterface;
        this.mCommonBridgeInterface.setActivityProvider(this);
        // Registered here and removed in onCatalystInstanceDestroy.
        reactContext.addActivityEventListener(this);
        this.mCommonBridgeInterface.setBridgeEventListener(this.mBridgeEvent);
    }

    @Nonnull
    @Override
    public String getName() {
        return mModuleName;
    }

    @ReactMethod
    public void callNativeAPI(final String method, ReadableMap params, final Callback successCB, final Callback errorCB) {
        if (mCommonBridgeInterface != null) {
            HashMap<String, Object> optionParam = null;
            // Null params are passed on as a null map rather than an empty one.
            if (params != null) {
                optionParam = params.toHashMap();
            }
            final long startMillis = System.currentTimeMillis();
            // On either outcome the map is turned into a JSON string. Example: a success map
            // holding code 0 reaches successCB as the text {"code":0}. A null map, or one
            // JSONObject cannot convert, produces an error callback with no arguments.
            mCommonBridgeInterface.callMethod(method, optionParam, new IResultCallback() {
                @Override
                public void onSuccess(HashMap map) {
                    long endMills = System.currentTimeMillis();
                    // Logs the time elapsed from the call to the result, plus the map serialized
                    // by Gson.
                    android.util.Log.i("imsdk", "im-g, callmethod  " + method + " success with time = " + (endMills - startMillis) + " ms");
                    android.util.Log.i("imsdk", "im-g, bridge onSuccess: map=" + GSON.toJson(map));
                    if (map != null) {
                        try {
                            JSONObject object = new JSONObject(map);
                            successCB.invoke(object.toString());
                        } catch (Exception e) {
                            // If conversion fails on success, error is invoked, with no argument.
                            e.printStackTrace();
                            errorCB.invoke();
                        }
                    } else {
                        errorCB.invoke();
                    }
                }

                @Override
                public void onFailed(HashMap map) {
                    long endMills = System.currentTimeMillis();
                    // Failure results never reach successCB. Even a convertible map is passed to
                    // errorCB.
                    android.util.Log.i("imsdk", "im-g, callmethod  " + method + " failed with time = " + (endMills - startMillis) + " ms");
                    android.util.Log.i("imsdk", "im-g, bridge onFailed: map=" + GSON.toJson(map));
                    if (map != null) {
                        try {
                            JSONObject object = new JSONObject(map);
                            errorCB.invoke(object.toString());
                        } catch (Exception e) {
                            errorCB.invoke();
                        }
                    } else {
                        errorCB.invoke();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mCommonBridgeInterface != null) {
            mCommonBridgeInterface.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    private BridgeEventListener mBridgeEvent = new BridgeEventListener() {

        @Override
        public void onEvent(final String eventName, final HashMap params) {

            // Null params become an empty map, so JS always receives an object.
            final WritableMap nativeMap;
            if (params != null) {
                nativeMap = Arguments.makeNativeMap(params);
            } else {
                nativeMap = Arguments.createMap();
            }
            ReactContext reactContext = getReactApplicationContext();
            if (reactContext != null && reactContext instanceof ReactContext) {
                // Emitted under eventName on the device event emitter, where JS listeners
                // subscribe by that name.
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, nativeMap);
            }
        }
    };

    @Override
    public void onCatalystInstanceDestroy() {
        // Drops the listener added in the constructor before the React instance is torn down.
        getReactApplicationContext().removeActivityEventListener(this);
        super.onCatalystInstanceDestroy();
    }

    /**
     * ActivityProvider method used by the interface. It returns the current React activity, which
     * can be null when none is attached.
     */
    public Activity getHostActivity() {
        return getCurrentActivity();
    }
}
