package com.bytedance.react.framework.model;

/**
 * The JSON answer given to callers: code 0 on success, -1 on failure.
 */
public class RNResponse {
    public int code;
    public String msg;
    /**
     * The payload; it may be any object.
     */
    public Object data;
}
