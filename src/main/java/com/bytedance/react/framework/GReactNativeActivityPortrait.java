package com.bytedance.react.framework;

/**
 * The page activity for rnpage_p URLs; the manifest fixes it to portrait, and the page loader
 * never reuses instances for it.
 */
public class GReactNativeActivityPortrait extends GReactNativeActivity {
}
