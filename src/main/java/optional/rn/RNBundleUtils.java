/*
 * Shared helpers for the package. They wrap a code, message and data into RNResponse objects and
 * serialise them with Gson, and convert between JSON text, Bundles and maps. They also decide
 * whether the device can run bundles, copy an asset file out, delete file trees, unzip the bundle
 * archive into BASE_DIR, and read one value from the config.json asset. ensureRnBundleReady ties
 * the unzip to the RN_DIR layout that BundleManager reads bundles from.
 */
package optional.rn;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;

import com.bytedance.react.framework.model.RNResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class RNBundleUtils {
    private static final String TAG = RNBundleUtils.class.getSimpleName();
    private static final String CONFIG_FILE_NAME = "config.json";

    /**
     * Fills a fresh RNResponse; the JSON helpers below use code 0 for success and -1 for failure.
     */
    public static RNResponse createResponse(int code, String msg, Object data) {
        RNResponse resp = new RNResponse();
        resp.code = code;
        resp.msg = msg;
        resp.data = data;
        return resp;
    }

    /**
     * Both empty variants pass an empty message with a plain empty object as data.
     */
    public static String emptyFailureJson() {
        return failureJson("");
    }

    public static String emptySuccessJson() {
        return successJson("");
    }

    public static String failureJson(String msg) {
        return toJson(createResponse(-1, msg, new Object()));
    }

    public static String successJson(String msg) {
        return toJson(createResponse(0, msg, new Object()));
    }

    /**
     * Unlike successJson, the message is fixed to success and the caller's object becomes the
     * data.
     */
    public static String dataSuccessJson(Object data) {
        return toJson(createResponse(0, "success", data));
    }

    /**
     * Keeps every non-null value in its string form, so numbers and nested objects become text.
     * For example, {"a":1,"b":null} gives a Bundle with a="1" and no b. Malformed input gives an
     * empty Bundle rather than an exception.
     */
    public static Bundle jsonToBundle(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            Bundle bundle = new Bundle();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (jsonObject.isNull(key)) {
                    continue;
                }
                bundle.putString(key, jsonObject.get(key).toString());
            }
            return bundle;
        } catch (Exception e) {
            return new Bundle();
        }
    }

    /**
     * A null or empty Bundle gives an empty string rather than "{}". On KITKAT and later, values
     * go through JSONObject.wrap, which turns maps, collections and arrays into JSON structures.
     * Any key whose put throws JSONException is skipped.
     */
    public static String bundleToJson(Bundle param) {
        if (param == null) {
            return "";
        }
        Set<String> keySet = param.keySet();
        if (keySet == null || keySet.isEmpty()) {
            return "";
        }

        JSONObject jsonObject = new JSONObject();

        for (String key : keySet) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    jsonObject.put(key, JSONObject.wrap(param.get(key)));
                } else {
                    jsonObject.put(key, param.get(key));
                }
            } catch (JSONException ignored) {
            }
        }

        return jsonObject.toString();
    }


    /**
     * Same conversion as jsonToBundle, into a HashMap, but malformed input returns null rather
     * than an empty map.
     */
    public static Map<String, String> jsonToMap(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            Map<String, String> map = new HashMap<String, String>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (jsonObject.isNull(key)) {
                    continue;
                }
                map.put(key, jsonObject.get(key).toString());
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Requires API level JELLY_BEAN or higher, a device that DeviceUtils.isEmulator rejects as an
     * emulator, and an architecture DeviceUtils accepts. BundleManager refuses to fetch or open
     * bundles when this is false.
     */
    public static boolean isSupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return false;
        }

        if (DeviceUtils.isEmulator()) {
            return false;
        }

        if (!DeviceUtils.isSupportedArch()) {
            return false;
        }

        return true;
    }

    /**
     * Copies the asset fileName to toPath/fileName and makes sure toPath is a directory, replacing
     * a plain file there. Read or write errors delete the partial file and are logged, not thrown.
     */
    public static void copyAssetFile(Context context, final String fileName, final String toPath) {
        if (context == null) {
            return;
        }
        BrnLog.logError(TAG, "start to copyFileFromAssets, from:" + fileName + ", to:" + toPath);
        File file = new File(toPath);
        if (!file.exists()) {
            file.mkdirs();
        } else if (file.isFile()) {
            file.delete();
            file.mkdirs();
        }

        File toFile = new File(toPath + File.separator + fileName);
        if (toFile.exists()) {
            // clears the whole target directory before copying again
            deleteRecursively(file);
            file.mkdirs();
        }
        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        OutputStream os = null;
        try {
            is = assetManager.open(fileName);
            os = new FileOutputStream(toFile);
            // Copies in 2048-byte chunks until read returns -1.
            byte[] buffer = new byte[2048];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            BrnLog.logError(TAG, "copyFileFromAssets, success");
        } catch (IOException e) {
            e.printStackTrace();
            toFile.delete();
            BrnLog.logInfo(TAG, "copyFileFromAssets IOException :" + e.toString());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                BrnLog.logInfo(TAG, e.toString());
            }
        }
    }

    /**
     * Deletes depth first, removing children before their directory, since File.delete fails on a
     * non-empty directory. A null listing is treated like an empty one.
     */
    public static void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    file.delete();
                    return;
                }
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
                file.delete();
            }
        }
    }

    /**
     * 检测目录是否存在，保证RN Bundle已经被解压到目标路径
     */
    public static boolean ensureRnBundleReady() {
        // Unzips BASE_DIR/rn_bundle.zip only when the RN_DIR folder is absent, so an existing
        // folder is not refreshed from the archive. The result is whether the folder exists
        // afterwards, which holds only if the archive has RN_DIR at its top level.
        File rnDir = new File(RNConstants.BASE_DIR + File.separator + RNConstants.RN_DIR);
        if (!rnDir.exists()) {
            unzip(getRnBundleZipPath(), RNConstants.BASE_DIR);
        }

        return rnDir.exists();
    }

    private static String getRnBundleZipPath() {
        return RNConstants.BASE_DIR + File.separator + RNConstants.BUNDLE_ZIP_NAME;
    }

    /**
     * Defaults to replacing directories that already exist.
     */
    public static boolean unzip(String zipFile, final String unzipPath) {
        return unzip(zipFile, unzipPath, true);
    }

    /**
     * Synchronized on the class, so calls to this method run one at a time. It returns false only
     * when the archive cannot be opened; entry failures are logged, skipped, and still end in
     * true. With isReplaced, each directory entry that already exists is deleted with its contents
     * before it is recreated.
     */
    public static synchronized boolean unzip(String zipFile, final String unzipPath,
                                             boolean isReplaced) {
        ZipFile zipfile = null;
        Enumeration<? extends ZipEntry> entries = null;
        try {
            BrnLog.logError(TAG, "start to unZip file :" + zipFile + ", to:" + unzipPath);
            zipfile = new ZipFile(zipFile);
            entries = zipfile.entries();
        } catch (Exception e) {
            BrnLog.logInfo(TAG, "unZip Exception:" + e);
        }
        if (zipfile == null || entries == null) {
            return false;
        }
        File fileDir = new File(unzipPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        while (entries.hasMoreElements()) {
            ZipEntry zipEntry = entries.nextElement();
            if (zipEntry.isDirectory()) {
                // Entry names containing ../ are skipped, for directory and file entries alike.
                if (zipEntry.getName() != null && zipEntry.getName().contains("../")) {
                    continue;
                }
                String dir = unzipPath + File.separator + zipEntry.getName();
                File dirFile = new File(dir);
                if (isReplaced && dirFile.exists()) {
                    deleteRecursively(dirFile);
                }
                dirFile.mkdirs();
                continue;
            }
            if (zipEntry.getName() != null && zipEntry.getName().contains("../")) {
                continue;
            }

            String entryName = unzipPath + File.separator + zipEntry.getName();

            File entryFile = new File(entryName);
            // Parent folders are created for file entries too, in case the archive lists a file
            // without its directory entry.
            if (!entryFile.getParentFile().exists()) {
                entryFile.getParentFile().mkdirs();
            }
            // An existing file is removed before writing, and a failed copy deletes the
            // half-written file.
            if (entryFile.exists()) {
                entryFile.delete();
            }
            InputStream in = null;
            FileOutputStream out = null;

            try {
                in = zipfile.getInputStream(zipEntry);
                out = new FileOutputStream(entryFile);
                int length = 0;
                byte[] buffer = new byte[2048];
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            } catch (IOException e) {
                entryFile.delete();
                BrnLog.logInfo(TAG, "copy zipEntry file error :" + e.toString());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    BrnLog.logInfo(TAG, e.toString());
                }
            }
        }
        try {
            zipfile.close();
        } catch (IOException e) {
            BrnLog.logInfo(TAG, e.toString());
        }
        BrnLog.logError(TAG, "unZip file complete");
        return true;
    }

    /**
     * Builds the same path shape as BundleManager.hasDownloadedBundle using BUNDLE_SUFFIX; for
     * example, shop checks BASE_DIR/RN_DIR/shop/shop.bundle.
     */
    public static boolean checkBundleExists(String bundleName) {
        String bundlePath = RNConstants.BASE_DIR + File.separator + RNConstants.RN_DIR
                + File.separator + bundleName + File.separator + bundleName + RNConstants.BUNDLE_SUFFIX;
        final File file = new File(bundlePath);
        return file.exists();
    }

    /**
     * Gson failures are printed and an empty string is returned, so callers cannot tell an error
     * from empty output.
     */
    public static String toJson(Object src) {
        String target = "";
        try {
            Gson gson = new Gson();
            target = gson.toJson(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return target;
    }

    /**
     * Reads config.json from assets in a single read sized by available(), then parses it with
     * JsonParser. It converts the channel object to a map and returns one entry's string form. Any
     * failure, including a missing channel object or key, is printed and gives null.
     */
    public static String readPlatformKey(Context context) {
        InputStream is = null;
        try {
            is = context.getAssets().open(CONFIG_FILE_NAME);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            String json = new String(buffer, "UTF-8");
            JsonObject jsonObject = (JsonObject) new JsonParser().parse(json);
            JsonObject channel = jsonObject.getAsJsonObject("channel");
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> map = new Gson().fromJson(channel, type);
            Object object = map.get("aweme_platform_key");
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
