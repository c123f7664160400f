/*
 * Holds one optional supplier of an extra ReactPackage for the whole process. getPackage calls the
 * supplier's createPackage on every call and returns null when no supplier is registered;
 * BundlePreloader checks for that null before adding the package.
 */
package optional.rn;

import com.facebook.react.ReactPackage;

public class PackageProvider {

    private static PackageProvider instance = null;

    private static PackageSupplier packageSupplier = null;

    public static PackageProvider getInstance() {
        if (instance == null) {
            instance = new PackageProvider();
        }
        return instance;
    }

    public ReactPackage getPackage() {
        if (packageSupplier != null) {
            return packageSupplier.createPackage();
        }
        return null;
    }

    public void setPackageSupplier(PackageSupplier supplier) {
        packageSupplier =  supplier;
    }

    public interface PackageSupplier {
        public ReactPackage createPackage();
    }
}
