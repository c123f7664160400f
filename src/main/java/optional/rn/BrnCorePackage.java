package optional.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The module's core package; it adds no native modules of its own.
 */
public class BrnCorePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new mutable list on each call, so callers may add to it.
        return new ArrayList<>();
    }
}
