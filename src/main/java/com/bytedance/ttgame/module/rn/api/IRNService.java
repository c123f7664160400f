/*
 * Lists the calls the game makes on the RN module: setup and copying of the common bundle, opening
 * pages and market URLs, and reporting the game's role and home and war events. It also covers
 * pushing events into RN and queries for scene data, activity URLs, config values and notify
 * lists. Query answers come back through IMarketListener or IConfigLoadListener callbacks; only
 * appOpenMarketUrl and getSceneData return a value.
 */
package com.bytedance.ttgame.module.rn.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;

import java.util.Map;

import g.main.RNApi;

/**
 * What the game calls on the React Native module.
 */
public interface IRNService {
    void init(Application application, SdkConfig sdkConfig);

    void initBundlePackages(Activity activity);

    void copyCommonBundle(Context context);

    void openPage(Activity activity, Bundle params);

    boolean appOpenMarketUrl(Activity activity, String marketUrl);

    void openFaceCheck(Activity activity, String scene, IMarketListener listener);

    void gameWarDidFinish(Activity activity);

    void gameHomeDidLoadWithRoleId(Activity activity, GmUploadInfo gmUploadInfo);

    void updateGameConfig(Activity activity, GmUploadInfo gmUploadInfo);

    void invitationPreBind(Activity activity);

    void sendEventToRN(Activity activity, String windowId, String eventName, String data);

    /**
     * HostExample expects notifyIconClickSceneDid to reach the listener registered here.
     */
    void registerRNUnityNotificationListener(IUnityNotificationListener listener);

    void notifyIconClickSceneDid(Activity activity);

    Map<String, String> getSceneData(Activity activity, String sceneName);

    void fetchActivityUrlById(String activityId, IMarketListener listener);

    void queryConfigValueByKey(Activity activity, String key, IConfigLoadListener listener);

    void queryActivityNotifyById(Activity activity, String id, IConfigLoadListener listener);

    void queryActivityNotifyByType(Activity activity, String type, IConfigLoadListener listener);

    void queryActivityNotify(Activity activity, IConfigLoadListener listener);

    void registerRNAPI(RNApi api);
}
