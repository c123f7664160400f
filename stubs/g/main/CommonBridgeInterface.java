// Stand-in for the SDK host's CommonBridgeInterface: a game API that JS calls by method name.
package g.main;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.ttgame.sdk.module.bridge.IResultCallback;

import java.util.HashMap;

public interface CommonBridgeInterface {
    String getName();

    void setActivityProvider(ActivityProvider p);

    void setBridgeEventListener(BridgeEventListener l);

    void callMethod(String method, HashMap<String, Object> params, IResultCallback callback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
