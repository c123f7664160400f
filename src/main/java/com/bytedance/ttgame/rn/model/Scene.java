/*
 * Gson model for a scene: its id and URL plus a list of activities. Each activity carries its
 * URLs, a Gecko channel name, start and end times, a degrade value, process steps and a count and
 * type for notifications.
 */
package com.bytedance.ttgame.rn.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class Scene {

    @SerializedName("scene_id")
    public String sceneId;

    @SerializedName("scene_url")
    public String sceneUrl;

    @SerializedName("activities")
    public List<ActivityInfo> activities;


    public static class ActivityInfo {

        @SerializedName("activity_id")
        public String activityId;

        @SerializedName("activity_url")
        public String activityUrl;

        @SerializedName("gecko_channel_name")
        public String geckoChannelName;

        /**
         * Start and end arrive as strings, and nothing here parses them, so any format check is
         * left to the code reading them.
         */
        @SerializedName("start")
        public String startTime;

        @SerializedName("end")
        public String endTime;

        @SerializedName("degrade")
        public String degrade;

        @SerializedName("h5_url")
        public String h5Url;

        @SerializedName("process_list")
        public List<ActivityProcess> processList;

        @SerializedName("notify")
        public SceneNotify notifyInfo;
    }


    public static class SceneNotify {
        @SerializedName("count")
        public String count;
        @SerializedName("type")
        public String type;
    }
}
