package optional.rn;

import android.os.Build;

/**
 * Device checks that decide whether the engine can run here.
 */
public class DeviceUtils {
    /** ABIs the engine's native libraries are shipped for. */
    private static final String[] SUPPORTED_ABIS = {"armeabi-v7a", "arm64-v8a", "x86"};

    /**
     * True on the usual emulators, told by their Build markers.
     */
    public static boolean isEmulator() {
        // Any single marker is enough. A device whose build reports one of these names also counts
        // as an emulator.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("sdk_gphone")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.PRODUCT.contains("sdk_gphone")
                || "google_sdk".equals(Build.PRODUCT)
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    /**
     * True when the device runs one of the ABIs the engine ships.
     */
    public static boolean isSupportedArch() {
        // From Lollipop on SUPPORTED_ABIS lists every ABI the device runs; before that only
        // CPU_ABI and CPU_ABI2 exist.
        String[] abis = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS : new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        // Any listed ABI counts, not just the first, e.g. arm64 devices that also run armeabi-v7a.
        for (String abi : abis) {
            for (String supported : SUPPORTED_ABIS) {
                if (supported.equals(abi)) {
                    return true;
                }
            }
        }
        return false;
    }
}
