package com.bytedance.ttgame.module.rn.api;

/**
 * The game's listener; the payload is {"event":...,"data":{...}}.
 */
public interface IUnityNotificationListener {
    /**
     * Called, for example, with show_icon after notifyIconClickSceneDid.
     */
    void onNotification(String payload);
}
