package optional.rn;

import timber.log.Timber;

/**
 * Sends the module's logs to Timber under their tag.
 */
public class RNLogListenerImpl implements BrnHost.LogListener {
    @Override
    public void info(String tag, String msg) {
        // Timber.tag applies to the next log call only, so every message sets its own tag.
        Timber.tag(tag).i(msg);
    }

    @Override
    public void warn(String tag, String msg) {
        Timber.tag(tag).w(msg);
    }

    @Override
    public void error(String tag, String msg) {
        Timber.tag(tag).e(msg);
    }
}
