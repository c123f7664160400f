// Stand-in for the React Native engine's DeviceEventManagerModule: only its event emitter type (no JS runs on the JVM).
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    /**
     * Sends an event to JS; ReactContext keeps what is emitted.
     */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
