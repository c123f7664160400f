// Stand-in for the React Native engine's ReactContext: holds the instance, the current activity, listeners and the events emitted to JS (no JS runs on the JVM).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    CatalystInstance mCatalystInstance;
    private NativeModuleCallExceptionHandler mExceptionHandler;
    private Activity mCurrentActivity;
    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    private final List<Object[]> mEmittedEvents = new CopyOnWriteArrayList<>();

    /**
     * Keeps each event as {eventName, data} instead of running JS.
     */
    private final DeviceEventManagerModule.RCTDeviceEventEmitter mEmitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                @Override
                public void emit(String eventName, Object data) {
                    mEmittedEvents.add(new Object[]{eventName, data});
                }
            };

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Only RCTDeviceEventEmitter is known.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        // Any other interface throws ClassCastException here; React Native asks the catalyst
        // instance for a proxy of any JS module.
        return jsInterface.cast(mEmitter);
    }

    public List<Object[]> getEmittedEvents() {
        return mEmittedEvents;
    }

    public CatalystInstance getCatalystInstance() {
        return mCatalystInstance;
    }

    public boolean hasActiveCatalystInstance() {
        return mCatalystInstance != null && !mCatalystInstance.mDestroyed;
    }

    public void setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
        mExceptionHandler = handler;
    }

    /**
     * Goes to the handler; without one it is thrown.
     */
    public void handleException(Exception e) {
        if (mExceptionHandler != null) {
            mExceptionHandler.handleException(e);
        } else if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        } else {
            throw new RuntimeException(e);
        }
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.remove(listener);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Called by the manager: the activity now shown.
     */
    public void onHostResume(Activity activity) {
        // Unlike React Native, no LifecycleEventListener hears this.
        mCurrentActivity = activity;
    }

    /**
     * Called by the manager: no activity any more.
     */
    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    /**
     * Called by the manager: hands the result to every ActivityEventListener.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Called by the manager: hands the intent to every ActivityEventListener.
     */
    public void onNewIntent(Intent intent) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onNewIntent(intent);
        }
    }
}
