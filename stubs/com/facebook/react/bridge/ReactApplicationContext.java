// Stand-in for the React Native engine's ReactApplicationContext: the context a manager creates (no JS runs on the JVM).
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context);
    }
}
