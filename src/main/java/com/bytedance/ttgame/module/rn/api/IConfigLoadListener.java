package com.bytedance.ttgame.module.rn.api;

/**
 * Receives a config value or a notify JSON text; onfailed when it could not be loaded.
 */
public interface IConfigLoadListener {
    /**
     * result is raw text; onfailed carries no reason.
     */
    void onsuccess(String result);

    void onfailed();
}
