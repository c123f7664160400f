/*
 * Hosts one React Native page in a full-screen Activity, reading the module, component name, JSON
 * props, degrade value and fallback URL from the launching Intent. When degrade is "1", the
 * activity opens the fallback URL through BrnHost and finishes. Otherwise BrnPageLoader loads the
 * bundle into the layout's ReactRootView and hands back the ReactInstanceManager. Pause, resume,
 * activity results, back presses, new intents and debug keys go to that manager whenever it is
 * non-null. Permission results are stored and replayed on the next onResume, and the launch fields
 * are written to the saved-instance Bundle.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.ttgame.module.rn.impl.R;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.Callback;
import com.facebook.react.devsupport.DoubleTapReloadRecognizer;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import optional.rn.BrnHost;
import optional.rn.BrnPageLoader;
import optional.rn.RNBundleUtils;
import optional.rn.UrlRecorder;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

public abstract class BaseReactActivity extends Activity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    protected String mComponentName = "";
    protected Bundle mComponentParams = null;
    protected String mComponentModule = "";
    protected ReactRootView mReactRootView;
    private static final String TAG = BaseReactActivity.class.getSimpleName();
    /**
     * Any value other than "1" loads the page. "2" is also what getIntentData stores when the
     * Intent has no degrade extra.
     */
    protected String degrade = "2";
    protected String mFallBackUrl = "";
    private AtomicBoolean mAtomicBoolean = new AtomicBoolean(false);
    /**
     * Set when onCreate has taken the degrade path and called finish(), so page loading is
     * skipped.
     */
    private boolean mIsNeedReturnOnCreate = false;

    /**
     * Comes from the page loader and stays null on the degrade path, which is why every forward
     * below checks it first.
     */
    private ReactInstanceManager mReactInstanceManager;
    /**
     * Pending permission result, run once and cleared in onResume.
     */
    private Callback mPermissionsCallback;
    private PermissionListener mPermissionListener;
    private DoubleTapReloadRecognizer mDoubleTapReloadRecognizer = new DoubleTapReloadRecognizer();
    private BrnPageLoader mPageLoader;

    abstract protected String getScriptPath();

    @Nullable
    protected String getMainComponentName() {
        return mComponentName;
    }

    String getComponentModule() {
        return mComponentModule;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Fills the launch fields from the Intent. With no Intent, the field defaults above stay
        // in place.
        getIntentData();
        super.onCreate(savedInstanceState);
        // Example: degrade "1" with fallbackurl set records the degrade, opens that URL as a new
        // page and finishes this one. With an empty URL it only finishes. finish() does not
        // return, so the layout and close button below are still set up.
        if ("1".equals(degrade)) {
            mIsNeedReturnOnCreate = true;
            if (!TextUtils.isEmpty(mFallBackUrl)) {
                UrlRecorder.record(-2,"degrade h5");
                BrnHost.getInstance().openPage(BaseReactActivity.this, mFallBackUrl);
            }
            finish();
        }
        setContentView(R.layout.activity_base_rn);
        setFullScreen(this);
        mReactRootView = findViewById(R.id.rrv_root);


        findViewById(R.id.rn_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Stops here on the degrade path, leaving mPageLoader and mReactInstanceManager null.
        if (mIsNeedReturnOnCreate){
            return;
        }

        mPageLoader = new BrnPageLoader();
        mPageLoader.setFallbackUrl(mFallBackUrl);
        mPageLoader.setRootView(mReactRootView);
        mPageLoader.loadBusinessBundle(getComponentModule(),this,mComponentParams,getMainComponentName());

        // Read only after loadBusinessBundle has run. The lifecycle, key and back handlers use it
        // only when it is non-null.
        mReactInstanceManager = mPageLoader.getInstanceManager();
    }

    /**
     * Lets content draw behind the status and navigation bars. From API 21 the bars become
     * transparent and the window draws their backgrounds. On API 19 and 20 the translucent bar
     * flags are used instead, and older versions are left unchanged.
     */
    public static void setFullScreen(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            );

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }


        mComponentName = intent.getStringExtra("rctModuleName");
        mComponentModule = intent.getStringExtra("rctModule");
        // A missing or empty extra becomes "2", so only an explicit "1" degrades.
        degrade = TextUtils.isEmpty(intent.getStringExtra("degrade")) ? "2" : intent.getStringExtra("degrade");

        mFallBackUrl = intent.getStringExtra("fallbackurl");

        // Props arrive as a JSON string and are turned into a Bundle. Absent props leave
        // mComponentParams null.
        String params = intent.getStringExtra("rctModuleParams");
        if (null != params) {
            mComponentParams = RNBundleUtils.jsonToBundle(params);
        }
    }

    public abstract void hideBottomUIMenu();

    @Override
    protected void onPause() {
        super.onPause();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }

        // A result stored by onRequestPermissionsResult runs here once and is then cleared, so a
        // second resume does not repeat it.
        if (mPermissionsCallback != null) {
            mPermissionsCallback.invoke();
            mPermissionsCallback = null;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleanup is left to the page loader, which is null on the degrade path.
        if (mPageLoader != null){
            mPageLoader.onPageDestroy(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }
        // BrnHost gets every result, even when there is no React instance.
        BrnHost.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In debug builds, tracking the fast-forward key makes Android deliver onKeyLongPress for
        // a held press, and that opens the dev menu.
        if (mReactInstanceManager != null && BrnHost.getInstance().isDebuggable() && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Debug only: the menu key opens the dev options dialog, and a double tap of R reloads the
        // JS bundle.
        if (mReactInstanceManager != null && BrnHost.getInstance().isDebuggable()) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                mReactInstanceManager.showDevOptionsDialog();
                return true;
            }
            boolean didDoubleTapR = Assertions.assertNotNull(mDoubleTapReloadRecognizer).didDoubleTapR(keyCode, getCurrentFocus());
            if (didDoubleTapR) {
                mReactInstanceManager.getDevSupportManager().handleReloadJS();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (mReactInstanceManager != null && BrnHost.getInstance().isDebuggable() && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // React gets the back press first. If JS does not handle it, React calls
        // invokeDefaultOnBackPressed, which performs the normal activity back.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // When a React instance exists, the new intent goes only to it and not to super.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onNewIntent(intent);
        } else {
            super.onNewIntent(intent);
        }
    }

    /**
     * Reads the same keys that onSaveInstanceState writes. Here params come back as a Bundle
     * rather than JSON, and a null Bundle changes nothing.
     */
    private void restoreParamsFromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        mComponentName = bundle.getString("rctModuleName");
        mComponentModule = bundle.getString("rctModule");
        degrade = TextUtils.isEmpty(bundle.getString("degrade")) ? "1" : bundle.getString("degrade");

        mFallBackUrl = bundle.getString("fallbackurl");

        mComponentParams = bundle.getBundle("rctModuleParams");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so restored values update the fields but do not reload the page
        // already created.
        super.onRestoreInstanceState(savedInstanceState);

        restoreParamsFromBundle(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match the Intent extra names read in getIntentData, with params stored as a Bundle.
        outState.putString("rctModuleName", mComponentName);
        outState.putString("rctModule", mComponentModule);
        outState.putString("degrade", degrade);
        outState.putString("fallbackurl", mFallBackUrl);
        outState.putBundle("rctModuleParams", mComponentParams);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // The listener is stored even below API 23, where no request is made and so no result
        // arrives.
        mPermissionListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // The result is not delivered at once but wrapped to run on the next onResume. The
        // listener is cleared only when it returns true.
        mPermissionsCallback = new Callback() {
            @Override
            public void invoke(Object... args) {
                if (mPermissionListener != null && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    mPermissionListener = null;
                }
            }
        };
    }

    private String urlEncode(String s) {

        if (!TextUtils.isEmpty(s)) {
            try {
                return URLEncoder.encode(s, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }
}
