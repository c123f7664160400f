package optional.rn;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.bytedance.ttgame.module.rn.impl.R;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;

/**
 * A page shown as a transparent full-screen dialog over the game's activity. The close button
 * shows only when the load fails; dismissing the window destroys its page.
 */
public class RnWindow extends Dialog {
    private final Activity activity;
    private final String windowId;
    private final String module;
    private final String moduleName;
    private final Bundle params;
    private final String fallbackUrl;
    private BrnPageLoader loader;
    private View closeView;

    RnWindow(Activity activity, String windowId, String module, String moduleName, Bundle params, String fallbackUrl) {
        // A translucent full-screen theme keeps the game's activity visible around the page.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.windowId = windowId;
        this.module = module;
        this.moduleName = moduleName;
        this.params = params;
        this.fallbackUrl = fallbackUrl;
    }

    /**
     * Runs on the first show: lays out the page and starts loading the bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide rn_close_iv and rrv_root; both are looked up right below.
        setContentView(R.layout.activity_base_rn);
        closeView = findViewById(R.id.rn_close_iv);
        // Stays hidden until showFallback(true) is called.
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The loader exists only from here on, so getReactContext returns null before the first
        // show.
        loader = new BrnPageLoader(true, this);
        // The fallback URL is set before the load starts.
        loader.setFallbackUrl(fallbackUrl);
        loader.setRootView((ReactRootView) findViewById(R.id.rrv_root));
        loader.loadBusinessBundle(module, activity, params, moduleName);
    }

    /**
     * Called once the window is dismissed.
     */
    @Override
    protected void onStop() {
        // Dialog calls onStop when it is dismissed. The page is destroyed first, and only then is
        // the id dropped from WindowLauncher.
        super.onStop();
        if (loader != null) {
            loader.onPageDestroy(activity);
        }
        // After this, sendEvent no longer reaches this window.
        WindowLauncher.onDismissed(windowId);
    }

    public String getWindowId() {
        return windowId;
    }

    /**
     * Shows the close button, so a window whose page failed can still be closed.
     */
    public void showFallback(boolean show) {
        // closeView is assigned in onCreate, so this may only be called once the window has been
        // shown.
        closeView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    ReactContext getReactContext() {
        // Null until the loader has an instance manager with a current context.
        ReactInstanceManager manager = loader == null ? null : loader.getInstanceManager();
        return manager == null ? null : manager.getCurrentReactContext();
    }
}
