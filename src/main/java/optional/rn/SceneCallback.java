package optional.rn;

import com.bytedance.ttgame.rn.model.Scene;

/**
 * Receives one cached scene; null when none matches.
 */
public interface SceneCallback {
    /**
     * querySceneById calls this on the main looper.
     */
    void onSceneLoaded(Scene scene);
}
