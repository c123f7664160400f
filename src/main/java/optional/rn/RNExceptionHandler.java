/*
 * Receives native-module call exceptions from React Native and reports them through BrnHost along
 * with module details. Each exception is then passed to a listener, or kept as the pending
 * exception when no listener is set.
 */
package optional.rn;

import android.text.TextUtils;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;

import java.util.HashMap;

/**
 * rn 异常处理
 */
public class RNExceptionHandler implements NativeModuleCallExceptionHandler {
    private HashMap<String, String> extraInfo;
    private ExceptionListener exceptionListener;
    public boolean hasPendingException = false;
    public Exception pendingException;

    public RNExceptionHandler(HashMap<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setExceptionListener(ExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
    }

    /**
     * Updates only non-empty values, so a blank version keeps the earlier one.
     */
    public void putModuleInfo(String moduleVersion, String moduleName) {
        if (extraInfo == null)
            return;

        if (!TextUtils.isEmpty(moduleVersion)) {
            extraInfo.put("moduleVersion", moduleVersion);
        }
        if (!TextUtils.isEmpty(moduleName)) {
            extraInfo.put("moduleName", moduleName);
        }
    }

    /**
     * Clears the shared map in place, so later exceptions are not reported until putModuleInfo
     * adds a name again.
     */
    public void reset() {
        exceptionListener = null;
        extraInfo.clear();
    }

    @Override
    public void handleException(Exception e) {
        if (e != null) {
            if (extraInfo != null) {
                // A map without moduleName suppresses the report entirely, while a null map
                // reports with no extra data.
                if (extraInfo.containsKey("moduleName")) {
                    BrnLog.logWarn("BRN", "postException 1 " + e + " " + extraInfo.toString());
                    BrnHost.getInstance().reportException(e, extraInfo);
                }
            } else {
                BrnLog.logWarn("BRN", "postException 2 " + e + " " + extraInfo);
                BrnHost.getInstance().reportException(e, null);
            }

            // Without a listener only the latest exception is kept; a later one overwrites it.
            if (exceptionListener != null) {
                exceptionListener.onException(e);
            } else {
                hasPendingException = true;
                pendingException = e;
            }
        }
    }
}
