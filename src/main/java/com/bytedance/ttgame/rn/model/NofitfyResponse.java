/*
 * Gson model for a notify response: an integer code, a message and a list of entries, each pairing
 * an id with a count and a type held as strings.
 */
package com.bytedance.ttgame.rn.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class NofitfyResponse {


    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public List<NotifyData> data;

    /**
     * These inner classes are non-static, so each instance holds a reference to an outer
     * NofitfyResponse.
     */
    @Keep
    public class NotifyData {
        @SerializedName("id")
        public String id;

        @SerializedName("notify")
        public Notify notify;
    }

    @Keep
    public class Notify {

        @SerializedName("count")
        public String count;

        @SerializedName("type")
        public String type;
    }
}
