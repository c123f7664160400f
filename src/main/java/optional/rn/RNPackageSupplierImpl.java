/*
 * Gives React a package whose native modules are built from RNApiRegistry, one CommonJavaModule
 * per registered RNApi. Each module is bound to the context passed to createNativeModules.
 */
package optional.rn;

import com.facebook.react.CommonJavaModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import g.main.RNApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies a package with one CommonJavaModule per registered RNApi, so JS reaches the game
 * through callNativeAPI.
 */
public class RNPackageSupplierImpl implements PackageProvider.PackageSupplier {
    @Override
    public ReactPackage createPackage() {
        return new ReactPackage() {
            @Override
            public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                List<NativeModule> modules = new ArrayList<>();
                // The registry is read each time React asks for modules, so an API registered
                // before a React instance is created shows up in that instance.
                for (RNApi api : RNApiRegistry.getInstance().getApis()) {
                    modules.add(new CommonJavaModule(reactContext, api));
                }
                return modules;
            }
        };
    }
}
