// Stand-in for the React Native engine's DoubleTapReloadRecognizer: tells two R key presses within 200 ms (no JS runs on the JVM).
package com.facebook.react.devsupport;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

public class DoubleTapReloadRecognizer {
    private static final long DOUBLE_TAP_DELAY = 200;
    private boolean mPressedR = false;
    private long mLastR;

    /**
     * True on the second KEYCODE_R within 200 ms of the first; the pair is then used up.
     */
    public boolean didDoubleTapR(int keyCode, View view) {
        // The view is ignored; React Native skips an R typed into an EditText.
        if (keyCode != KeyEvent.KEYCODE_R) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        if (mPressedR && now - mLastR <= DOUBLE_TAP_DELAY) {
            mPressedR = false;
            return true;
        }
        mPressedR = true;
        mLastR = now;
        return false;
    }
}
