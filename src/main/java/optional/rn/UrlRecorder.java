package optional.rn;

/**
 * Keeps the URL of the page being opened, so load reports and the host can name it.
 */
public class UrlRecorder {
    /**
     * One URL for the whole process; opening another page replaces it.
     */
    private static String url;

    public static void record(String pageUrl) {
        url = pageUrl;
    }

    public static String getUrl() {
        return url;
    }

    /**
     * Reports a load status for the recorded URL, as LoadReporter.reportStatus does.
     */
    public static void record(int code, String msg) {
        // Unlike record(String), this only reports and leaves the stored URL as it is.
        LoadReporter.reportStatus(code, msg);
    }
}
