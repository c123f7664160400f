package optional.rn;

import com.bytedance.ttgame.rn.model.NofitfyResponse;

import java.util.List;

/**
 * Receives the notify list of the server, or its error message.
 */
public interface NotifyCallback {
    /**
     * list holds the server's notify entries.
     */
    void onNotifyLoaded(List<NofitfyResponse.NotifyData> list);

    void onNotifyError(String message);
}
