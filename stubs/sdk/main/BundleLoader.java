// Stand-in for the SDK host's bundle loader: downloads <baseUrl>/<name>.zip and unzips it into a folder.
package sdk.main;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BundleLoader {
    private static final String TAG = "BundleLoader";
    private final String baseUrl;
    private final String targetDir;
    private final List<PageRequest> requests = new ArrayList<>();

    public BundleLoader(String baseUrl, String targetDir) {
        this.baseUrl = baseUrl;
        this.targetDir = targetDir;
    }

    /** Adds the request unless one of that name is there. */
    public synchronized void addRequest(PageRequest r) {
        for (PageRequest request : requests) {
            if (request.getName().equals(r.getName())) {
                return;
            }
        }
        requests.add(r);
    }

    /** Downloads the named bundles (all requests when none named) on a background thread. */
    public void reloadBundles(String... names) {
        final List<String> list = new ArrayList<>(Arrays.asList(names));
        if (list.isEmpty()) {
            synchronized (this) {
                for (PageRequest request : requests) {
                    list.add(request.getName());
                }
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String name : list) {
                    try {
                        download(name);
                    } catch (IOException e) {
                        Log.w(TAG, "bundle " + name + " failed", e);
                    }
                }
            }
        }, TAG).start();
    }

    private void download(String name) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/" + name + ".zip").openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ZipInputStream zip = new ZipInputStream(conn.getInputStream());
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.getName().contains("../")) {
                    continue;
                }
                File file = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    zip.transferTo(out);
                } finally {
                    out.close();
                }
            }
            zip.close();
            Log.i(TAG, "bundle " + name + " unzipped into " + targetDir);
        } finally {
            conn.disconnect();
        }
    }
}
