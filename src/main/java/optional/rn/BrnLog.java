/*
 * Static logging helpers that forward tagged info, warning and error messages to the log listener
 * registered on BrnHost. The listener is fetched again on every call, and the message is dropped
 * silently when none is set.
 */
package optional.rn;

public class BrnLog {
    public static void logInfo(String tag, String msg) {
        BrnHost.LogListener logListener = BrnHost.getInstance().getLogListener();
        if (logListener == null) {
            return;
        }
        logListener.info(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        BrnHost.LogListener logListener = BrnHost.getInstance().getLogListener();
        if (logListener == null) {
            return;
        }
        logListener.warn(tag, msg);
    }

    public static void logError(String tag, String msg) {
        BrnHost.LogListener logListener = BrnHost.getInstance().getLogListener();
        if (logListener == null) {
            return;
        }
        logListener.error(tag, msg);
    }
}
