// Stand-in for the SDK host's InitHook: how the host starts a module.
package com.bytedance.ttgame.sdk.module.core.internal;

import android.content.Context;

import com.bytedance.ttgame.core.SdkConfig;

public interface InitHook {
    void onInit(Context context, SdkConfig sdkConfig);
}
