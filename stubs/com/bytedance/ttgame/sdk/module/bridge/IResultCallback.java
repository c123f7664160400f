// Stand-in for the SDK host's IResultCallback: the answer of a bridge call.
package com.bytedance.ttgame.sdk.module.bridge;

import java.util.HashMap;

public interface IResultCallback {
    void onSuccess(HashMap map);

    void onFailed(HashMap map);
}
