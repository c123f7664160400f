/*
 * Builds a JSON object from the URL UrlRecorder holds at send time, the code and the message, and
 * passes it to BrnHost's sendEvent. reportStatus and reportFailure do the same thing;
 * reportSuccess sends code 0.
 */
package optional.rn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one "rn_page_load" event per report, carrying the recorded URL, a code and a message.
 */
public class LoadReporter {
    private static final String EVENT_NAME = "rn_page_load";

    public static void reportSuccess() {
        send(0, "success");
    }

    public static void reportStatus(int code, String msg) {
        send(code, msg);
    }

    public static void reportFailure(int code, String msg) {
        send(code, msg);
    }

    private static void send(int code, String msg) {
        JSONObject params = new JSONObject();
        try {
            params.put("url", UrlRecorder.getUrl());
            params.put("code", code);
            params.put("message", msg);
        } catch (JSONException e) {
            // A failed put only prints the trace; the event still goes out with the fields set so
            // far.
            e.printStackTrace();
        }
        BrnHost.getInstance().sendEvent(EVENT_NAME, params);
    }
}
