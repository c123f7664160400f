/*
 * Gson model for one process step of an activity: two ids, a url, an h5_url and a degrade value,
 * all mapped as strings.
 */
package com.bytedance.ttgame.rn.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ActivityProcess {
    @SerializedName("process_id")
    public String processId;

    @SerializedName("activity_id")
    public String activityId;

    @SerializedName("url")
    public String url;

    @SerializedName("h5_url")
    public String h5Url;

    @SerializedName("degrade")
    public String degrade;
}
